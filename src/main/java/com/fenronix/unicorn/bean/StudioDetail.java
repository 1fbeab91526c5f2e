/*
 * Holds the full detail of one studio: location, counts, image lists, services and share data,
 * plus lists of craftsmen, craftsman types, evaluations, and introduce, guarantee, studio service
 * and goods entries. Every nested class is static, so each can be created on its own, and
 * CraftsmanBean is also the element type of StudioDetailCraftman's list.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class StudioDetail {
    public String status;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String address;
        public String is_collection;
        public String name;
        /**
         * total_evaluate and total_craftsman are Strings and are not checked against the sizes of
         * the evaluate and craftsman lists.
         */
        public String total_evaluate;
        public String latitude;
        public String longitude;
        public String district;
        public String s_id;
        public String total_craftsman;
        public List<String> images;
        public List<String> bigImages;
        public List<String> service;
        public ShareBean share;
        public List<CraftsmanBean> craftsman;
        public List<CraftsmanTypeBean> craftsman_type;
        public List<EvaluateBean> evaluate;
        public List<IntroduceBean> introduce;
        public List<ServiceGuaranteeBean> service_guarantee;
        public List<StudioServiceBean> studio_service;
        public List<GoodsBean> goods;

        public static class CraftsmanBean {
            public String nickname;
            public String c_id;
            public String photo;
            public String real_name;
            public String praise;
            public String level;
            public String good;
            public String good_info;
        }

        public static class CraftsmanTypeBean {
            public String type;
            public String title;
            public String counts;
        }

        public static class EvaluateBean {
            public String e_id;
            public String nickname;
            public String evaluate;
        }

        public static class IntroduceBean {
            public String title;
            public String content;
        }

        public static class ServiceGuaranteeBean {
            public String title;
            public String content;
        }

        public static class StudioServiceBean {
            public String title;
            public String icon;
        }

        /**
         * Inside this class, this nested ShareBean hides the top-level ShareBean, so the two are
         * separate types with the same fields, and this one is not Serializable.
         */
        public static class ShareBean {
            public String url;
            public String name;
            public String image;
            public String bewrite;
        }
        
        public static class GoodsBean {
            public String title;
            public String status;
        }
    }
}
