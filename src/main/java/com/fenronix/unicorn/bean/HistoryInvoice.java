/*
 * Carries a list of records, each with ids, title, type, consignee and address fields, post
 * fields, created, status, confirm_time and money, all Strings. Each record's status is apart from
 * the outer status.
 */
package com.fenronix.unicorn.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HistoryInvoice {

    public String status;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {

        public String oi_id;
        public String v_id;
        public String title;
        public String type;
        public String address_id;
        public String consignee;
        public String province;
        public String city;
        public String district;
        public String address;
        public String zip_code;
        public String phone;

        /**
         * Gson maps the JSON key default, which is a Java keyword and cannot be a field name, onto
         * defaultX.
         */
        @SerializedName("default")
        public String defaultX;
        public String post_id;
        public String post;
        public String post_pay;
        public String created;
        public String status;
        public String confirm_time;
        public String money;
    }
}
