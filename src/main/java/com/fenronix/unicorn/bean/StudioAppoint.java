/*
 * Holds the studio and barber details shown when booking at a studio, under a status and msg pair.
 * Its fields cover those of ProductAppoint's StudioBean plus visit, forgery and a barber.
 * BarberBean here is a static nested class, so it can be created without an outer instance.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class StudioAppoint {

    public String status;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String name;
        public String s_id;
        public BarberBean barber;
        public String cover;
        public String juli;
        public String district;
        public List<String> service;
        public String sold;
        public String visit;
        public String forgery;
        public String address;

        public static class BarberBean {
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
