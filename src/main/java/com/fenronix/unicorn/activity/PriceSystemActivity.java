/*
 * Shows a fixed web page inside a ProgressedWebView under a title bar. onCreate inflates the
 * layout, then initView sizes the bar, back arrow and title by multiplying base values by the
 * UnicornApplication rate factors. Tapping the arrow finishes the activity.
 */
package com.fenronix.unicorn.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.view.ProgressedWebView;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;

/**
 * 价格体系说明页(网页)
 */
public class PriceSystemActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_system);
        initView();
    }

    private void initView() {
        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_activity_price_system_title);
        RelativeLayout.LayoutParams rl_title_params = (RelativeLayout.LayoutParams) rl_title.getLayoutParams();
        // The base height 88 is multiplied by HEIGHT_RATE and truncated to int; with a rate of 1.5
        // the bar becomes 132 px.
        rl_title_params.height = (int) (88.0 * UnicornApplication.HEIGHT_RATE);
        rl_title.setLayoutParams(rl_title_params);

        ImageView iv_back = (ImageView) findViewById(R.id.iv_activity_price_system_back);
        RelativeLayout.LayoutParams iv_back_params = (RelativeLayout.LayoutParams) iv_back.getLayoutParams();
        iv_back_params.width = (int) (98.0 * UnicornApplication.WIDTH_RATE);
        iv_back.setLayoutParams(iv_back_params);
        // Left padding scales with WIDTH_RATE and top/bottom with HEIGHT_RATE, so the 98-wide
        // touch area keeps its proportions; right padding stays 0.
        iv_back.setPadding((int) (28.0 * UnicornApplication.WIDTH_RATE), (int) (22.0 * UnicornApplication.HEIGHT_RATE), 0, (int) (22.0 * UnicornApplication.HEIGHT_RATE));
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView tv_title = (TextView) findViewById(R.id.tv_activity_price_system_title);
        // COMPLEX_UNIT_PX makes the scaled value a raw pixel size instead of going through sp
        // conversion.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * UnicornApplication.FONT_SIZE_RATE);

        ProgressedWebView pwv_content = (ProgressedWebView) findViewById(R.id.pwv_activity_price_system_content);
        // The page is loaded through the inner WebView returned by getWebView.
        pwv_content.getWebView().loadUrl("http://test.app-host.example/w3g/WebView/view?name=price");
    }
}
