/*
 * The outer status and msg frame a data object carrying its own result and msg.
 */
package com.fenronix.unicorn.bean;

public class ModifyNickname {

    public String status;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public String result;
        public String msg;
    }
}
