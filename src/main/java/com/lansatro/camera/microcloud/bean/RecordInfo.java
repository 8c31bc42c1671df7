package com.lansatro.camera.microcloud.bean;

import java.util.List;

/**
 * The camera's list of cloud clips for a time span, its reply to cmd 866 (cloudreccfg), parsed
 * with fastjson: {"data":{"recordInfo":[{"n":"yyMMddHHmmss"},...]}}. n is a clip's start time.
 */
public class RecordInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Null when the reply has no "recordInfo" array.
         */
        private List<RecordInfoBean> recordInfo;

        public List<RecordInfoBean> getRecordInfo() {
            return recordInfo;
        }

        public void setRecordInfo(List<RecordInfoBean> recordInfo) {
            this.recordInfo = recordInfo;
        }
    }

    public static class RecordInfoBean {
        /**
         * The year has two digits: a 12-character yyMMddHHmmss string, not yyyyMMddHHmmss.
         */
        private String n;

        public String getN() {
            return n;
        }

        public void setN(String n) {
            this.n = n;
        }
    }
}
