package com.lansatro.camera.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi: switch on, scan, current connection.
 */
public class WiFiUtil {
    public WifiManager mWifiManager;

    public WiFiUtil(Context context) {
        // The application context keeps this long-lived service from holding on to an Activity.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** Starts a scan; the results come with WifiManager.SCAN_RESULTS_AVAILABLE_ACTION. */
    public void startScan() {
        mWifiManager.startScan();
    }

    public void openWifi() {
        // Only when Wi-Fi is off, so a radio that is already on is not switched again.
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    /** The current connection (its SSID is quoted, or "<unknown ssid>" when not connected). */
    public WifiInfo getInfo() {
        return mWifiManager.getConnectionInfo();
    }
}
