/*
 * Holds a user's profile under an int status and a msg.
 */
package com.fenronix.unicorn.bean;

public class PersonalInfo {
    public String msg;
    public int status;
    public DataBean data;
    /**
     * DataBean is a non-static inner class, so code outside must create it through an instance, as
     * in info.new DataBean().
     */
    public class DataBean {
        public String photo;
        public String phone;
        public String nickname;
        public String level;
        public String sex;
        public String integral;
        public String v_id;
        public String url;
        public String cilck_title;
        public String level_info;
        public String click_url;
    }
}
