/*
 * Wraps an ActivityData that holds a lunbo list and one bottom entry, both of type ActivityBean;
 * all three classes are Serializable.
 */
package com.fenronix.unicorn.bean;

import java.io.Serializable;
import java.util.List;

public class H5ActivityBean implements Serializable{

    public String status;
    public String msg;
    public ActivityData data;

    public class ActivityData implements Serializable{

        public List<ActivityBean> lunbo;
        public ActivityBean bottom;
    }
    public class ActivityBean implements Serializable{
        public String id;
        public String url;
        public String title;
        public String image;
        /**
         * share is the package-level ShareBean. Serializing an ActivityBean with a non-null share
         * works only if that type is Serializable, and it also serializes the enclosing
         * H5ActivityBean.
         */
        public ShareBean share;
        public String width;
        public String height;
    }
}
