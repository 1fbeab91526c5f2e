/*
 * Sets an ImageView to one of five level badges, coloured or grey, from a level string; both
 * methods share the same parsing and mapping.
 */
package com.fenronix.unicorn.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.fenronix.unicorn.R;

public class ImageLevel {
    public static void setImageLevel(ImageView iv, String level) {
        // Null or empty level counts as 1; a non-numeric string makes Integer.valueOf throw
        // NumberFormatException, and "3" picks the lv3 drawable.
        int newLevel = Integer.valueOf(TextUtils.isEmpty(level) ? "1" : level);
        switch (newLevel) {
            case 1:
                iv.setImageResource(R.drawable.lv1);
                break;
            case 2:
                iv.setImageResource(R.drawable.lv2);
                break;
            case 3:
                iv.setImageResource(R.drawable.lv3);
                break;
            case 4:
                iv.setImageResource(R.drawable.lv4);
                break;
            case 5:
                iv.setImageResource(R.drawable.lv5);
                break;
            // Numbers outside 1 to 5 leave the current image untouched.
            default:
                break;
        }
    }

    public static void setImageGrayLevel(ImageView iv, String level) {
        // Same parse as setImageLevel, so "" shows lv1_gray and "9" leaves the image unchanged.
        int newLevel = Integer.valueOf(TextUtils.isEmpty(level) ? "1" : level);
        switch (newLevel) {
            case 1:
                iv.setImageResource(R.drawable.lv1_gray);
                break;
            case 2:
                iv.setImageResource(R.drawable.lv2_gray);
                break;
            case 3:
                iv.setImageResource(R.drawable.lv3_gray);
                break;
            case 4:
                iv.setImageResource(R.drawable.lv4_gray);
                break;
            case 5:
                iv.setImageResource(R.drawable.lv5_gray);
                break;
            default:
                break;
        }
    }
}
