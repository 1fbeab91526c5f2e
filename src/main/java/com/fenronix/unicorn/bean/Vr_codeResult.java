/*
 * Holds a message, an images string and a separate status of its own inside DataBean.
 */
package com.fenronix.unicorn.bean;

public class Vr_codeResult {

    public String status;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String message;
        public String images;
        public String status;
    }
}
