/*
 * Holds a user's account, cost, balance and sub_account as Strings, plus a list of HdBean entries,
 * each with recharge and give amounts, an end time and an rc_id.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class UserBalance {

    public String msg;
    public String status;
    public DataBean data;
    public static class DataBean {
        public String account;
        public List<HdBean> hd;
        public static class HdBean {
            public String recharge;
            public String give;
            public String end_time;
            public String name;
            public String rc_id;
            public String created;
        }
        public String cost;
        public String balance;
        public String sub_account;

    }
}
