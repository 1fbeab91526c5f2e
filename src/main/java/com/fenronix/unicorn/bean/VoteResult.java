/*
 * Holds each option's answer and ratio after voting, with ratio kept as a String.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class VoteResult {

    public String status;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {
        public String option_id;
        public String answer;
        public String ratio;
    }
}
