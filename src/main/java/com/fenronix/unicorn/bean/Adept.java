/*
 * Carries status, msg and a list of entries, each pairing an adept_id with a name.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class Adept {

    public String status;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {

        public String adept_id;
        public String name;
    }
}
