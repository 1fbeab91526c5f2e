/*
 * Holds one page of project list results: paging counters as Strings and a list of ResultBean
 * rows, each with an id, name, image, sold count, minimum price and collection flag.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class Project {

    public String msg;
    public String status;
    public DataBean data;

    public class DataBean {
        public String nowPage;
        public String count;
        public String totalPage;

        public List<ResultBean> result;
        public class ResultBean {
            public String g_id;
            public String name;
            public String label;
            public String image;
            public String sold;
            public String min_price;
            public String is_collection;
            public String ot_id;
        }
    }
}
