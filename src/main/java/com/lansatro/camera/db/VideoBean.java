/*
 * Declares an empty class with no fields or methods in the db package.
 */
package com.lansatro.camera.db;

public class VideoBean {}
