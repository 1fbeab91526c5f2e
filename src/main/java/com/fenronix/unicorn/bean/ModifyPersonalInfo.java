/*
 * Carries result and msg in data; here DataBean is a non-static inner class, unlike in the other
 * Modify beans.
 */
package com.fenronix.unicorn.bean;

public class ModifyPersonalInfo {

    public String status;
    public String msg;
    public DataBean data;

    public class DataBean {

        public String result;
        public String msg;
    }
}
