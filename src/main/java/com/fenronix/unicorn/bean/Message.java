/*
 * Carries a list of entries with ms_id, title, href, content, created, publish and type, all
 * Strings.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class Message {

    public String status;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {

        public String ms_id;
        public String title;
        public String href;
        public String content;
        public String created;
        public String publish;
        public String type;
    }
}
