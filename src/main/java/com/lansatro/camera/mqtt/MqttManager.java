/*
 * Holds static MQTT account values, topic names and client ids. getid() builds an id from the
 * device IMEI or, when none is available, from the current time, then sets APPID to
 * MqttUtils.SRCTOPIC and returns that.
 */
package com.lansatro.camera.mqtt;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lansatro.camera.utils.Manager;

/**
 * mqtt连接
 */
public class MqttManager {

    // 用户名

    public static String userName = "device";
    // 密码
    public static String userPwd = "YOUR_MQTT_PASSWORD";
    // ClientID
    public static String APPID = MqttUtils.SRCTOPIC;
    public static String APPID2 = "ACME-" + "000001" + "-" + Manager.packageName;

    // 总主题
    public static String appTotic = "minimal/mainserver/pullmsg";


    /**
     * Synchronized because it writes the shared static APPID; a null or empty IMEI sends it to the
     * time-based branch.
     */
    public static synchronized String getid(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        if (imei != null && !imei.equals("") && imei.length() != 0) {
            APPID = "ACME-" + "000001" + "-" + Manager.packageName + imei;
            APPID = MqttUtils.SRCTOPIC;
            return APPID;
        }
        APPID = "ACME-" + "000001" + "-" + Manager.packageName + System.currentTimeMillis();
        APPID = MqttUtils.SRCTOPIC;
        return APPID;
    }
}
