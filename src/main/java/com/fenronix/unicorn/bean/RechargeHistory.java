/*
 * Holds recharge records, each with amounts and after-balances as Strings; data is a list
 * directly, not a paged bean.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class RechargeHistory {

    public String msg;
    public String status;
    public List<DataBean> data;

    public static class DataBean {
        public String pay_type;
        public String total_money;
        public String recharge;
        public String give;
        public String after_balance;
        public String after_give;
        public String text;
        public String created;
    }
}
