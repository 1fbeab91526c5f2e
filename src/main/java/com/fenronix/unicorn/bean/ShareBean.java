/*
 * Holds a share url, image, name and bewrite; it is Serializable, so Java serialization can write
 * it.
 */
package com.fenronix.unicorn.bean;

import java.io.Serializable;

public class ShareBean implements Serializable{
    public String url;
    public String image;
    public String name;
    public String bewrite;
}
