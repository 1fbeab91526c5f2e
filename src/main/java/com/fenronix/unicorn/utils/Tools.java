/*
 * UI helpers: a time-based double-click guard, "MM-ddHH:mm" appointment conversion, number
 * parsing, money and distance formatting, and network checks through UnicornApplication.context.
 * Parsing treats null or empty input as 0 and throws on non-numeric text. The click guard keeps
 * its last accepted time in a static shared by every caller.
 */
package com.fenronix.unicorn.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenronix.unicorn.global.UnicornApplication;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * 工具类
 */
public class Tools {

    /**
     * 防止快速重复点击，500毫秒内再次点击返回true
     *
     */

    public static synchronized boolean notClick() {
        // lastClickTime moves only on an accepted click, so taps at 0, 300 and 600 ms are
        // accepted, blocked and accepted; the first ever call passes because the field starts at
        // 0.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    private static boolean notClick = false;
    private static long lastClickTime;

    /**
     * 预约时间("MM-dd..."，只有今天起的几天)所在的年份：月份比本月小时已是明年
     */
    public static int appointYear(String time) {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Calendar months start at 0, hence + 1; with today in December, "01-05..." is below 12
        // and yields next year.
        return toInt(time.substring(0, 2)) < now.get(Calendar.MONTH) + 1 ? year + 1 : year;
    }

    /**
     * 预约时间"MM-ddHH:mm"发给服务器的格式"yyyy-MM-dd HH:mm"
     */
    public static String appointTime(String time) {
        // "03-1514:30" becomes Y-03-15 14:30 with Y from appointYear; shorter than 5 characters
        // makes substring throw.
        return appointYear(time) + "-" + time.substring(0, 2) + "-" + time.substring(3, 5) + " " + time.substring(5);
    }

    public static int toInt(String num) {
        return !TextUtils.isEmpty(num) ? Integer.valueOf(num) : 0;
    }


    /**
     * 格式化金额
     *
     * @param str
     */
    public static String formatMoney(String str) {

        // At least one integer digit and exactly two decimals: "5" gives 5.00, "3.456" gives 3.46,
        // empty gives 0.00.
        DecimalFormat df = new DecimalFormat("######0.00");
        str = TextUtils.isEmpty(str) ? "0" : str;
        return df.format(Double.valueOf(str.trim()));
    }

    /**
     * 显示米单位，千米单位
     *
     * @param str
     * @param tvDesc
     */
    public static void formatDistance(String str, View tvDesc, TextView distanceTv, View rl) {

        DecimalFormat nf = new DecimalFormat("######0.0");
        str = TextUtils.isEmpty(str) ? "0" : str;
        Double distance = Double.valueOf(str.trim());
        // Distance is in metres: 10,000 or more hides rl; up to 100 shows metres; above that km
        // with one decimal, 2,500 giving 2.5km with tvDesc hidden because it exceeds 1,000.
        if (distance >= 10000) {
            rl.setVisibility(View.INVISIBLE);
        } else {
            rl.setVisibility(View.VISIBLE);
            if (distance <= 100) {
                tvDesc.setVisibility(View.VISIBLE);
                distanceTv.setText(nf.format(distance) + "m");
            } else {
                if (distance > 1000) {
                    tvDesc.setVisibility(View.INVISIBLE);
                } else {
                    tvDesc.setVisibility(View.VISIBLE);
                }

                distanceTv.setText(nf.format(distance / 1000) + "km");

            }

        }

    }

    public static void formatDistance(String str, TextView distanceTv) {

        DecimalFormat nf = new DecimalFormat("######0.0");
        str = TextUtils.isEmpty(str) ? "0" : str;
        Double distance = Double.valueOf(str.trim());

        // Same thresholds with a 距您 prefix, but hiding the text itself at 10,000.
        if (distance >= 10000) {
            distanceTv.setVisibility(View.INVISIBLE);
        } else {
            distanceTv.setVisibility(View.VISIBLE);
            if (distance <= 100) {
                distanceTv.setText("距您" + nf.format(distance) + "m");
            } else {
                distanceTv.setText("距您" + nf.format(distance / 1000) + "km");
            }

        }

    }

    /**
     * 网络检测 如果当前有网络返回true，否则false
     */
    public static boolean checkNetState() {
        boolean netstate = false;
        ConnectivityManager connectivity = (ConnectivityManager) UnicornApplication.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null service or list, or no CONNECTED entry, leaves the result false.
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        netstate = true;
                        break;
                    }
                }
            }
        }
        return netstate;
    }

    /**
     * 网络检测
     *
     * @return 有网络返回true，没有网络返回false
     */
    public boolean isNetWork() {
        // 得到网络连接信息
        ConnectivityManager manager = (ConnectivityManager) UnicornApplication.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 去进行判断网络是否连接
        if (manager.getActiveNetworkInfo() != null) {
            // Instance method needing a Tools object; any active network record counts, without
            // the CONNECTED state check of checkNetState.
            return true;
        } else {
            return false;
        }

    }
}
