/*
 * Holds everything the detail view of one project needs: prices, hours, images, effect texts and
 * share data, plus a barber, a studio, and lists of introduce, guarantee, flowsheet and
 * server_band entries. Every nested class is a non-static inner class of DataBean, so each one
 * built by hand needs a DataBean instance, as in data.new BarberBean().
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class ProjectDetailBean {

    public String msg;
    public String status;
    public DataBean data;

    public class DataBean {
        public String name;
        public String g_id;
        public String min_price;
        public String max_price;
        public String price;
        public String hours;
        public String between;
        public String is_collection;
        public String bewrite;
        /**
         * Inside this class, ShareBean names the nested class declared below, not the top-level
         * ShareBean of the package, so the two types can't be assigned to each other.
         */
        public ShareBean share;

        /**
         * images and bigImages are separate lists, and no length link between them is enforced
         * here.
         */
        public List<String> images;
        public List<String> bigImages;
        public List<Server_band> server_band;
        public class Server_band {
            public String icon;
            public String content;
        }
        public List<String> effect;

        public BarberBean barber;
        public class BarberBean {
            public String c_id;
            public String photo;
            public String nickname;
            public String level;
            public String praise;
            public String real_name;
            public String total;
            public String tonsure_price;
        }

        public StudioBean studio;
        public class StudioBean {
            public String s_id;
            public String name;
            public String cover;
            public String address;
            public String visit;
            public String total;
            public String district;
            public List<String> service;
        }
        public List<IntroduceBean> introduce;
        public class IntroduceBean {
            public String title;
            public String content;
        }

        public List<ServiceGuaranteeBean> service_guarantee;
        public class ServiceGuaranteeBean {
            public String content;
            public String icon;
        }

        public List<FlowsheetBean> flowsheet;
        public class FlowsheetBean {
            public String step;
            public String time;
        }
        public class ShareBean {
            public String url;
            public String name;
            public String image;
            public String bewrite;
        }
    }
}
