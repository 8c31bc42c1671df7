/*
 * Outgoing submitorder request, filled through setters before it is sent as JSON; cmd and method
 * are fixed, and msgid stays "0" until setMsgid is called.
 */
package com.lansatro.camera.mqtt.bean;

/**
 * 提交订单请求: asks the server for an order id for a camera's cloud plan.
 * {"cmd":"submitorder","method":"request","msgid":..,"data":{"cameraid":..,"username":..,"paytype":..},"srctopic":..,"desttopic":..}
 */
public class CloudSubmitorderGet {

    /**
     * Preset values, so each request only needs its msgid, its data and its two topics set.
     */
    private String cmd = "submitorder";
    private String method = "request";
    private String msgid = "0";
    private DataBean data;
    private String srctopic;
    private String desttopic;

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setSrctopic(String srctopic) {
        this.srctopic = srctopic;
    }

    public void setDesttopic(String desttopic) {
        this.desttopic = desttopic;
    }

    /**
     * Payload with the camera, the user and the plan's paytype; paytype stays 0 and the strings
     * stay null until their setters run.
     */
    public static class DataBean {
        private String cameraid;
        private String username;
        private int paytype;

        public void setCameraid(String cameraid) {
            this.cameraid = cameraid;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setPaytype(int paytype) {
            this.paytype = paytype;
        }
    }
}
