/*
 * Holds the parsed submitorder reply; callers take the new order id through
 * getData().getOrderid(), and data is null whenever the reply set no data object.
 */
package com.lansatro.camera.mqtt.bean;

/**
 * Reply to submitorder: {"cmd":"submitorder","method":"Response","data":{"orderid":..}}.
 */
public class CloudOrderGetBack {

    private String cmd;
    private String method;
    private String msgid;
    private String status;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String orderid;

        public String getOrderid() {
            return orderid;
        }
    }
}
