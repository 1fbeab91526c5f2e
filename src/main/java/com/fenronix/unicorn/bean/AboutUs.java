/*
 * Carries a response with status and msg around a data object of title and url, plus a ShareBean
 * of name, bewrite, url and image; it has fields only and no logic.
 */
package com.fenronix.unicorn.bean;

public class AboutUs {

    public DataBean data;
    public String status;
    public String msg;

    public static class DataBean {

        public String title;
        public String url;
        public ShareBean share;

        public static class ShareBean {

            public String name;
            public String bewrite;
            public String url;
            public String image;
        }
    }
}
