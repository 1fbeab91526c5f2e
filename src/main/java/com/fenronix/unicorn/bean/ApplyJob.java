/*
 * The outer status and msg wrap a data object with an int result and its own separate msg.
 */
package com.fenronix.unicorn.bean;

public class ApplyJob {

    public String status;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public int result;
        public String msg;
    }
}
