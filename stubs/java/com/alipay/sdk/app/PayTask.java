package com.alipay.sdk.app;

import android.app.Activity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Alipay's PayTask (paying is a billing service). pay() answers resultStatus 6001 (the user
 * cancelled) unless a test called setTestPays(true): then it sends the trade's success to the order's
 * notify_url, as Alipay does, and answers 9000 (or 4000 if the notice was refused).
 */
public class PayTask {
    private static volatile boolean pays;

    /** Tests only: whether the user pays (true) or cancels (false, the default) in Alipay. */
    public static void setTestPays(boolean pay) {
        pays = pay;
    }

    public PayTask(Activity activity) {
    }

    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        if (!pays) return "resultStatus={6001};memo={用户中途取消};result={}";
        try {
            String body = "out_trade_no=" + URLEncoder.encode(field(orderInfo, "out_trade_no"), "UTF-8")
                    + "&trade_status=TRADE_SUCCESS&total_fee=" + URLEncoder.encode(field(orderInfo, "total_fee"), "UTF-8");
            HttpURLConnection c = (HttpURLConnection) new URL(field(orderInfo, "notify_url")).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            InputStream in = c.getInputStream();
            byte[] b = new byte[64];
            int n = in.read(b);
            in.close();
            if (n > 0 && new String(b, 0, n, "UTF-8").startsWith("success"))
                return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        } catch (Exception ignored) {
        }
        return "resultStatus={4000};memo={订单支付失败};result={}";
    }

    private static String field(String orderInfo, String name) {
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(orderInfo);
        return m.find() ? m.group(1) : "";
    }
}
