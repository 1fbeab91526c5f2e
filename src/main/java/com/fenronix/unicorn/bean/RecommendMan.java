/*
 * Holds a list of recommended craftsmen, with ids, names, level, price and praise as Strings.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class RecommendMan {

    public String msg;
    public String status;
    public List<DataBean> data;

    public static class DataBean {
        public String photo;
        public String c_id;
        public String real_name;
        public String nickname;
        public String level;
        public String tonsure_price;
        public String studio;
        public String praise;
        /**
         * free is the only int field.
         */
        public int free;
    }
}
