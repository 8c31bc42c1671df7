package com.lansatro.camera.db;

/**
 * High-temperature alarm settings of an infrared camera. AlertSetActivity creates one but sets
 * nothing on it yet, so it holds no fields.
 */
public class HighTemperatureAlarm {
}
