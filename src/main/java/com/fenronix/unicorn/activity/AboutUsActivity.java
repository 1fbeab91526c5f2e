/*
 * Shows an about page whose title and web address come from the server. onCreate sizes the title
 * bar and back button, then initData sends a GET request. On status "1" with data, the title is
 * set, the web view loads the returned URL, and the share label is shown only if the response
 * carries share data. The share label opens a dialog in which every choice, including cancel, just
 * dismisses it.
 */
package com.fenronix.unicorn.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.AboutUs;
import com.fenronix.unicorn.dialog.ShareDialog;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.ProgressedWebView;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;

/**
 * 关于我们: 向服务器取标题、页面地址和分享内容, 显示该页面
 */
public class AboutUsActivity extends SwipeBackActivity implements View.OnClickListener {

    private TextView mTv_title;
    private TextView mTv_share;
    private ProgressedWebView mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initView();
        initData();
    }

    private void initView() {
        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_activity_about_us_title);
        // The cast holds only while the title bar's parent is a RelativeLayout. As an example of
        // the scaling, 88 at a height rate of 1.25 gives 110 px.
        RelativeLayout.LayoutParams rl_title_params = (RelativeLayout.LayoutParams) rl_title.getLayoutParams();
        rl_title_params.height = (int) (88.0 * UnicornApplication.HEIGHT_RATE);
        rl_title.setLayoutParams(rl_title_params);

        ImageView iv_back = (ImageView) findViewById(R.id.iv_activity_about_us_back);
        RelativeLayout.LayoutParams iv_back_params = (RelativeLayout.LayoutParams) iv_back.getLayoutParams();
        iv_back_params.width = (int) (98.0 * UnicornApplication.WIDTH_RATE);
        iv_back.setLayoutParams(iv_back_params);
        iv_back.setPadding((int) (28.0 * UnicornApplication.WIDTH_RATE), (int) (22.0 * UnicornApplication.HEIGHT_RATE), 0, (int) (22.0 * UnicornApplication.HEIGHT_RATE));
        iv_back.setOnClickListener(this);

        mTv_title = (TextView) findViewById(R.id.tv_activity_about_us_title);
        // The size is given in raw pixels because it is already scaled by the font rate.
        mTv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * UnicornApplication.FONT_SIZE_RATE);
        mTv_share = (TextView) findViewById(R.id.tv_activity_about_us_share);
        mTv_share.setOnClickListener(this);
        mContent = (ProgressedWebView) findViewById(R.id.pwv_activity_about_us_content);
    }

    private void initData() {
        VolleyRequest.stringRequestGet(AboutUsActivity.this, "http://www.app.example/api_v1/Public/aboutus", "about_us", new VolleyInterface(AboutUsActivity.this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                AboutUs aboutUs = JsonUtils.parseJsonToBean(result, AboutUs.class);
                // If parsing fails, the title, page and share label stay as the layout left them,
                // with no message.
                if (aboutUs == null) {
                    return;
                }
                if ("1".equals(aboutUs.status) && aboutUs.data != null) {
                    mTv_title.setText(aboutUs.data.title);
                    // The web view stays empty until this response arrives; a failed request
                    // leaves it blank.
                    mContent.getWebView().loadUrl(aboutUs.data.url);
                    // GONE takes the label out of the layout, so no empty space is kept for it in
                    // the title bar.
                    mTv_share.setVisibility(aboutUs.data.share != null ? View.VISIBLE : View.GONE);
                } else {
                    MToast.show(aboutUs.msg);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_activity_about_us_back: //返回
                finish();
                break;
            case R.id.tv_activity_about_us_share: //分享, 没有分享SDK, 选择后只关闭对话框
                // One listener serves all four buttons, since each one only dismisses the dialog.
                DialogInterface.OnClickListener close = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                new ShareDialog.Builder(this).setWeixinButton(close).setPengyouquanButton(close).setQQButton(close)
                        .setNegativeButton("取消", close).create().show();
                break;
        }
    }
}
