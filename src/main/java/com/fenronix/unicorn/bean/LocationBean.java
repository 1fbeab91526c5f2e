/*
 * Plain data holder for the location response, with no logic. A status and message wrap a DataBean
 * carrying the located city, the default city, city lists, the customer service number, version
 * info and a home-page coupon. All fields are public and read directly.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

/**
 * Index/locations: 定位城市、开通城市、客服电话、版本和首页优惠券
 */
public class LocationBean {
    public String status;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String uuid;
        public String callcenter;
        public City location;
        public City default_city;
        public List<City> list;
        public List<City> plan;
        public Version version;
        public Coupon coupon;
    }

    public static class City {
        public int area_id;
        public String area_name;
        public String studio;
    }

    public static class Version {
        public String now;
        public String code;
        public String min_code;
        public String url;
    }

    public static class Coupon {
        public String coupon_id;
        public String image;
        public String click;
        public String url;
        public String title;
        public String width;
        public String height;
    }
}
