/*
 * Carries an int status and an ArrayList of ParentItem, each with image, an int ot_id, type and an
 * ArrayList of SubItem that pairs item text with an int oi_id.
 */
package com.fenronix.unicorn.bean;

import java.util.ArrayList;

public class HomeExpandableList {

    public int status;
    public String msg;
    public ArrayList<ParentItem> data;

    public static class ParentItem {

        public String image;
        public int ot_id;
        public String type;
        public ArrayList<SubItem> item;
    }

    public static class SubItem {

        public String item;
        public int oi_id;
    }
}
