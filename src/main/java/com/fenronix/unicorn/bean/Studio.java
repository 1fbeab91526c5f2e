/*
 * Holds one page of rows in which each ResultBean carries studio fields, vote fields such as
 * topic, vote_id and option, and link and size fields side by side.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class Studio {
    public String status;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String nowPage;
        public String count;
        public String totalPage;

        public List<ResultBean> result;

        public static class ResultBean {
            public String s_id;
            public String name;
            public String type;
            public String status;
            /**
             * This initializer runs when the object is built and reads type and status as they are
             * at that moment; setting them later does not change style.
             */
            public String style = type + status;
            public String address;
            public String id;
            public String image;
            public List<String> service;
            public String topic;
            public String title;
            public String url;
            public List<OptionBean> option;
            public String latitude;
            public String longitude;
            public String juli;
            public String district;
            public String is_collection;
            /**
             * share uses the top-level Serializable ShareBean.
             */
            public ShareBean share;
            public String vote_id;
            public String height;
            public String width;

            public static class OptionBean {
                public String option_id;
                public String votes;
                public String answer;
            }
        }
    }
}
