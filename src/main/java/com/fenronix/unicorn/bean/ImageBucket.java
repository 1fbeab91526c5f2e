/*
 * Groups a bucket name, a count and a list of ImageItem. count starts at 0 and is not derived from
 * imageList, and imageList starts null.
 */
package com.fenronix.unicorn.bean;

import java.util.List;

/**
 * 文件夹
 *
 */
public class ImageBucket {
    public String bucketName;
    public int count;
    public List<ImageItem> imageList;

    public ImageBucket() {
        count = 0;
    }
}
