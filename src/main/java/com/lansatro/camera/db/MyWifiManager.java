package com.lansatro.camera.db;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Wi-Fi helper for the cameras' own access points (SSID = Utils.WIFIHEAD + device id).
 * SSIDs given to connectWifi/isNowConnecting are in the quoted form WifiInfo and
 * WifiConfiguration use, e.g. "\"IPC-INEW-000010-NUZZM\"".
 */
public class MyWifiManager {
	private final WifiManager wifiManager;

	public MyWifiManager(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public WifiInfo getCurrentWifi() {
		return wifiManager.getConnectionInfo();
	}

	public void openWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	/**
	 * Refills out with the camera access points in the last scan: SSIDs in which the regex
	 * syntax is found. With keepHead the whole SSID is added; otherwise a leading head is
	 * replaced by replacement, which for an empty replacement leaves the device id.
	 * A new scan is started for the next call.
	 */
	public void getWifiList(ArrayList<String> out, String syntax, String head, String replacement, boolean keepHead) {
		out.clear();
		List<ScanResult> results = wifiManager.getScanResults();
		// This call returns the previous scan's results. The scan started here fills the next
		// call.
		wifiManager.startScan();
		if (results == null) return;
		Pattern pattern = Pattern.compile(syntax);
		for (ScanResult result : results) {
			String ssid = result.SSID;
			// find, not matches: the pattern may hit anywhere in the SSID.
			if (ssid == null || !pattern.matcher(ssid).find()) continue;
			if (!keepHead && head != null && !head.isEmpty() && ssid.startsWith(head)) {
				// With head "AB-" and an empty replacement, "AB-123" becomes "123".
				ssid = replacement + ssid.substring(head.length());
			}
			// An SSID seen from several access points is listed once, in scan order.
			if (!out.contains(ssid)) out.add(ssid);
		}
	}

	/** True when the phone is associated with ssid (quoted) right now. */
	public boolean isNowConnecting(String ssid) {
		WifiInfo info = wifiManager.getConnectionInfo();
		// COMPLETED means association is done; an IP address may not be assigned yet.
		return info != null && quote(ssid).equals(info.getSSID())
				&& info.getSupplicantState() == SupplicantState.COMPLETED;
	}

	/**
	 * Joins ssid: a saved network of that name is enabled; otherwise the name is added as an
	 * open network, as the camera access points are.
	 */
	public void connectWifi(String ssid) {
		if (ssid == null || ssid.isEmpty()) return;
		String quoted = quote(ssid);
		openWifi();
		int netId = -1;
		List<WifiConfiguration> saved = wifiManager.getConfiguredNetworks();
		if (saved != null) {
			for (WifiConfiguration config : saved) {
				// Saved networks keep the quoted form, so the quoted name is compared.
				if (quoted.equals(config.SSID)) {
					netId = config.networkId;
					break;
				}
			}
		}
		if (netId == -1) {
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = quoted;
			// KeyMgmt.NONE adds an open network. A secured network of that name that is not saved
			// cannot be joined this way.
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			netId = wifiManager.addNetwork(config);
		}
		// addNetwork returns -1 on failure, and then nothing is enabled.
		if (netId != -1) {
			// Passing true disables the other saved networks, so the phone joins this one.
			wifiManager.enableNetwork(netId, true);
			wifiManager.reconnect();
		}
	}

	private static String quote(String ssid) {
		if (ssid == null) return "";
		// Names already in quotes are kept as they are; abc becomes "\"abc\"".
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) return ssid;
		return "\"" + ssid + "\"";
	}
}
