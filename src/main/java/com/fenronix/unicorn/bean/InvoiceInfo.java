/*
 * Carries data with a default entry, a history entry, money, order_list and a type list of
 * Strings.
 */
package com.fenronix.unicorn.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InvoiceInfo {

    public DataBean data;
    public String status;
    public String msg;

    public static class DataBean {

        /**
         * Gson reads the JSON key default, a Java keyword, into defaultX.
         */
        @SerializedName("default")
        public DefaultBean defaultX;
        public HistoryBean history;
        public String money;
        public String order_list;
        public List<String> type;

        public static class DefaultBean {

            public String title;
            public String type;
            public String consignee;
            public String province;
            public String city;
            public String phone;
            public String address;
            public String district;
        }

        /**
         * Declares no fields, so none of the history content is kept.
         */
        public static class HistoryBean {
        }
    }

}
