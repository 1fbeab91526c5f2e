/*
 * Shows a message detail page whose address arrives as the "href" intent extra. onCreate inflates
 * the layout, initView binds the back button and WebView, and initData enables JavaScript and
 * loads the address only when isWebUrl accepts it; otherwise the WebView stays empty.
 */
package com.fenronix.unicorn.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;

public class DetailMessage extends SwipeBackActivity implements View.OnClickListener {

    private ImageButton mBack;
    private WebView mDetail;
    private String mHref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_message);

        initView();
        initData();
    }

    // 初始化界面
    private void initView() {
        mBack = (ImageButton) findViewById(R.id.ib_activity_detail_message_back);
        mBack.setOnClickListener(this);
        mDetail = (WebView) findViewById(R.id.wv_activity_detail_message_detail);
    }

    // 初始化数据
    private void initData() {
        mHref = getIntent().getStringExtra("href");

        mDetail.getSettings().setJavaScriptEnabled(true);
        if (isWebUrl(mHref)) {
            mDetail.loadUrl(mHref);
        }
    }

    /**
     * Returns true only for http or https schemes, ignoring case; null, strings without a scheme
     * such as "example.com/page", and any other scheme give false.
     */
    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public void onClick(View v) {
        // Any click other than the back button is ignored.
        switch (v.getId()) {
        case R.id.ib_activity_detail_message_back: // 返回
            finish();
            break;
        }
    }
}
