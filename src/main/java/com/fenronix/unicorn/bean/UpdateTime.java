/*
 * Holds the reply to a time update, with result kept as a String.
 */
package com.fenronix.unicorn.bean;

public class UpdateTime {

    public String status;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String result;
        public String msg;
    }
}
