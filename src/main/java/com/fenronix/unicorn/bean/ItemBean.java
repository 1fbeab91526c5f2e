/*
 * Holds price, pl_id and name; it is the element type for ChoiceProjectBean and
 * ChoiceProjectBean2.
 */
package com.fenronix.unicorn.bean;

public class ItemBean {

    public String price;
    public String pl_id;
    public String name;
}
