/*
 * Carries one place: name, address, city, district, traffic, s_id and baidu, with latitude and
 * longitude kept as Strings that need parsing before any numeric use.
 */
package com.fenronix.unicorn.bean;

public class GoHere {

    public String status;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public String traffic;
        public String name;
        public String address;
        public String city;
        public String district;
        public String latitude;
        public String longitude;
        public String s_id;
        public String baidu;
    }
}
