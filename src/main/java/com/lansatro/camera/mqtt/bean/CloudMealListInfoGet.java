/*
 * Request message bean for a plan-list query. The command, method and message id start with preset
 * values, while the nested data object and the source and destination topics stay null until set.
 */
package com.lansatro.camera.mqtt.bean;

/**
 * 获取设备套餐信息列表请求
 */

public class CloudMealListInfoGet {

    /**
     * cmd : getpayplaninfolist
     * method : request
     * msgid : 0
     * data : {"cameraid":"..."}
     */

    private String cmd = "getpayplaninfolist";
    private String method = "request";
    /**
     * Defaults to "0", like the other request bean; setMsgid can replace it.
     */
    private String msgid = "0";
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
     * Payload that carries only the camera id. Unlike the camera-info request, it has no query id.
     */
    public static class DataBean {

        private String cameraid;

        public String getCameraid() {
            return cameraid;
        }

        public void setCameraid(String cameraid) {
            this.cameraid = cameraid;
        }
    }
}
