/*
 * Carries welcome and photo Strings and a list of records, each with file_id, suggest, created and
 * a list of image Strings.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class HairFile {

    public String status;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public String welcome;
        public String photo;
        public List<ListBean> list;

        public static class ListBean {

            public String file_id;
            public String suggest;
            public String created;
            public List<String> images;
        }
    }
}
