/*
 * Holds one RequestQueue and ImageLoader for the whole process and offers form POSTs and GETs
 * whose bodies are decoded as UTF-8 by Utf8StringRequest. The GET variant can save the body into
 * shared preferences under a key before calling back. Requests carry a tag, so cancel(tag) can
 * drop them. The static helpers reach the singleton through the application context held by
 * UnicornApplication.
 */
package com.fenronix.unicorn.volley;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 全局唯一的Volley请求队列和图片加载器; 响应按UTF-8解码, 回调在主线程
 */
public class VolleySingleton {
    private static VolleySingleton mInstance;
    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;

    /** 请求结果回调 */
    public interface CallBack {
        void runOnUiThread(String result);
    }

    private VolleySingleton(Context context) {
        // Only the application context is kept, so the singleton does not hold on to the Activity
        // that created it.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
    }

    /**
     * Synchronized so racing first calls still create one instance. Only the first caller's
     * context is used, and later contexts are ignored.
     */
    public static synchronized VolleySingleton getVolleySingleton(Context context) {
        if (mInstance == null) {
            mInstance = new VolleySingleton(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /** POST表单 */
    public void StringPost(String url, String tag, final Map<String, String> params, CallBack ok, CallBack err) {
        // The anonymous subclass supplies the map as form fields, which Volley encodes into the
        // POST body.
        Request<String> request = new Utf8StringRequest(Request.Method.POST, url, ok, err) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // The tag lets cancel(tag) drop this request while it is still queued or running.
        request.setTag(tag);
        addToRequestQueue(request);
    }

    /** GET, 结果保存到配置spKey(不为空时) */
    public void volleyRequestString(String url, Context context, String spKey) {
        volleyRequestString(url, context, spKey, null);
    }

    /** GET, 结果保存到配置spKey(不为空时)后回调 */
    public void volleyRequestString(String url, Context context, final String spKey, final CallBack ok) {
        // The wrapping callback saves the body before passing it on. No error callback is given,
        // so a failed GET reaches neither the preferences nor ok.
        Request<String> request = new Utf8StringRequest(Request.Method.GET, url, new CallBack() {
            @Override
            public void runOnUiThread(String result) {
                if (!TextUtils.isEmpty(spKey)) {
                    SharedPreferenceUtils.saveString(spKey, result);
                }
                if (ok != null) {
                    ok.runOnUiThread(result);
                }
            }
        }, null);
        // The request is tagged with spKey, so cancel(spKey) stops it.
        request.setTag(spKey);
        addToRequestQueue(request);
    }

    public static void post(String url, Map<String, String> params, CallBack ok, CallBack err, String tag) {
        getVolleySingleton(UnicornApplication.context).StringPost(url, tag, params, ok, err);
    }

    public static void requestGet(String url, CallBack ok) {
        getVolleySingleton(UnicornApplication.context).addToRequestQueue(
                new Utf8StringRequest(Request.Method.GET, url, ok, null));
    }

    public static void cancel(String tag) {
        getVolleySingleton(UnicornApplication.context).getRequestQueue().cancelAll(tag);
    }

    /** 按UTF-8解码的StringRequest, 失败时把错误信息交给err */
    private static class Utf8StringRequest extends StringRequest {

        Utf8StringRequest(int method, String url, final CallBack ok, final CallBack err) {
            super(method, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Volley delivers responses on the main thread, so the callback can touch
                    // views.
                    if (ok != null) ok.runOnUiThread(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // String.valueOf makes a null error message arrive as the text "null" rather
                    // than as null.
                    if (err != null) err.runOnUiThread(String.valueOf(error.getMessage()));
                }
            });
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            try {
                // The body is decoded as UTF-8 whatever charset the headers name, and the cache
                // headers are still parsed so Volley's caching keeps working.
                return Response.success(new String(response.data, "UTF-8"),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new VolleyError(e));
            }
        }
    }
}
