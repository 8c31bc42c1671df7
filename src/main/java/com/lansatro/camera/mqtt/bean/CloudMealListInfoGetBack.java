package com.lansatro.camera.mqtt.bean;

import java.util.List;

/**
 * Reply to getpayplaninfolist: the cloud plans on offer,
 * {"cmd":..,"method":..,"msgid":..,"status":"200","data":{"paylist":[{"price":9.9,"paytype":1,"paytypeenabled":1,"rectype":1}]}}.
 */
public class CloudMealListInfoGetBack {

    private String cmd;
    private String method;
    private String msgid;
    /**
     * A string, so it is compared as text, e.g. "200".
     */
    private String status;
    private String statuscode;
    /**
     * Null when the reply has no data object. Check it before calling getPaylist.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<PaylistBean> paylist;

        /**
         * Null when data has no paylist.
         */
        public List<PaylistBean> getPaylist() {
            return paylist;
        }

        /**
         * One plan. rectype 1 is alarm recording, any other value all-day recording; only plans
         * with paytypeenabled 1 are offered.
         */
        public static class PaylistBean {
            /**
             * As sent, e.g. 9.9.
             */
            private double price;
            private int paytype;
            /**
             * Only the value 1 lets the plan be offered.
             */
            private int paytypeenabled;
            /**
             * The value 1 means alarm recording. Any other value means all-day recording.
             */
            private int rectype;
            /** Whether the user has picked this plan on screen; not part of the JSON. */
            private transient boolean choice;

            public double getPrice() {
                return price;
            }

            public int getPaytype() {
                return paytype;
            }

            public int getPaytypeenabled() {
                return paytypeenabled;
            }

            public int getRectype() {
                return rectype;
            }

            public boolean getChoice() {
                return choice;
            }

            public void setChoice(boolean choice) {
                this.choice = choice;
            }
        }
    }
}
