/*
 * Carries tpl, title and an item list whose elements are the package-level ItemBean of price,
 * pl_id and name.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class ChoiceProjectBean {

    public String status;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public String tpl;
        public String title;
        public List<ItemBean> item;
    }
}
