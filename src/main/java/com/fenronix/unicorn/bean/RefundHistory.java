/*
 * Holds refund records as a plain list; in each record, goods is a list of strings and payable is
 * a String.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class RefundHistory {

    public String msg;
    public String status;
    public List<DataBean> data;

    public static class DataBean {
        public String order_number;
        public String created;
        public String title;
        public List<String> goods;
        public String payable;
        public String status;
    }
}
