/*
 * Carries one order with order_id, order_number, total_price, coupon_price, payable and
 * status_title as Strings, plus an opt list whose entries give item, price, brand and hair.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class FillCost {

    public String status;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public String order_id;
        public String order_number;
        public String total_price;
        public String coupon_price;
        public String payable;
        public String status_title;
        public List<OptBean> opt;

        public static class OptBean {

            public String item;
            public String price;
            public String brand;
            public String hair;
        }
    }
}
