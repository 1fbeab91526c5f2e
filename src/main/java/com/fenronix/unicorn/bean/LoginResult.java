/*
 * Carries one account record: v_id, nickname, sex, level, level_info, oauth_token,
 * oauth_token_secret, integral, phone and photo. All of them are Strings in plain public fields.
 */
package com.fenronix.unicorn.bean;

public class LoginResult {

    public String status;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public String v_id;
        public String nickname;
        public String sex;
        public String level;
        public String level_info;
        public String oauth_token;
        public String oauth_token_secret;
        public String integral;
        public String phone;
        public String photo;
    }
}
