/*
 * Wraps an int result and a msg under a status and msg pair.
 */
package com.fenronix.unicorn.bean;

public class SuggestOtherResult {

    public String msg;
    public String status;
    public DataBean data;
    public static class DataBean {
        public int result;
        public String msg;
    }
}
