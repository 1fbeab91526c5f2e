/*
 * Runs a blocking GET on one shared client and returns the body as text, closing the response even
 * when reading fails. The status code is not checked, and calls must run off the main thread.
 */
package com.fenronix.unicorn.net;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp同步请求
 */
public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    /** 同步GET, 返回响应体字符串 */
    public static String _getAsString(String url) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            return response.body().string();
        } finally {
            response.close();
        }
    }
}
