/*
 * Shows a service description web page in a swipe-back screen. onCreate inflates the shared
 * description layout, then initView scales the title bar, back button and title text by the
 * UnicornApplication rates and caches the views, and initData attaches the click listener and
 * loads the page into the ProgressedWebView. initData uses fields set by initView, so that order
 * must hold.
 */
package com.fenronix.unicorn;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.view.ProgressedWebView;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;

public class ServiceStateActivity extends SwipeBackActivity implements View.OnClickListener {

    private RelativeLayout mRl_title;
    private ImageButton mIb_back;
    private TextView mTv_title;
    private ProgressedWebView mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_description);

        initView();
        initData();
    }

    private void initView() {
        mRl_title = (RelativeLayout) findViewById(R.id.rl_activity_description_title);
        RelativeLayout.LayoutParams rl_title_params = (RelativeLayout.LayoutParams) mRl_title.getLayoutParams();
        // The int cast truncates, so a HEIGHT_RATE of 1.25 gives 110 px and 1.3 gives 114 px
        // (114.4 truncated).
        rl_title_params.height = (int) (88.0 * UnicornApplication.HEIGHT_RATE);
        mRl_title.setLayoutParams(rl_title_params);

        mIb_back = (ImageButton) findViewById(R.id.ib_activity_description_back);
        RelativeLayout.LayoutParams ib_back_params = (RelativeLayout.LayoutParams) mIb_back.getLayoutParams();
        ib_back_params.width = (int) (98.0 * UnicornApplication.WIDTH_RATE);
        mIb_back.setLayoutParams(ib_back_params);
        // Right padding stays 0 while the left and vertical padding follow the width and height
        // rates.
        mIb_back.setPadding((int) (28.0 * UnicornApplication.WIDTH_RATE), (int) (22.0 * UnicornApplication.HEIGHT_RATE), 0, (int) (22.0 * UnicornApplication.HEIGHT_RATE));

        mTv_title = (TextView) findViewById(R.id.tv_activity_description_title);
        // Pixel units keep the system font-size setting from scaling the text again on top of
        // FONT_SIZE_RATE.
        mTv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * UnicornApplication.FONT_SIZE_RATE);

        mContent = (ProgressedWebView) findViewById(R.id.pwv_activity_description_content);
    }

    private void initData() {
        mIb_back.setOnClickListener(this);

        mContent.getWebView().loadUrl("http://test.app-host.example/w3g/WebView/view?name=service");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_activity_description_back: //返回按钮
            finish();
            break;
        }
        
    }
}
