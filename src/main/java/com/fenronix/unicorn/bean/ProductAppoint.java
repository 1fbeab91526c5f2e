/*
 * Holds the goods, studio and barber details shown for booking one product, under a status and msg
 * pair. All three beans are non-static inner classes, so building them by hand needs an enclosing
 * instance: a StudioBean needs a DataBean first, which in turn needs a ProductAppoint.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class ProductAppoint {

    public String status;
    public String msg;
    public DataBean data;

    public class DataBean {
        public String g_id;
        public String label;
        public String name;
        public StudioBean studio;
        public BarberBean barber;
        public String cover;
        public String item_id;

        public class StudioBean {
            public String juli;
            public String address;
            public String name;
            public String cover;
            public String s_id;
            public List<String> service;
            public String sold;
            public String district;
        }

        public class BarberBean {
            public String level;
            public String nickname;
            public String c_id;
            public String photo;
            public String praise;
            public String tonsure_price;
            public String real_name;
        }

    }
}
