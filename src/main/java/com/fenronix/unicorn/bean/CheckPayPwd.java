/*
 * Wraps a data object whose result and msg Strings are apart from the outer status and msg.
 */
package com.fenronix.unicorn.bean;

public class CheckPayPwd {

    public String status;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public String result;
        public String msg;
    }
}
