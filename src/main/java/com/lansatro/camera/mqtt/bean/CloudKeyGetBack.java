package com.lansatro.camera.mqtt.bean;

/**
 * Reply to getazurekey; MqttUtils keeps it by msgid.
 */
public class CloudKeyGetBack {

    private String cmd;
    private String method;
    /**
     * The key under which MqttUtils keeps this reply. It is null when the JSON has none.
     */
    private String msgid;
    private String status;

    public String getMsgid() {
        return msgid;
    }
}
