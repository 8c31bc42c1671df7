/*
 * Parsed payment reply whose status and camera id callers read; CloudPushPayInfoBack extends it
 * without changes, so one shape serves both the order topic's reply and the pushed result.
 */
package com.lansatro.camera.mqtt.bean;

/**
 * Reply to a payment on the order topic: {"cmd":"updatepayinfo","method":"Response","status":"200","data":{"cameraid":..}}.
 * status "200" means the plan is paid.
 */
public class CloudPayBack {

    private String cmd;
    private String method;
    private String msgid;
    private String status;
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    @Override
    public String toString() {
        // Reads data.cameraid only when data is set, so a reply without a data object prints
        // cameraid as null instead of throwing.
        return getClass().getSimpleName() + " [cmd = " + cmd + ", method = " + method + ", msgid = " + msgid + ", status = " + status
                + ", cameraid = " + (data == null ? null : data.cameraid) + "]";
    }

    public static class DataBean {
        private String cameraid;

        public String getCameraid() {
            return cameraid;
        }
    }
}
