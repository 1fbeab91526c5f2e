/*
 * Forwards to android.util.Log only when BuildConfig.DEBUG is true, so release builds print
 * nothing through these methods.
 */
package com.fenronix.unicorn.utils;

import android.util.Log;

import com.fenronix.unicorn.BuildConfig;

/**
 * 日志: 只在调试版输出
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.e(tag, msg);
    }
}
