/*
 * A status and msg envelope around a data object that has its own msg and result Strings.
 */
package com.fenronix.unicorn.bean;

public class CancelOrderResult {

    public String status;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public String msg;
        public String result;
    }
}
