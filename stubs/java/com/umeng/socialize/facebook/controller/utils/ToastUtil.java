package com.umeng.socialize.facebook.controller.utils;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for Umeng social's ToastUtil (the SDK is not served): shows the toast. */
public class ToastUtil {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
