/*
 * Wraps an int result and a msg in DataBean, which is a non-static inner class.
 */
package com.fenronix.unicorn.bean;

public class ResultBean {

    public String msg;
    public String status;
    public DataBean data;
    public class DataBean {
        public int result;
        public String msg;
    }
}
