/*
 * Carries a paged list of count, nowPage and totalPage with ResultBean entries. These entries
 * combine fields seen apart elsewhere: the craftsman fields of c_id, level, praise, names, photo
 * and tonsure_price; the activity fields of id, url, title, image, share, width and height; and
 * type, ot_id, good, is_collection and an ActivityBean.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class Man {

    public String status;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public String count;
        public String nowPage;
        public String totalPage;
        public List<ResultBean> result;

        public static class ResultBean {

            public String type;
            public String ot_id;
            public String c_id;
            public String name;
            public String id;
            public String good;
            public String good_info;
            public String url;
            public String image;
            public String level;
            public String real_name;
            public String photo;
            /**
             * share names the package-level ShareBean, not the nested one in AboutUs or
             * ManDetailBean.
             */
            public ShareBean share;
            public String nickname;
            public String tonsure_price;
            public String width;
            public String height;
            public String is_collection;
            public String praise;
            public String title;
            public ActivityBean activity;

            public static class ActivityBean {

                public String at_id;
                public String name;
            }
        }
    }
}
