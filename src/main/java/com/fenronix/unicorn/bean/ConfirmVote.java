/*
 * Carries a vote_id, a topic and a list of options, each with option_id, answer and votes; votes
 * is typed String.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class ConfirmVote {

    public String status;
    public String msg;
    public DataBean data;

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
