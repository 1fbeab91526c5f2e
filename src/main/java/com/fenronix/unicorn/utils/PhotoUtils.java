/*
 * Helpers for images: scaleView sets a view's width and derives its height from an aspect ratio,
 * and the other methods build a timestamped file name and a sized thumbnail URL.
 */
package com.fenronix.unicorn.utils;

import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 图片工具
 */
public class PhotoUtils {
    /** 列表图片的设计尺寸(750宽的设计稿) */
    private static final int ITEM_WIDTH = 750, ITEM_HEIGHT = 400;

    /** 随机文件名: 时间+4位随机数 */
    public static String getRandomFileName() {
        // The suffix 1000 + nextInt(9000) always has four digits, from 1000 to 9999.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + (1000 + new Random().nextInt(9000));
    }

    /** 列表图片按屏宽和设计比例缩放 */
    public static void scaleView(View view) {
        scaleView(view, DimensUtils.getScreenWidth(), ITEM_WIDTH, ITEM_HEIGHT);
    }

    /** 宽度设为width, 高度按w:h的比例 */
    public static void scaleView(View view, int width, int w, int h) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        // Uses integer division: a width of 1080 at 750 by 400 gives 1080*400/750 = 576; a w of 0
        // falls back to WRAP_CONTENT instead of dividing by zero.
        params.height = w == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : width * h / w;
        view.setLayoutParams(params);
    }

    /** 七牛缩略图地址: 裁剪成w x h */
    public static String getQiNiuImage2(String url, int w, int h) {
        // For example, url a.jpg with 200 and 100 gives a.jpg?imageView2/1/w/200/h/100.
        return url + "?imageView2/1/w/" + w + "/h/" + h;
    }
}
