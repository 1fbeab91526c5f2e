/*
 * Displays a web page from the URL extra, with JavaScript enabled, under the TITLE extra. A share
 * label appears only when the share bundle carries a ShareBean under bean_share. Choosing any
 * channel in the share dialog dismisses it and posts the stored OAuth tokens with the ID extra to
 * the share callback endpoint; cancel only dismisses. Without an ID extra the report is skipped.
 */
package com.fenronix.unicorn.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.ShareBean;
import com.fenronix.unicorn.dialog.ShareDialog;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.view.ProgressedWebView;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

/**
 * 活动页(h5): extras URL, TITLE, ID(活动id, 分享回调用), share(Bundle, bean_share为ShareBean, 有则显示分享按钮)
 */
public class H5Activity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Read once in initView; here it only decides whether the share label is shown and wired.
     */
    private ShareBean mShare;
    /**
     * Null when the caller gave no ID extra, and shareCallback checks it before sending.
     */
    private String mId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);
        initView();
    }

    private void initView() {
        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_activity_h5_title);
        RelativeLayout.LayoutParams rl_title_params = (RelativeLayout.LayoutParams) rl_title.getLayoutParams();
        rl_title_params.height = (int) (88.0 * UnicornApplication.HEIGHT_RATE);
        rl_title.setLayoutParams(rl_title_params);

        ImageView iv_back = (ImageView) findViewById(R.id.iv_activity_h5_back);
        RelativeLayout.LayoutParams iv_back_params = (RelativeLayout.LayoutParams) iv_back.getLayoutParams();
        iv_back_params.width = (int) (98.0 * UnicornApplication.WIDTH_RATE);
        iv_back.setLayoutParams(iv_back_params);
        iv_back.setPadding((int) (28.0 * UnicornApplication.WIDTH_RATE), (int) (22.0 * UnicornApplication.HEIGHT_RATE), 0, (int) (22.0 * UnicornApplication.HEIGHT_RATE));
        iv_back.setOnClickListener(this);

        TextView tv_title = (TextView) findViewById(R.id.tv_activity_h5_title);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * UnicornApplication.FONT_SIZE_RATE);
        tv_title.setText(getIntent().getStringExtra("TITLE"));

        mId = getIntent().getStringExtra("ID");
        Bundle share = getIntent().getBundleExtra("share");
        if (share != null) {
            // A bundle without bean_share leaves mShare null.
            mShare = (ShareBean) share.getSerializable("bean_share");
        }
        TextView tv_share = (TextView) findViewById(R.id.tv_activity_h5_share);
        // Without a ShareBean the click listener is never attached, and the label keeps the
        // visibility set in the layout.
        if (mShare != null) {
            tv_share.setVisibility(View.VISIBLE);
            tv_share.setOnClickListener(this);
        }

        ProgressedWebView pwv_content = (ProgressedWebView) findViewById(R.id.pwv_activity_h5_content);
        pwv_content.getWebView().getSettings().setJavaScriptEnabled(true);
        pwv_content.getWebView().loadUrl(getIntent().getStringExtra("URL"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_activity_h5_back: //返回
                finish();
                break;
            case R.id.tv_activity_h5_share: //分享
                showShareDialog();
                break;
        }
    }

    /**
     * 没有分享SDK: 选择任一渠道只关闭对话框, 并向服务器回报该活动的分享(callback_ads_share)
     */
    private void showShareDialog() {
        // One listener serves all three channels, so each one dismisses the dialog and reports the
        // same share.
        DialogInterface.OnClickListener shared = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                shareCallback();
            }
        };
        new ShareDialog.Builder(this).setWeixinButton(shared).setPengyouquanButton(shared).setQQButton(shared)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void shareCallback() {
        // With no activity ID there is nothing to report, so no request is made.
        if (mId == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        // The activity ID tells the server which activity was shared.
        params.put("id", mId);
        VolleySingleton.post("https://www.app.example/api_v1/Public/callback_ads_share", params, null, null, "h5_share");
    }
}
