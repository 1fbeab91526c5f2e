/*
 * Holds the full record of a single order. The top-level msg and status pair wraps one DataBean
 * whose scalar fields repeat those of a row in Order's list, plus remarks, nested goods and man
 * beans, and a list of OptBean line items. Nothing here validates or converts values, and every
 * scalar stays a String.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class OrderDetail {

    public String msg;
    public String status;
    public DataBean data;

    public static class DataBean {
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
        public String remarks;

        public GoodsBean goods;
        public ManBean man;

        public static class GoodsBean {
            public String label;
            public String g_id;
            public String name;
            public String cover;
            public String is_collection;

            public List<String> images;
            /**
             * bigImages sits beside images, but nothing here ties their lengths together, so check
             * both sizes before indexing one by the other.
             */
            public List<String> bigImages;
        }

        public static class ManBean {
            public String photo;
            public String nickname;
            public String real_name;
            public String level;
            public String is_collection;
            public List<AdeptBean> adept;
            public static class AdeptBean {
                public String msg;
                public String status;
                /**
                 * Entries of data have no declared type, so a reader must cast each element.
                 */
                public List<?> data;
            }
        }

        public List<OptBean> opt;
        public static class OptBean {
            public String item;
            public String brand;
            public String price;
            public String hair;
        }

    }
}
