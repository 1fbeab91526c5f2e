/*
 * Carries a list of areas, each with count, title and area_id plus a business_area list whose
 * entries repeat just the title and area_id pair.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class Area {

    public String status;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {

        public String count;
        public String title;
        public String area_id;
        public List<BusinessAreaBean> business_area;

        public static class BusinessAreaBean {

            public String title;
            public String area_id;
        }
    }
}
