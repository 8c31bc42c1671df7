/*
 * Compares device type strings against three fixed codes. Each check returns false for null.
 */
package com.lansatro.camera.utils;

/**
 * 根据设备类型判断，是否支持电池设备,是否是W2A3设备
 */

public class DevTypeUtil {
    /**
     * Each check is an exact equals, not a suffix match, so "XW2A3" is not counted as W2A3.
     */
    private static String endStr = "BM1A3";
    private static String endStr2 = "J07A1";
    private static String endStr3 = "W2A3";

    /**
     * 支持电池设备
     */
    public static boolean isBatteryDevtype(String devtype) {
        if (devtype == null) {
            return false;
        }
        return devtype.equals(endStr);
    }

    /**
     * 是否是支持红外夜视的设备
     */
    public static boolean isInfraredMachine(String devtype) {
        if (devtype == null) {
            return false;
        }
        return devtype.equals(endStr2);
    }

    /**
     * 是否是W2A3设备
     */
    public static boolean isW2A3Device(String devtype) {
        if (devtype == null) {
            return false;
        }
        return devtype.equals(endStr3);
    }

}
