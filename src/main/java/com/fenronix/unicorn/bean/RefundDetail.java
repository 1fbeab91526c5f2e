/*
 * Holds the payable amount, cancel text and cancel time of one refund as Strings.
 */
package com.fenronix.unicorn.bean;

public class RefundDetail {

    public String msg;
    public String status;
    public DataBean data;

    public static class DataBean {
        public String payable;
        public String cancel;
        public String cancel_time;
    }
}
