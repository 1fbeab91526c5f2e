/*
 * Carries a list of entries, each with an id, a title and a url.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class JobOpportunity {

    public String status;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {

        public String id;
        public String title;
        public String url;
    }
}
