/*
 * Plain data holder for a cloud payment listing. A CloudMsg wraps one DataBean, which holds a list
 * of PayInfoBean entries. Each entry is a set of numeric payment and recording terms plus a choice
 * flag. The classes only store and return values; nothing here validates, computes or orders them.
 * Until set, the object fields (data, payInfo, choice) are null and the int fields are zero.
 */
package com.lansatro.camera.db;

import java.util.List;

public class CloudMsg {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * The list reference is stored and returned as given, so callers share the same list
         * object.
         */
        private List<PayInfoBean> payInfo;

        public List<PayInfoBean> getPayInfo() {
            return payInfo;
        }

        public void setPayInfo(List<PayInfoBean> payInfo) {
            this.payInfo = payInfo;
        }

        public static class PayInfoBean {

            /**
             * Boxed Boolean, so unlike the int fields it starts as null, and callers that unbox
             * getChoice() must allow for that.
             */
            private Boolean choice;
            private int paytype;
            private int rectype;
            private int coverDays;
            private int validityDays;
            private int paytypeEnabled;
            /**
             * Stored as a plain int, with no unit or currency recorded in this class.
             */
            private int price;

            public Boolean getChoice() {
                return choice;
            }

            public void setChoice(Boolean choice) {
                this.choice = choice;
            }

            public int getPaytype() {
                return paytype;
            }

            public void setPaytype(int paytype) {
                this.paytype = paytype;
            }

            public int getRectype() {
                return rectype;
            }

            public void setRectype(int rectype) {
                this.rectype = rectype;
            }

            public int getCoverDays() {
                return coverDays;
            }

            public void setCoverDays(int coverDays) {
                this.coverDays = coverDays;
            }

            public int getValidityDays() {
                return validityDays;
            }

            public void setValidityDays(int validityDays) {
                this.validityDays = validityDays;
            }

            public int getPaytypeEnabled() {
                return paytypeEnabled;
            }

            public void setPaytypeEnabled(int paytypeEnabled) {
                this.paytypeEnabled = paytypeEnabled;
            }

            public int getPrice() {
                return price;
            }

            public void setPrice(int price) {
                this.price = price;
            }
        }
    }
}
