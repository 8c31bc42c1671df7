/*
 * Request message bean whose fields match the keys of a camera-info query: command, method,
 * message id, a nested data object with a camera id and query id, and source and destination
 * topics. The command, method and message id start with preset values, so a caller only needs to
 * fill the data object and the two topics.
 */
package com.lansatro.camera.mqtt.bean;

/**
 * 获取设备套餐信息请求
 */

public class CloudMealInfoGet {

    /**
     * cmd : getcamerainfo
     * method : request
     * msgid : 0
     * data : {"cameraid":"...","querryid":"..."}
     * srctopic : xxxx
     * desttopic : xxxx
     */

    private String cmd = "getcamerainfo";
    private String method = "request";
    /**
     * Every request carries message id "0" unless a caller sets another.
     */
    private String msgid = "0";
    /**
     * Null until setData is called, because no DataBean is created here.
     */
    private DataBean data;
    private String srctopic;
    private String desttopic;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getSrctopic() {
        return srctopic;
    }

    public void setSrctopic(String srctopic) {
        this.srctopic = srctopic;
    }

    public String getDesttopic() {
        return desttopic;
    }

    public void setDesttopic(String desttopic) {
        this.desttopic = desttopic;
    }

    /**
     * Payload object holding the camera id and query id. Both stay null until they are set.
     */
    public static class DataBean {
        private String cameraid;
        private String querryid;
        public DataBean() {
        }
        public String getCameraid() {
            return cameraid;
        }

        public void setCameraid(String cameraid) {
            this.cameraid = cameraid;
        }

        public String getQuerryid() {
            return querryid;
        }

        public void setQuerryid(String querryid) {
            this.querryid = querryid;
        }
    }
}
