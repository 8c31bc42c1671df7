package com.lansatro.camera.db;

/**
 * A Wi-Fi network for the camera's network settings: built from the phone's scan, or parsed by
 * Gson from one object of the camera's scan reply (cmd 650), {"id":ssid,"sig":signal,"enc":caps}.
 * sig is dBm (negative) or a 0..255 scale; enc is the capability text, e.g. "[WPA2-PSK-CCMP]".
 */
public class VlanInfo {
	/**
	 * The field names must stay id, sig and enc, because Gson fills them by matching the reply's
	 * keys.
	 */
	private String id;
	private String sig;
	private String enc;

	public VlanInfo(String id, String sig, String enc) {
		this.id = id;
		this.sig = sig;
		this.enc = enc;
	}

	public String getId() {
		return id;
	}

	public String getSig() {
		return sig;
	}

	/** Never null: a reply without "enc" reads as an open network. */
	public String getEnc() {
		return enc == null ? "" : enc;
	}
}
