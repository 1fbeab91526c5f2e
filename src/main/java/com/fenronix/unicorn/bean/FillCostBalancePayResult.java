/*
 * Has the fields of BalancePayResult.DataBean minus recharge and give. It is a separate class, so
 * a field added to one does not appear in the other.
 */
package com.fenronix.unicorn.bean;

public class FillCostBalancePayResult {

    public String status;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public String result;
        public String msg;
        public String time;
        public String total_price;
        public String total_fee;
        public String coupon_price;
        public String by_account;
    }
}
