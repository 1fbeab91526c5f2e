/*
 * FrameLayout holding a full-size WebView with a thin horizontal ProgressBar layered over its top
 * edge. The WebChromeClient copies the page's load progress into the bar and hides the bar once
 * loading reaches 100. Callers load pages and change settings through getWebView.
 */
package com.fenronix.unicorn.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.fenronix.unicorn.R;

/**
 * 顶部带加载进度条的WebView容器，网页在WebView内打开。
 */
public class ProgressedWebView extends FrameLayout {

    private WebView mWebView;
    private ProgressBar mProgressBar;

    public ProgressedWebView(Context context) {
        this(context, null);
    }

    public ProgressedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressedWebView);
        Drawable progress = a.getDrawable(R.styleable.ProgressedWebView_progressStyle);
        // The bar height defaults to 3dp in pixels, for example 6 px at density 2.0.
        int barHeight = a.getDimensionPixelSize(R.styleable.ProgressedWebView_barHeight,
                (int) (3 * getResources().getDisplayMetrics().density));
        a.recycle();
        mWebView = new WebView(context);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // mProgressBar is assigned further down in the constructor. This callback runs
                // only once a page is loading.
                mProgressBar.setProgress(newProgress);
                mProgressBar.setVisibility(newProgress < 100 ? VISIBLE : GONE);
            }
        });
        addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        if (progress != null) {
            mProgressBar.setProgressDrawable(progress);
        }
        // Matches WebChromeClient's progress range of 0 to 100.
        mProgressBar.setMax(100);
        // Added after the WebView so it draws on top. FrameLayout's default placement puts it at
        // the top edge.
        addView(mProgressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
    }

    public WebView getWebView() {
        return mWebView;
    }
}
