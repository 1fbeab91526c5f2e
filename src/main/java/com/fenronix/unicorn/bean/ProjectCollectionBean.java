/*
 * Holds the reply to a collection request; status here is an int.
 */
package com.fenronix.unicorn.bean;

/**
 * 项目收藏
 */
public class ProjectCollectionBean {

    public String msg;
    public int status;
    public DataBean data;
    public class DataBean {
        public String success;
        public int collection_id;
    }
}
