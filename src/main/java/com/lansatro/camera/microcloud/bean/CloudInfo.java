package com.lansatro.camera.microcloud.bean;

/**
 * The camera's cloud-storage account, its reply to cmd 868 (cloud -act keylist), parsed with
 * fastjson: {"data":{"accountName":..,"azureKey":..}}. azureKey is the plain account key.
 */
public class CloudInfo {
    /**
     * Null when the reply has no "data" object; check it before reading the account.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String accountName;
        /**
         * Must keep the reply's key names, because fastjson fills these through the setters.
         */
        private String azureKey;

        public String getAccountName() {
            return accountName;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public String getAzureKey() {
            return azureKey;
        }

        public void setAzureKey(String azureKey) {
            this.azureKey = azureKey;
        }
    }
}
