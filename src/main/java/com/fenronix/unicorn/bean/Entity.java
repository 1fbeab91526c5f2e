/*
 * Base for beans that parse themselves: getBean fetches text through OkHttpUtils._getAsString and
 * hands it to getJsonData. getJsonData and toJson share one Gson per instance, created on first
 * use.
 */
package com.fenronix.unicorn.bean;

import com.google.gson.Gson;
import com.fenronix.unicorn.net.OkHttpUtils;

import java.io.IOException;

public abstract class Entity<T> {
    public int status;
    public String msg;
    private Gson gson;

    /**
     * 通过网络获取实体Bean
     *
     * @param url 网址
     */
    public T getBean(String url) {
        String json = null;
        try {
            json = OkHttpUtils._getAsString(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        T t = getJsonData(json);
        return t;
    }

    /**
     * 通过json获取实体bean
     */
    @SuppressWarnings("unchecked")
    public T getJsonData(String json) {
        if (gson == null) {
            gson = new Gson();
        }
        // getClass() is the concrete subclass, so this returns a new instance of it and leaves the
        // receiver unchanged. The unchecked cast holds only when T is that subclass.
        T t = (T) gson.fromJson(json, getClass());
        return t;
    }

    /**
     * convert entity to jsonString
     *
     * @return return json string
     */
    public String toJson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson.toJson(this);
    }
}
