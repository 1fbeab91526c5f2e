/*
 * Adapts Volley callbacks to two abstract hooks. Each call to loadingListener or
 * loadingErrorListener builds a new listener that forwards the response or error to this
 * instance's onMySuccess or onMyError.
 */
package com.fenronix.unicorn.volley;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * VolleyRequest的回调: 成功和失败分别交给onMySuccess和onMyError
 */
public abstract class VolleyInterface {
    public Context mContext;
    /**
     * These fields are static, so every construction overwrites them and all instances see the
     * listeners passed to the most recent constructor.
     */
    public static Response.Listener<String> mListener;
    public static Response.ErrorListener mErrorListener;

    public VolleyInterface(Context context, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        this.mContext = context;
        mListener = listener;
        mErrorListener = errorListener;
    }

    public abstract void onMySuccess(String result);

    public abstract void onMyError(VolleyError error);

    public Response.Listener<String> loadingListener() {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onMySuccess(response);
            }
        };
        return listener;
    }

    public Response.ErrorListener loadingErrorListener() {
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onMyError(error);
            }
        };
        return errorListener;
    }
}
