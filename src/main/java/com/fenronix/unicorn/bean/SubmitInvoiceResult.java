/*
 * Holds the reply to an invoice submission, with result kept as a String.
 */
package com.fenronix.unicorn.bean;

public class SubmitInvoiceResult {

    public String msg;
    public String status;
    public DataBean data;

    public static class DataBean {
        public String msg;
        public String result;
    }
}
