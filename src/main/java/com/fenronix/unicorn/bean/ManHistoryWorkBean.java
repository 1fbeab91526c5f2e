/*
 * Carries a paged list, with count, nowPage and totalPage as Strings, of entries holding w_id,
 * name, bewrite and images. Both nested types are inner classes.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class ManHistoryWorkBean {

    public String status;
    public String msg;
    public DataBean data;

    public class DataBean {

        public String count;
        public String nowPage;
        public String totalPage;
        public List<ResultBean> result;

        public class ResultBean {

            public String w_id;
            public String name;
            public String bewrite;
            public List<String> images;
        }
    }
}
