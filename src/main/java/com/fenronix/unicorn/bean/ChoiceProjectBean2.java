/*
 * Like ChoiceProjectBean, except that the item field holds ResultBean groups, each a name plus a
 * result list of the package-level ItemBean.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

public class ChoiceProjectBean2 {

    public String status;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public String tpl;
        public String title;
        public List<ResultBean> item;

        public static class ResultBean {

            public String name;
            public List<ItemBean> result;
        }
    }
}
