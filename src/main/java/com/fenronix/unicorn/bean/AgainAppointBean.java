/*
 * Groups three parts of one response side by side under data: a StudioBean, a GoodsBean and a
 * CraftsmanBean. Each is a static nested class made only of public fields.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class AgainAppointBean {

    public String status;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public StudioBean studio;
        public GoodsBean goods;
        public CraftsmanBean craftsman;

        public static class StudioBean {

            public String s_id;
            public String juli;
            public String cover;
            public String name;
            /**
             * Values such as juli and sold, and the prices in CraftsmanBean, are Strings, so any
             * arithmetic on them needs parsing first.
             */
            public String sold;
            public String address;
            public String district;
            public List<String> service;
        }

        public static class GoodsBean {

            public String g_id;
            public String cover;
            public String name;
            /**
             * is_collection is typed String rather than boolean, so treating it as a flag needs an
             * explicit text comparison.
             */
            public String is_collection;
            public String item_id;
            public String label;
            public List<String> images;
        }

        public static class CraftsmanBean {

            public String c_id;
            public String level;
            public String praise;
            public String real_name;
            public String nickname;
            public String photo;
            public String tonsure_price;
        }
    }
}
