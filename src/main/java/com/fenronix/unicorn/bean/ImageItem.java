/*
 * Holds an image's id and paths plus a selection flag that starts false; being Serializable lets
 * it pass through Java serialization.
 */
package com.fenronix.unicorn.bean;

import java.io.Serializable;

/**
 * 文件
 */
public class ImageItem implements Serializable {
    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected;

    public ImageItem() {
        isSelected = false;
    }


}
