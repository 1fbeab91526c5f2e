/*
 * Holds one coupon's uc_id and worth under a status and msg pair.
 */
package com.fenronix.unicorn.bean;

public class RecommendDiscount {

    public String status;
    public DataBean data;
    public String msg;

    public static class DataBean {
        public String uc_id;
        public String worth;
    }
}
