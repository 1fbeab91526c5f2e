/*
 * Carries a list of entries whose type, uc_id, coupon, worth and worth_ture fields match
 * ConfirmProject2's Coupon, plus coupon_id, title, status, end_time and where.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class Discount {

    public String status;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {

        public String type;
        public String uc_id;
        public String coupon_id;
        public String worth;
        public String worth_ture;
        public String title;
        public String status;
        public String coupon;
        public String end_time;
        public String where;
    }
}
