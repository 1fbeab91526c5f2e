/*
 * Carries five filter lists in data, each paired with its own nested element type: 风格 with
 * StyleBean, 价格 with PriceBean, 长度 with LengthBean, 性别 with GenderBean, and 类别 with CategoryBean.
 * CategoryBean entries nest a further product list of op_id and product.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class HairSlidingMenuBean {

    public String status;
    public String msg;
    public DataBean data;

    public static class DataBean {
        /**
         * Java permits these non-ASCII field names; renaming one changes the name that reflection
         * sees for that field.
         */
        public List<StyleBean> 风格;
        public List<PriceBean> 价格;
        public List<LengthBean> 长度;
        public List<GenderBean> 性别;
        public List<CategoryBean> 类别;

        public static class StyleBean {

            public String name;
            public String label_id;
        }

        public static class PriceBean {

            public String price_range;
            public String pr_id;
        }

        public static class LengthBean {

            public String hair;
            public String oh_id;
        }

        public static class GenderBean {

            public String sex_id;
            public String name;
        }

        public static class CategoryBean {

            public String oi_id;
            public String item;
            public List<ProductBean> product;

            public static class ProductBean {

                public String op_id;
                public String product;
            }
        }
    }
}
