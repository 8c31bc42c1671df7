package com.lansatro.camera.mqtt.bean;

/**
 * Payment result the server pushes: {"cmd":"pushpayinfo","method":"Response","status":"200","data":{"cameraid":..}}.
 * status "200" means the plan is paid.
 */
public class CloudPushPayInfoBack {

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
        return "CloudPushPayInfoBack [cmd = " + cmd + ", method = " + method + ", msgid = " + msgid + ", status = " + status
                + ", cameraid = " + (data == null ? null : data.cameraid) + "]";
    }

    public static class DataBean {
        private String cameraid;

        public String getCameraid() {
            return cameraid;
        }
    }
}
