/*
 * The outer status and msg surround a data object that has its own result and msg.
 */
package com.fenronix.unicorn.bean;

public class ExtractBalanceResult {

    public String status;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public String result;
        public String msg;
    }
}
