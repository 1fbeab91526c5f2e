/*
 * Holds the reply to setting a payment password: an int result and a msg.
 */
package com.fenronix.unicorn.bean;

public class SetPayPwd {

    public String msg;
    public String status;
    public DataBean data;

    public static class DataBean {
        public int result;
        public String msg;
    }
}
