/*
 * Reads and writes string and boolean settings in one private preference file named config through
 * the application context, so it needs UnicornApplication.onCreate to have run.
 */
package com.fenronix.unicorn.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenronix.unicorn.global.UnicornApplication;

/**
 * 应用配置(SharedPreferences), 使用全局上下文
 */
public class SharedPreferenceUtils {
    private static final String NAME = "config";

    private static SharedPreferences sp() {
        return UnicornApplication.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void saveString(String key, String value) {
        // commit() writes synchronously, so every save blocks the caller until the value is
        // stored.
        sp().edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void saveBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }
}
