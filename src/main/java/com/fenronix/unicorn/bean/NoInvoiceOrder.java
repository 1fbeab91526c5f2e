/*
 * Carries a list of orders with order_id, order_number, payable, created, cover and name, all
 * Strings.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class NoInvoiceOrder {

    public String status;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {

        public String order_id;
        public String order_number;
        public String payable;
        public String created;
        public String cover;
        public String name;
    }
}
