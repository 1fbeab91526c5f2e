/*
 * Carries a list of records, each with money, created and bank as Strings.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class ExtractHistory {

    public String status;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {

        public String money;
        public String created;
        public String bank;
    }
}
