/*
 * Shared string constants giving the display text for each WiFi connection state.
 */
package com.lansatro.camera.db;

public class AppContants {
	
	
    /**
     * 连接成功
     */
	public static final String WIFI_STATE_CONNECT = "已连接";
	
	/**
	 * WiFi正在连接
	 */
	public static final String WIFI_STATE_ON_CONNECTING = "正在连接";
	
	/**
	 * WiFi未连接
	 */
	public static final String WIFI_STATE_UNCONNECT = "未连接";

}
