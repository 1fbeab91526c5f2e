/*
 * Carries result and msg plus sub_number, sub_order_id, payable, account and countdown, all
 * Strings; countdown needs parsing before any use in timing.
 */
package com.fenronix.unicorn.bean;

public class FillCostOrder {

    public String status;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public String msg;
        public String payable;
        public String sub_number;
        public String result;
        public String sub_order_id;
        public String account;
        public String countdown;
    }
}
