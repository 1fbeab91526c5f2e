/*
 * Data holds a now string and a list of ResultBean entries, each a String k and a list v of VBean
 * hour and status pairs; VBean.status is apart from the outer status.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class AppointCalendar {

    public String status;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public String now;
        public List<ResultBean> result;

        public static class ResultBean {

            public String k;
            public List<VBean> v;

            public static class VBean {

                public String status;
                public String hour;
            }
        }
    }
}
