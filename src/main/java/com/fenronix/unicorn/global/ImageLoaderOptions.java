package com.fenronix.unicorn.global;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Universal Image Loader 的显示参数
 */
public class ImageLoaderOptions {
    /** 列表图片: 内存和磁盘缓存 */
    public static DisplayImageOptions default_options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    /** 大图: 原尺寸, 只缓存在磁盘 */
    public static DisplayImageOptions big_options = new DisplayImageOptions.Builder()
            .cacheOnDisk(true).imageScaleType(ImageScaleType.NONE).build();
    /** 缩略图: 缩小解码 */
    public static DisplayImageOptions small_options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
    /** 加载前先清空旧图 */
    public static DisplayImageOptions loading_options = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).build();
}
