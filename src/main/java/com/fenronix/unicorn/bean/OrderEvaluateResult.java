/*
 * Holds one evaluation of an order: scores and text in DataBean, with nested studio, craftsman and
 * reply beans and a list of image strings, all under a status and msg pair. The reply reuses the
 * e_id, evaluate and created names of the outer bean, so code that reads both must keep them
 * apart.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class OrderEvaluateResult {

    public String status;
    public String msg;
    public DataBean data;
    public static class DataBean {
        public String e_id;
        public String satisfaction;
        public String evaluate;
        public String created;
        public String environment;
        public String service;
        public String specialty;
        public StudioBean studio;
        public CraftsmanBean craftsman;
        public ReplyBean reply;
        public List<String> image;
        public static class StudioBean {
            public String s_id;
            public String name;
            public String cover;
        }

        public static class CraftsmanBean {
            public String c_id;
            public String photo;
            public String real_name;
            public String nickname;
        }

        public static class ReplyBean {
            public String e_id;
            public String evaluate;
            public String created;
        }
    }
}
