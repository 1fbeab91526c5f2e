/*
 * Shows a studio's name, address and traffic notes, fetched from the server for the s_id extra,
 * and offers navigation in an external map app. onCreate sizes the title bar and then calls
 * initData, which posts the stored OAuth token pair with s_id. A response with status "1" and data
 * fills the three text views and is kept in mGoHere. The navigate button does nothing until
 * mGoHere is set, so the map dialog and openMap can rely on its data being present. openMap builds
 * a geo: URI, restricts it to one map package, and shows a toast when no activity there handles
 * it.
 */
package com.fenronix.unicorn;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenronix.unicorn.bean.GoHere;
import com.fenronix.unicorn.dialog.SelectMapDialog;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 到这里去: 显示工作室(extra s_id)的名称、地址和交通, 导航按钮选择高德或百度地图打开(geo:)
 */
public class MapActivity extends SwipeBackActivity implements View.OnClickListener {

    private TextView mTv_name;
    private TextView mTv_address;
    private TextView mTv_traffic;
    /**
     * Set only by a status "1" response with non-null data; while it is null the navigate button
     * is inert.
     */
    private GoHere mGoHere;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        initView();
        initData();
    }

    private void initView() {
        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_activity_map_title);
        // This cast needs the title bar's parent in the layout to be a LinearLayout. Design sizes
        // are scaled by the application rates and truncated, so 88 at a height rate of 2.0 gives
        // 176 px.
        LinearLayout.LayoutParams rl_title_params = (LinearLayout.LayoutParams) rl_title.getLayoutParams();
        rl_title_params.height = (int) (88.0 * UnicornApplication.HEIGHT_RATE);
        rl_title.setLayoutParams(rl_title_params);

        ImageView iv_back = (ImageView) findViewById(R.id.iv_activity_map_back);
        RelativeLayout.LayoutParams iv_back_params = (RelativeLayout.LayoutParams) iv_back.getLayoutParams();
        iv_back_params.width = (int) (98.0 * UnicornApplication.WIDTH_RATE);
        iv_back.setLayoutParams(iv_back_params);
        iv_back.setPadding((int) (28.0 * UnicornApplication.WIDTH_RATE), (int) (22.0 * UnicornApplication.HEIGHT_RATE), 0, (int) (22.0 * UnicornApplication.HEIGHT_RATE));
        iv_back.setOnClickListener(this);

        TextView tv_title = (TextView) findViewById(R.id.tv_activity_map_title);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * UnicornApplication.FONT_SIZE_RATE);

        mTv_name = (TextView) findViewById(R.id.tv_activity_map_name);
        mTv_address = (TextView) findViewById(R.id.tv_activity_map_address);
        mTv_traffic = (TextView) findViewById(R.id.tv_activity_map_traffic);
        findViewById(R.id.bt_activity_map_navigate).setOnClickListener(this);
    }

    private void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        // If the caller gave no s_id extra, the map holds a null value under this key.
        params.put("s_id", getIntent().getStringExtra("s_id"));
        VolleyRequest.stringRequestPost(MapActivity.this, "https://api.example/api_v1/Order/here_to", "go_here", params, new VolleyInterface(MapActivity.this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                GoHere goHere = JsonUtils.parseJsonToBean(result, GoHere.class);
                // An unparseable response leaves the fields empty and shows no message.
                if (goHere == null) {
                    return;
                }
                if ("1".equals(goHere.status) && goHere.data != null) {
                    mGoHere = goHere;
                    mTv_name.setText(goHere.data.name);
                    mTv_address.setText("地址：" + goHere.data.address);
                    mTv_traffic.setText("交通：" + goHere.data.traffic);
                } else {
                    MToast.show(goHere.msg);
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
            case R.id.iv_activity_map_back: //返回
                finish();
                break;
            case R.id.bt_activity_map_navigate: //导航
                // A tap before a successful response, or after a failed one, is ignored.
                if (mGoHere != null) {
                    showSelectMapDialog();
                }
                break;
        }
    }

    private void showSelectMapDialog() {
        // Each map button dismisses the dialog before trying its package, and the negative button
        // only dismisses it.
        new SelectMapDialog.Builder(this).setGaodeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openMap("com.autonavi.minimap", "您还没有安装高德地图");
            }
        }).setBaiduButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openMap("com.baidu.BaiduMap", "您还没有安装百度地图");
            }
        }).setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    private void openMap(String mapPackage, String notInstalled) {
        // For example, latitude 31.2 and longitude 121.5 give geo:31.2,121.5?q=31.2,121.5(name).
        // The name is percent-encoded so that spaces or brackets in it cannot break the query.
        String position = mGoHere.data.latitude + "," + mGoHere.data.longitude;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + position + "?q=" + position + "(" + Uri.encode(mGoHere.data.name) + ")"));
        // Limiting the intent to one package means no chooser or other map app is offered.
        intent.setPackage(mapPackage);
        // resolveActivity returns null when the package is absent or cannot handle a geo: URI.
        // Checking first avoids the ActivityNotFoundException that startActivity would throw.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            MToast.show(notInstalled);
        }
    }
}
