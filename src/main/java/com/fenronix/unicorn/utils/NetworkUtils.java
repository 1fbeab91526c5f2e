/*
 * Answers connectivity questions from the active network that ConnectivityManager reports.
 * getActiveNetworkInfo returns null when there is no active network, and both checks treat that as
 * false.
 */
package com.fenronix.unicorn.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenronix.unicorn.global.UnicornApplication;

/**
 * 网络状态
 */
public class NetworkUtils {

    /** 当前是否有可用网络 */
    public static boolean isNetworkAvailable() {
        // Uses the application context, so it works only after UnicornApplication.onCreate has
        // run.
        NetworkInfo info = activeNetwork(UnicornApplication.context);
        return info != null && info.isConnected();
    }

    /** 当前是否是WIFI网络 */
    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Checks only the type of the active network, not whether it is connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
