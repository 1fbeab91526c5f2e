/*
 * Carries a success String and an int collection_id. The class shares its simple name with
 * java.util.Collection, so a file that uses both must qualify one of them.
 */
package com.fenronix.unicorn.bean;

public class Collection {

    public DataBean data;
    public String status;
    public String msg;

    public static class DataBean {

        public String success;
        public int collection_id;
    }
}
