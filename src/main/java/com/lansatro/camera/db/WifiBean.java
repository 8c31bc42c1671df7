package com.lansatro.camera.db;

/**
 * One network of the phone's Wi-Fi scan in the setup wizard. level is the signal bucket
 * (WifiSupport.getLevel) as text; lists sort strongest first.
 */
public class WifiBean implements Comparable<WifiBean> {
	private String wifiName;
	private String level;
	private String state;
	private String capabilities;

	public String getWifiName() {
		return wifiName;
	}

	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCapabilities() {
		return capabilities;
	}

	public void setCapabilities(String capabilities) {
		this.capabilities = capabilities;
	}

	@Override
	public int compareTo(WifiBean other) {
		// The arguments are swapped so that higher levels sort first. Integer.compare is used
		// rather than subtraction, so MIN_VALUE cannot overflow.
		return Integer.compare(levelOf(other), levelOf(this));
	}

	private static int levelOf(WifiBean bean) {
		try {
			return Integer.parseInt(bean.level);
		} catch (Exception e) {
			// A null or non-numeric level sorts after every numeric level.
			return Integer.MIN_VALUE;
		}
	}
}
