/*
 * Holds a goods id, studio id, name, cover and craftsman bean under a status and msg pair.
 */
package com.fenronix.unicorn.bean;

public class OrderNowEvaluate {

    public String status;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String s_id;
        public String g_id;
        public String name;
        public String cover;
        /**
         * order_id is an int here, unlike the String ids elsewhere.
         */
        public int order_id;

        public CraftsmanBean craftsman;
        public static class CraftsmanBean {
            public String c_id;
            public String photo;
            public String real_name;
            public String nickname;
            public String level;
        }
    }
}
