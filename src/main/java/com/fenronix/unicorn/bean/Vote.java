/*
 * Holds a list of votes, each with a topic and options whose votes count is kept as a String.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class Vote {

    public String status;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {
        public String vote_id;
        public String topic;
        public List<OptionBean> option;

        public static class OptionBean {
            public String option_id;
            public String answer;
            public String votes;
        }
    }
}
