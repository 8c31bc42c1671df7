package com.lansatro.camera.mqtt.bean;

/**
 * Envelope of the server's pushalarm message: {"cmd":"pushalarm","data":{...}}.
 */
public class PushAlarmBean {
    private String cmd;
    private PushAlarmData data;

    /**
     * Null when the message has no data object.
     */
    public PushAlarmData getData() {
        return data;
    }
}
