/*
 * Holds payment parameters such as appid, partnerid, prepayid, noncestr, timestamp and sign as
 * Strings, along with return and result codes, under a status and msg pair.
 */
package com.fenronix.unicorn.bean;

public class UnifiedOrder {

    public String msg;
    public String status;
    public DataBean data;

    public static class DataBean {
        public String return_code;
        public String return_msg;
        public String trade_type;
        public String result_code;
        public String noncestr;
        public String sign;
        public String appid;
        public String mch_id;
        public String prepayid;
        public String out_trade_no;
        public String partnerid;
        public String timestamp;
    }
}
