/*
 * Holds the order number, id, countdown, account and total money returned after an order is
 * submitted, all as Strings.
 */
package com.fenronix.unicorn.bean;

public class SubmitOrderResult {

    public String status;
    public DataBean data;
    public String msg;
    public static class DataBean {
        public String order_number;
        public String order_id;
        public String countdown;
        public String account;
        public String total_money;
    }

}
