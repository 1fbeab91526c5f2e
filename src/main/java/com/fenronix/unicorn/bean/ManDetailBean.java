/*
 * Carries one detailed profile: identity and price Strings, a studio and share object, and lists
 * of images, filters, start prices, evaluations, history works, service guarantees, introductions,
 * star explanations and tools. Every nested class is a non-static inner class of DataBean.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class ManDetailBean {

    public String status;
    public String msg;
    public DataBean data;

    public class DataBean {

        public String c_id;
        public String nickname;
        public String photo;
        public String bewrite;
        public String real_name;
        public String job_title;
        public String level;
        public String start_price_count;
        public String tonsure_price;
        public String good;
        public String good_info;
        public String is_collection;
        /**
         * ShareBean here is the DataBean.ShareBean declared below. It shadows the package-level
         * ShareBean that Man and H5ActivityBean use.
         */
        public ShareBean share;
        public String total_evaluate;
        public StudioBean studio;
        public List<String> images;
        public List<FilterBean> filter;
        public List<StartPrice> start_price;
        /**
         * EvaluateBean resolves to the nested class below, not to the top-level EvaluateBean,
         * which has a different shape.
         */
        public List<EvaluateBean> evaluate;
        public List<HistoryWorksBean> history_works;
        public List<ServiceGuaranteeBean> service_guarantee;
        public List<IntroduceBean> introduce;
        public List<StarExplainBean> star_explain;
        public List<String> tool;

        public class FilterBean{
            public String name;
            public String oi_id;
        }

        public class StartPrice{
            public String name;
            public String price;
            public String main;
        }

        public class EvaluateBean {

            public String e_id;
            public String nickname;
            public String evaluate;
        }

        public class HistoryWorksBean {

            public String w_id;
            public String name;
            public String cover;
        }

        /**
         * This StudioBean has visit where ManAppoint's has sold, and it has no service list.
         */
        public class StudioBean {

            public String s_id;
            public String cover;
            public String name;
            public String visit;
            public String address;
            public String district;
            public String juli;
        }

        public class ShareBean {

            public String name;
            public String bewrite;
            public String url;
            public String image;
        }

        /**
         * ServiceGuaranteeBean and IntroduceBean share a title and content shape, but they are
         * distinct types and cannot be assigned to each other.
         */
        public class ServiceGuaranteeBean {

            public String title;
            public String content;
        }

        public class IntroduceBean {

            public String title;
            public String content;
        }

        public class StarExplainBean {

            public String level;
            public String content;
        }
    }
}
