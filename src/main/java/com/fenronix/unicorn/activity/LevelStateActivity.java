/*
 * Shows a screen with a resized title bar, a back arrow that closes it, and a web view that loads
 * one fixed page. onCreate inflates the layout before initView looks up its views. Each size is a
 * design-pixel constant multiplied by a global rate from UnicornApplication and truncated to int.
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

public class LevelStateActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_level_state);
        this.initView();
    }

    private void initView() {
        RelativeLayout rl_title = (RelativeLayout) this.findViewById(R.id.rl_activity_level_state_title);
        // The cast assumes the title bar sits inside a RelativeLayout; any other parent type would
        // throw ClassCastException.
        RelativeLayout.LayoutParams rl_title_params = (RelativeLayout.LayoutParams) rl_title.getLayoutParams();
        rl_title_params.height = (int) (88.0 * UnicornApplication.HEIGHT_RATE);
        rl_title.setLayoutParams(rl_title_params);

        ImageView iv_back = (ImageView) this.findViewById(R.id.iv_activity_level_state_back);
        RelativeLayout.LayoutParams iv_back_params = (RelativeLayout.LayoutParams) iv_back.getLayoutParams();
        // A width of 98 makes the tap target wider than the icon; with WIDTH_RATE 0.75 it
        // truncates from 73.5 to 73 px.
        iv_back_params.width = (int) (98.0 * UnicornApplication.WIDTH_RATE);
        iv_back.setLayoutParams(iv_back_params);
        iv_back.setPadding((int) (28.0 * UnicornApplication.WIDTH_RATE), (int) (22.0 * UnicornApplication.HEIGHT_RATE), 0, (int) (22.0 * UnicornApplication.HEIGHT_RATE));
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LevelStateActivity.this.finish();
            }
        });

        TextView tv_title = (TextView) this.findViewById(R.id.tv_activity_level_state_title);
        // The size is in raw pixels, so it follows FONT_SIZE_RATE and not the user's font scale.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * UnicornApplication.FONT_SIZE_RATE);

        ProgressedWebView pwv_content = (ProgressedWebView) this.findViewById(R.id.pwv_activity_level_state_content);
        // loadUrl returns at once and the page loads afterwards, so setup finishes before the
        // content appears.
        pwv_content.getWebView().loadUrl("http://test.service.example/w3g/WebView/view?name=level");
    }
}
