/*
 * Carries the outcome of a payment: a status and msg pair, plus a DataBean whose own msg, result
 * and money fields are Strings that need parsing before arithmetic.
 */
package com.fenronix.unicorn.bean;

public class PayResults {

    public String status;
    public DataBean data;
    public String msg;

    public static class DataBean {
        public String msg;
        public String result;
        public String total_fee;
        public String by_account;
        public String coupon_price;
        public String recharge;
        public String give;
        public String time;
        public String total_price;
    }

}
