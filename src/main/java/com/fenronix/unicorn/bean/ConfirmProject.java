/*
 * Carries a confirmation response whose data combines a user, goods, level and prices with an item
 * list. The nested types are non-static inner classes. Inside DataBean the name ItemBean means the
 * class declared there, not the package-level ItemBean.
 */
package com.fenronix.unicorn.bean;

import com.fenronix.unicorn.utils.LogUtils;

import java.util.List;

public class ConfirmProject {

    public DataBean data;
    public String status;
    public String msg;

    public class DataBean {

        public UserBean user;
        public GoodsBean goods;
        public String level;
        public String blow_price;
        public String tonsure_price;
        public String opt_item;
        public List<ItemBean> item;

        public class UserBean {

            public String sex;
            public String nickname;
            public String v_id;
        }

        public class GoodsBean {

            public String item;
            public String name;
            public String price;
            public String tpl;
            public String oi_id;
            public String pl_id;
            public String root_item;
        }

        public class ItemBean {

            public String tabName;
            public String item;
            public String name;
            public String price;
            public String oi_id;
            public String tpl;
            public String pl_id;

            /**
             * Returns only pl_id and tpl as JSON-style text; for example, pl_id "7" and tpl "2"
             * give {"pl_id":"7","tpl":"2"}. Every call, including implicit ones such as printing
             * the item list, also sends that text to LogUtils.e.
             */
            @Override
            public String toString() {
                String temp = String.format("{\"pl_id\":\"%s\",\"tpl\":\"%s\"}", pl_id, tpl);
                LogUtils.e("project : ", temp);
                return temp;
            }
        }
    }
}
