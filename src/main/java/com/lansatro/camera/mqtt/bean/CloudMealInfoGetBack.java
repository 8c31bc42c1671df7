/*
 * Response message bean that repeats the request's command, method, message id and topics, and
 * adds a status text, a status code and a nested data object of camera and plan details. Unlike
 * the request beans, no field here has a preset value, so every string starts null until its
 * setter fills it. The nested DataBean is read through plain getters.
 */
package com.lansatro.camera.mqtt.bean;

public class CloudMealInfoGetBack {

    private String cmd;
    private String method;
    private String msgid;
    private DataBean data;
    /**
     * Status text and status code are both strings, so a numeric code has to be compared as text.
     */
    private String status;
    private String statuscode;
    private String desttopic;
    private String srctopic;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatuscode() {
        return statuscode;
    }

    public void setStatuscode(String statuscode) {
        this.statuscode = statuscode;
    }

    public String getDesttopic() {
        return desttopic;
    }

    public void setDesttopic(String desttopic) {
        this.desttopic = desttopic;
    }

    public String getSrctopic() {
        return srctopic;
    }

    public void setSrctopic(String srctopic) {
        this.srctopic = srctopic;
    }

    /**
     * Nested payload with plain accessors; no field is checked or derived from another.
     */
    public static class DataBean {

        private String accountname;
        private String endpointsuffix;
        private String cameraid;
        /**
         * Online state is held as an int, not a boolean, and reads 0 until set.
         */
        private int deviceonline;
        private String devicename;
        /**
         * p2ppasswd, deviceusername, deviceuserpasswd and publickey are plain strings that their
         * getters return unchanged.
         */
        private String p2ppasswd;
        private String publickey;
        /**
         * quality, coverrectype, rectype and paytype are bare ints with no range checks, and each
         * reads 0 until set.
         */
        private int quality;
        private int coverrectype;
        private int rectype;
        /**
         * Starts at -1, while every other int here starts at 0, so an object whose value was never
         * set reads -1 rather than a plausible zero.
         */
        private int payeffecttime=-1;
        private int paytype;
        private String deviceusername;
        private String deviceuserpasswd;
        private int devicemodel;
        /**
         * Reached through isValiditystatus and setValiditystatus, so the bean property name and
         * the field name differ. Code that maps by getter name and code that maps by field name
         * see different keys.
         */
        private boolean cloudstoragevalidstate;

        public boolean isValiditystatus() {
            return cloudstoragevalidstate;
        }

        public void setValiditystatus(boolean cloudstoragevalidstate) {
            this.cloudstoragevalidstate = cloudstoragevalidstate;
        }

        public String getCameraid() {
            return cameraid;
        }

        public void setCameraid(String cameraid) {
            this.cameraid = cameraid;
        }

        public int getPaytype() {
            return paytype;
        }

        public void setPaytype(int paytype) {
            this.paytype = paytype;
        }

        public int getPayeffecttime() {
            return payeffecttime;
        }

        public void setPayeffecttime(int payeffecttime) {
            this.payeffecttime = payeffecttime;
        }

        public int getRectype() {
            return rectype;
        }

        public void setRectype(int rectype) {
            this.rectype = rectype;
        }

        public int getCoverrectype() {
            return coverrectype;
        }

        public void setCoverrectype(int coverrectype) {
            this.coverrectype = coverrectype;
        }

        public int getQuality() {
            return quality;
        }

        public void setQuality(int quality) {
            this.quality = quality;
        }

        public String getPublickey() {
            return publickey;
        }

        public void setPublickey(String publickey) {
            this.publickey = publickey;
        }

        public String getAccountname() {
            return accountname;
        }

        public void setAccountname(String accountname) {
            this.accountname = accountname;
        }

        public String getEndpointsuffix() {
            return endpointsuffix;
        }

        public void setEndpointsuffix(String endpointsuffix) {
            this.endpointsuffix = endpointsuffix;
        }

        public int getDeviceonline() {
            return deviceonline;
        }

        public void setDeviceonline(int deviceonline) {
            this.deviceonline = deviceonline;
        }

        public String getDevicename() {
            return devicename;
        }

        public void setDevicename(String devicename) {
            this.devicename = devicename;
        }

        public String getP2ppasswd() {
            return p2ppasswd;
        }

        public void setP2ppasswd(String p2ppasswd) {
            this.p2ppasswd = p2ppasswd;
        }

        public String getDeviceusername() {
            return deviceusername;
        }

        public void setDeviceusername(String deviceusername) {
            this.deviceusername = deviceusername;
        }

        public String getDeviceuserpasswd() {
            return deviceuserpasswd;
        }

        public void setDeviceuserpasswd(String deviceuserpasswd) {
            this.deviceuserpasswd = deviceuserpasswd;
        }

        public int getDevicemodel() {
            return devicemodel;
        }

        public void setDevicemodel(int devicemodel) {
            this.devicemodel = devicemodel;
        }

    }
}
