/*
 * Carries a flat data object of payment figures such as total_fee, total_price, coupon_price,
 * recharge and give, all as Strings, beside its own result and msg.
 */
package com.fenronix.unicorn.bean;

public class BalancePayResult {

    public String status;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public String time;
        public String total_fee;
        public String result;
        public String msg;
        public String total_price;
        public String coupon_price;
        public String by_account;
        public String recharge;
        public String give;
    }
}
