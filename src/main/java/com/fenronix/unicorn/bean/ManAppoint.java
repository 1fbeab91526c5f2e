/*
 * Carries one record of c_id, level, praise, names, photo, tonsure_price and free, plus a
 * StudioBean with the same fields as AgainAppointBean's. Unlike there, both nested types are
 * non-static inner classes, so their instances keep a reference to the enclosing object.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class ManAppoint {

    public String status;
    public String msg;
    public DataBean data;

    public class DataBean {

        public String c_id;
        public String level;
        public String praise;
        public String real_name;
        public String nickname;
        public String photo;
        public String tonsure_price;
        public String free;
        public StudioBean studio;

        public class StudioBean {

            public String s_id;
            public String juli;
            public String cover;
            public String name;
            public String sold;
            public String address;
            public String district;
            public List<String> service;
        }
    }
}
