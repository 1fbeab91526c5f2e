/*
 * Holds an upload token and its domain under a status and msg pair.
 */
package com.fenronix.unicorn.bean;

public class QiNiuToken {
    public String status;
    public String msg;
    public DataBean data;
    public static class DataBean {
        public String domain;
        public String uptoken;
    }
}
