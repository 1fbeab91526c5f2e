/*
 * Holds one page of an order list as plain public fields: a status and msg pair at the top, a
 * DataBean with paging counters, and a list of ResultBean rows, each with nested goods and man
 * beans. Every scalar is a String, so counts, prices and times must be parsed by whoever reads
 * them.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class Order {
    public DataBean data;
    public String status;
    public String msg;
    public static class DataBean {
        /**
         * nowPage, count and totalPage are Strings, so parse them before comparing, since string
         * order puts "10" before "9".
         */
        public String nowPage;
        public String count;
        public String totalPage;

        public List<ResultBean> result;
        public static class ResultBean {
            public String order_id;
            public String order_number;
            public String ot_id;
            public String total_price;
            public String status_title;
            public String status;
            public String store;
            public String v_id;
            public String s_id;
            public String c_id;
            public String user;
            public String account;
            public String phone;
            public String address;
            public String payable;
            public String pay_time;
            public String pay_type;
            public String child;
            public String is_can_cancel;
            public String _pay_type;
            public String total_time;
            public String appoint_time;
            public String countdown;
            public String coupon_price;
            public String district;

            public GoodsBean goods;
            public static class GoodsBean {
                public String label;
                public String g_id;
                public String name;
                public String cover;
                public String is_collection;

                public List<String> images;
            }

            public ManBean man;
            public static class ManBean {
                public String photo;
                public String nickname;
                public String real_name;
                public String level;
                public String info;
                public String is_collection;
                /**
                 * Here adept is a plain list of strings, unlike OrderDetail, where each entry is a
                 * bean.
                 */
                public List<String> adept;
            }

            public List<String> opt;
        }
    }
}
