/*
 * Holds the filter options for a side menu: five lists of small id and label pairs under a status
 * and msg pair.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class SlidingMenuBean {
    public String msg;
    public String status;
    public DataBean data;
    public static class DataBean {

        /**
         * These field names use non-ASCII letters, which Java allows, so any mapping by field name
         * must match them exactly.
         */
        public List<GenderBean> 性别;
        public List<LengthBean> 长度;
        public List<CategoryBean> 类别;
        public List<StyleBean> 风格;
        public List<PriceBean> 价格;

        public static class GenderBean {
            public String name;
            public String sex_id;
        }

        public static class LengthBean {
            public String hair;
            public String oh_id;
        }

        public static class CategoryBean {
            public String oi_id;
            public String item;
        }

        public static class StyleBean {
            public String name;
            public String label_id;
        }

        public static class PriceBean {
            public String price_range;
            public String pr_id;
        }
    }
}
