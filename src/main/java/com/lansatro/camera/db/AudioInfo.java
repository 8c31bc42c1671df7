/*
 * Empty class with no fields or methods declared here.
 */
package com.lansatro.camera.db;

public class AudioInfo {
	
}
