/*
 * Carries status and msg around a data pair made of out_trade_no and a field literally named
 * string.
 */
package com.fenronix.unicorn.bean;

public class AlipayInfo {

    public String status;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public String out_trade_no;
        public String string;
    }
}
