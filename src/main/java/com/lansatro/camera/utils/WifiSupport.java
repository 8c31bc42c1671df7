package com.lansatro.camera.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Wi-Fi helpers of the setup wizard: state, scan list, signal level and saved networks.
 * SSIDs may be given with or without the quotes WifiConfiguration and WifiInfo use.
 */
public class WifiSupport {

    public enum WifiCipherType {
        WIFICIPHER_NOPASS, WIFICIPHER_WPA
    }

    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Wraps the name in quotes unless it already has them, so quoting twice gives the same result.
     * For example, Cam becomes "Cam".
     */
    private static String quote(String ssid) {
        if (ssid == null) return "\"\"";
        // A lone quote character fails the length check, so it gets wrapped rather than being
        // taken as already quoted.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) return ssid;
        return "\"" + ssid + "\"";
    }

    public static boolean isOpenWifi(Context context) {
        return wifiManager(context).isWifiEnabled();
    }

    public static WifiInfo getConnectedWifiInfo(Context context) {
        return wifiManager(context).getConnectionInfo();
    }

    /** The last scan's networks (empty when there is none). */
    public static List<ScanResult> getWifiScanResult(Context context) {
        List<ScanResult> results = wifiManager(context).getScanResults();
        // getScanResults may return null, so callers always get a list they can iterate.
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    /** One entry per non-empty SSID, the one with the strongest signal, in first-seen order. */
    public static List<ScanResult> noSameName(List<ScanResult> results) {
        LinkedHashMap<String, ScanResult> byName = new LinkedHashMap<String, ScanResult>();
        if (results != null) {
            for (ScanResult result : results) {
                // Entries with no name can't be told apart by SSID, so they are dropped.
                if (result.SSID == null || result.SSID.isEmpty()) continue;
                ScanResult seen = byName.get(result.SSID);
                // RSSI in dBm is negative, so the higher value is the stronger one: -50 beats -70.
                // Putting an existing key again keeps its first-seen position.
                if (seen == null || result.level > seen.level) byName.put(result.SSID, result);
            }
        }
        return new ArrayList<ScanResult>(byName.values());
    }

    /** Signal bucket 0 (weakest) to 4 (strongest) of an RSSI in dBm. */
    public static int getLevel(int rssi) {
        return WifiManager.calculateSignalLevel(rssi, 5);
    }

    /** The saved network of that SSID, or null. */
    public static WifiConfiguration isExsits(String ssid, Context context) {
        List<WifiConfiguration> saved = wifiManager(context).getConfiguredNetworks();
        // With no list of saved networks there is nothing to match.
        if (saved == null) return null;
        String quoted = quote(ssid);
        for (WifiConfiguration config : saved) {
            // Saved configurations hold the SSID in quotes, so the quoted form is what gets
            // compared.
            if (quoted.equals(config.SSID)) return config;
        }
        return null;
    }

    /** A new network configuration: open, or WPA/WPA2-PSK with password. */
    public static WifiConfiguration createWifiConfig(String ssid, String password, WifiCipherType type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quote(ssid);
        if (type == WifiCipherType.WIFICIPHER_WPA) {
            // A quoted preSharedKey is read as a passphrase.
            config.preSharedKey = quote(password);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    /** Saves config if it is new and joins it; false when the phone refuses. */
    public static boolean addNetWork(WifiConfiguration config, Context context) {
        WifiManager manager = wifiManager(context);
        int netId = config.networkId;
        // networkId -1 marks a configuration that isn't saved yet. addNetwork also returns -1 when
        // it refuses.
        if (netId == -1) netId = manager.addNetwork(config);
        if (netId == -1) return false;
        // true asks the platform to disable the other networks so this one is joined.
        boolean enabled = manager.enableNetwork(netId, true);
        // The result of reconnect is not checked; the return value reflects only enableNetwork.
        manager.reconnect();
        return enabled;
    }

    /** Forgets the saved network of config's SSID; false when there is none or the phone refuses. */
    public static boolean removeNetWork(WifiConfiguration config, Context context) {
        WifiManager manager = wifiManager(context);
        int netId = config.networkId;
        if (netId == -1) {
            // config.SSID is already quoted, and quote leaves it as it is.
            WifiConfiguration saved = isExsits(config.SSID, context);
            if (saved == null) return false;
            netId = saved.networkId;
        }
        return manager.removeNetwork(netId);
    }
}
