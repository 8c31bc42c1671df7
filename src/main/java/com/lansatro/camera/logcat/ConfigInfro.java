/*
 * Serializable record for setting up one camera: its id and password, type and hardware numbers,
 * which pairing modes it supports, a next-action code, and the Wi-Fi name and password.
 */
package com.lansatro.camera.logcat;

import java.io.Serializable;

public class ConfigInfro implements Serializable {
    public String DeviceId;
    public String DevicePwd;

    public int position = -1;                //有些需要带回传值
    public int wifiencrypt = -1;
    public int Type_Major = -1;
    public int Type_Sub = -1;
    public int Version_Hardware = -1;
    public String dv_type = "";

    public boolean isSupportAP = false;
    public boolean isSupportSound = false; //是否支持声波
    public boolean isSupportQR = false;

    public int nextAction;
    /**
     * nextAction starts at 0, which matches neither of these constants.
     */
    public static final int Action_SetAP = 1;
    public static final int Action_UpdateDiviceState = 2;

    public String wifiName;
    public String wifiPassWord;
    public int srcId;
}
