/*
 * Holds a list of recommended studios, each with a distance, address, sold count, a barber bean
 * and a list of service strings, under a status and msg pair.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

/**
 * 设计师推荐
 */

public class RecommendStudio {

    public String status;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {
        public String s_id;
        public String name;
        public String cover;
        public String juli;
        public String address;
        public String sold;
        public String district;

        /**
         * barber is a single bean per studio, not a list.
         */
        public BarberBean barber;
        public static class BarberBean {
            public String level;
            public String nickname;
            public String c_id;
            public String photo;
            public String praise;
            public String real_name;
            public String tonsure_price;
        }
        public List<String> service;
    }
}
