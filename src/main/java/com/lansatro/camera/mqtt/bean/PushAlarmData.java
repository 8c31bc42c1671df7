/*
 * Serializable value object for one alarm: a device id, main and child type codes, and an alarm
 * time kept as a string.
 */
package com.lansatro.camera.mqtt.bean;

import java.io.Serializable;

public class PushAlarmData implements Serializable {

    /**
     * A fixed version id keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1107259091L;

    private String deviceid;
    private int maintype;
    private String alarmtime;
    private int childtype;

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public int getMaintype() {
        return maintype;
    }

    public void setMaintype(int maintype) {
        this.maintype = maintype;
    }

    public String getAlarmtime() {
        return alarmtime;
    }

    public void setAlarmtime(String alarmtime) {
        this.alarmtime = alarmtime;
    }

    public int getChildtype() {
        return childtype;
    }

    public void setChildtype(int childtype) {
        this.childtype = childtype;
    }

    /**
     * The output labels the object Data. For example, d1, 2, t, 0 gives: Data [deviceid = d1,
     * maintype = 2, alarmtime = t, childtype = 0].
     */
    @Override
    public String toString() {
        return "Data [deviceid = " + deviceid + ", maintype = " + maintype + ", alarmtime = " + alarmtime + ", childtype = " + childtype + "]";
    }
}
