/*
 * Sends GET and POST string requests and image loads through the queue held by VolleySingleton,
 * with success and error handling supplied by a VolleyInterface. Each string call first cancels
 * queued requests carrying the same tag, so only the latest request per tag delivers results. The
 * static context must be set before ImageRequestGet, which reads it instead of taking a parameter;
 * the string methods use their own context argument.
 */
package com.fenronix.unicorn.volley;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * 描述 :  网络请求工具类
 */

public class VolleyRequest {
   public static Context context;

    /**
     * Holds the most recently built string request, replaced on each GET or POST call.
     */
    public static StringRequest stringRequest;
    public static ImageRequest imageRequest;

    /**
     * StringRequest的get请求
     * 不传递参数
     *
     * @param context
     * @param URL
     * @param tag
     * @param vif
     */
    public static void stringRequestGet(final Context context, String URL, String tag,
                                        VolleyInterface vif) {
        //取消该tag的请求
        VolleySingleton.getVolleySingleton(context).getRequestQueue().cancelAll(tag);
        //创建StringRequest对象
        stringRequest = new StringRequest(Request.Method.GET, URL,
                vif.loadingListener(), vif.loadingErrorListener());
        stringRequest.setTag(tag);//设置tag
        //将请求对象加入请求队列
        VolleySingleton.getVolleySingleton(context).addToRequestQueue(stringRequest);
    }


    /**
     * post请求
     *
     * @param context
     * @param URL
     * @param tag
     * @param param
     * @param vif
     */
    public static void stringRequestPost(final Context context, String URL, String tag,
                                         final Map<String, String> param, VolleyInterface vif) {
        //取消该tag的请求
        VolleySingleton.getVolleySingleton(context).getRequestQueue().cancelAll(tag);
        stringRequest = new StringRequest(Request.Method.POST, URL, vif.loadingListener(), vif.loadingErrorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley reads this map when it builds the POST body, so the caller's map is sent
                // as the form parameters.
                return param;
            }
        };
        stringRequest.setTag(tag);
        VolleySingleton.getVolleySingleton(context).addToRequestQueue(stringRequest);
    }


    /**
     * 加载网络图片的方法
     *
     * @param URL                  String类型的url
     * @param imageView            ImageView控件
     * @param defaultImageResId    默认图片
     * @param errorImageResourceId 错误图片
     */
    public static void ImageRequestGet(String URL, ImageView imageView, int defaultImageResId, int errorImageResourceId) {

        //创建ImageLoader对象
        ImageLoader imageLoader = new ImageLoader(
                VolleySingleton.getVolleySingleton(context).getRequestQueue(), new BitmapCache());


        // The listener puts the default image in the view while loading and the error image if the
        // load fails.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
                defaultImageResId, errorImageResourceId);
        imageLoader.get(URL, listener);
    }



}
