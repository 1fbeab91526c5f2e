/*
 * Carries a list of records with created, title, order_number, payable, a goods list of Strings,
 * and a status that is apart from the outer one.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class ConsumeHistory {

    public String status;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {

        public String created;
        public String title;
        public String order_number;
        public String status;
        public String payable;
        public List<String> goods;
    }
}
