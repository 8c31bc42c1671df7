/*
 * Empty class with no fields or methods, extending only Object.
 */
package com.lansatro.camera.service;

public class MyPushService {
}
