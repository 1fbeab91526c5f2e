/*
 * Carries a second form of confirmation data. Next to user, goods and level it has all_money,
 * pay_money, msg, nickname, a Coupon, an item list and a needitem list. Unlike in ConfirmProject,
 * every nested type here is static. Inside DataBean, the name ItemBean means the nested class, not
 * the package-level one.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class ConfirmProject2 {

    public DataBean data;
    public String status;
    public String msg;

    public static class DataBean {

        public UserBean user;
        public String level;
        public String opt_item;
        public GoodsBean goods;
        public String all_money;
        public String pay_money;
        public String msg;
        public List<ItemBean> item;
        public List<NeeditemBean> needitem;
        public String nickname;
        public Coupon coupon;

        /**
         * Every coupon value, worth, worth_show and worth_ture included, is a String.
         */
        public static class Coupon {


            public String coupon;
            public String type;
            public String uc_id;
            public String worth;
            public String worth_show;
            public String worth_ture;


        }
        public static class UserBean {

            public String sex;
            public String nickname;
            public String v_id;
        }

        public static class GoodsBean {

            public String name;
        }

        public static class ItemBean {

            public String tpl;
            public String pl_id;
            public String item;
            public String tabName;
            public String price;
            public String item_e;
            public String oi_id;

            /**
             * Builds the same text as NeeditemBean.toString from pl_id and tpl only, without
             * logging. For a list such as ArrayList, the list's own toString joins the entries as
             * [{"pl_id":"5","tpl":"1"}, {"pl_id":"6","tpl":"1"}].
             */
            @Override
            public String toString() {
                String temp = String.format("{\"pl_id\":\"%s\",\"tpl\":\"%s\"}", pl_id, tpl);
                return temp;
            }
        }

        public static class NeeditemBean {

            public String tpl;
            public String pl_id;
            public String item_e;
            public String oi_id;
            public String item;
            public String price;

            /**
             * Uses the same format as ItemBean.toString, so item and needitem entries print alike.
             */
            @Override
            public String toString() {
                String temp = String.format("{\"pl_id\":\"%s\",\"tpl\":\"%s\"}", pl_id, tpl);
                return temp;
            }
        }
    }
}
