/*
 * Carries one record with the same fields as HistoryInvoice.DataBean. The two are separate
 * classes, so a field added to one is absent from the other until it is added there too.
 */
package com.fenronix.unicorn.bean;

import com.google.gson.annotations.SerializedName;

public class HistoryInvoiceDetail {

    public String status;
    public String msg;
    public DataBean data;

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
