/*
 * Shows one product's details and lets the user collect it or book it. onCreate reads the goods_id
 * and ot_id extras, builds the views, then posts a detail request. The parsed ProjectDetailBean is
 * kept in mProjectDetail and rendered by showDetail, using the image adapter and addText helper
 * from StudioDetailActivity. Every click except back is ignored until that bean and its data are
 * present. Collecting sends a GET and swaps the icon from the reply, while booking posts a request
 * and hands its raw reply to ProductAppointActivity.
 */
package com.fenronix.unicorn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.ProjectCollectionBean;
import com.fenronix.unicorn.bean.ProjectDetailBean;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;
import com.fenronix.unicorn.volley.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

/**
 * 产品详情: 图片、名称、价格、时长、发型师、工作室、流程、介绍; 收藏, 立即预约.
 */
public class ProjectDetailActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Product id from the goods_id extra; sent as g_id for detail and booking, and as obj_id when
     * collecting.
     */
    private String g_id;
    /**
     * Only forwarded, unchanged, to the barber and booking screens.
     */
    private String ot_id;
    /**
     * Stays null until the detail request parses; onClick checks it and its data before acting.
     */
    private ProjectDetailBean mProjectDetail;
    private ImageView mCollect;
    private ViewPager mImages;
    private TextView mName;
    private TextView mPrice;
    private TextView mHours;
    private TextView mBewrite;
    private TextView mBarber;
    private TextView mStudio;
    private LinearLayout mFlowsheet;
    private LinearLayout mIntroduce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_detail);
        g_id = getIntent().getStringExtra("goods_id");
        ot_id = getIntent().getStringExtra("ot_id");
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.iv_activity_project_detail_back).setOnClickListener(this);
        findViewById(R.id.tv_activity_project_detail_appoint).setOnClickListener(this);
        mCollect = (ImageView) findViewById(R.id.iv_activity_project_detail_collect);
        mCollect.setOnClickListener(this);
        mImages = (ViewPager) findViewById(R.id.vp_activity_project_detail_images);
        // The params are changed in place without setLayoutParams; this runs in onCreate before
        // the first measure, so the new height is used.
        mImages.getLayoutParams().height = (int) (420 * UnicornApplication.HEIGHT_RATE);
        mName = (TextView) findViewById(R.id.tv_activity_project_detail_name);
        mPrice = (TextView) findViewById(R.id.tv_activity_project_detail_price);
        mHours = (TextView) findViewById(R.id.tv_activity_project_detail_hours);
        mBewrite = (TextView) findViewById(R.id.tv_activity_project_detail_bewrite);
        mBarber = (TextView) findViewById(R.id.tv_activity_project_detail_barber);
        mBarber.setOnClickListener(this);
        mStudio = (TextView) findViewById(R.id.tv_activity_project_detail_studio);
        mStudio.setOnClickListener(this);
        mFlowsheet = (LinearLayout) findViewById(R.id.ll_activity_project_detail_flowsheet);
        mIntroduce = (LinearLayout) findViewById(R.id.ll_activity_project_detail_introduce);
    }

    private void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("g_id", g_id);
        // City falls back to a fixed default id when none was saved; location and tokens fall back
        // to empty strings, so the request is still sent with empty values.
        params.put("city", SharedPreferenceUtils.getString("user_chioce_city_id", "110100"));
        params.put("lng", SharedPreferenceUtils.getString("locaton_lng", ""));
        params.put("lat", SharedPreferenceUtils.getString("locaton_lat", ""));
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        VolleyRequest.stringRequestPost(getApplicationContext(), "https://www.app.example/api_v1/Goods/detail", "", params,
                new VolleyInterface(getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        mProjectDetail = JsonUtils.parseJsonToBean(result, ProjectDetailBean.class);
                        // Only status "1" with a data object is rendered; any other parsed reply
                        // shows its msg, and a reply that parses to null is ignored.
                        if (mProjectDetail != null && TextUtils.equals("1", mProjectDetail.status) && mProjectDetail.data != null) {
                            showDetail(mProjectDetail.data);
                        } else if (mProjectDetail != null) {
                            MToast.show(mProjectDetail.msg);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        MToast.show("加载失败");
                    }
                });
    }

    private void showDetail(ProjectDetailBean.DataBean data) {
        if (data.images != null) {
            mImages.setAdapter(new StudioDetailActivity.ImagePagerAdapter(data.images));
        }
        mName.setText(data.name);
        // When price is empty a range is shown instead, e.g. min_price 50 and max_price 120 give
        // "50-120".
        mPrice.setText(TextUtils.isEmpty(data.price) ? data.min_price + "-" + data.max_price : data.price);
        mHours.setText("服务时长：" + data.hours);
        mBewrite.setText(data.bewrite);
        // is_collection is converted with Tools.toInt; 0 selects collect1, the icon collect() also
        // shows with the cancel toast, and any other value selects collect2.
        mCollect.setImageResource(Tools.toInt(data.is_collection) == 0 ? R.drawable.studio_list_collect1 : R.drawable.studio_list_collect2);
        // Barber and studio rows keep whatever text they already had when the reply lacks those
        // objects.
        if (data.barber != null) {
            mBarber.setText("发型师：" + data.barber.nickname + "  " + data.barber.tonsure_price);
        }
        if (data.studio != null) {
            mStudio.setText(data.studio.name + "\n" + data.studio.district + data.studio.address);
        }
        // Containers are cleared before rows are added so they hold only this reply's flow steps
        // and introductions.
        mFlowsheet.removeAllViews();
        if (data.flowsheet != null) {
            for (ProjectDetailBean.DataBean.FlowsheetBean flow : data.flowsheet) {
                // Each step becomes one text row: step and time separated by two spaces.
                StudioDetailActivity.addText(mFlowsheet, flow.step + "  " + flow.time);
            }
        }
        mIntroduce.removeAllViews();
        if (data.introduce != null) {
            for (ProjectDetailBean.DataBean.IntroduceBean introduce : data.introduce) {
                StudioDetailActivity.addText(mIntroduce, introduce.title + "\n" + introduce.content);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back is handled before the guard so it works while the detail is still loading or after
        // it failed.
        if (v.getId() == R.id.iv_activity_project_detail_back) {
            finish();
            return;
        }
        // Drops the click when Tools.notClick() returns true or no detail data has loaded; the
        // barber and studio branches dereference mProjectDetail.data.
        if (Tools.notClick() || mProjectDetail == null || mProjectDetail.data == null) {
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_activity_project_detail_collect:
                collect();
                break;
            case R.id.tv_activity_project_detail_barber:
                // Nothing opens when the reply had no barber.
                if (mProjectDetail.data.barber != null) {
                    intent = new Intent(this, ManDetailActivity.class);
                    intent.putExtra("c_id", mProjectDetail.data.barber.c_id);
                    // ot_id is forwarded exactly as this screen received it.
                    intent.putExtra("ot_id", ot_id);
                    startActivity(intent);
                }
                break;
            case R.id.tv_activity_project_detail_studio:
                if (mProjectDetail.data.studio != null) {
                    intent = new Intent(this, StudioDetailActivity.class);
                    intent.putExtra("s_id", mProjectDetail.data.studio.s_id);
                    startActivity(intent);
                }
                break;
            case R.id.tv_activity_project_detail_appoint:
                appoint();
                break;
            default:
                break;
        }
    }

    /**
     * Posts city, product id and location; any successful reply, whatever its status, opens
     * ProductAppointActivity, which receives the raw response text as the json extra.
     */
    private void appoint() {
        Map<String, String> params = new HashMap<>();
        params.put("city", SharedPreferenceUtils.getString("user_chioce_city_id", "110100"));
        params.put("g_id", g_id);
        params.put("lng", SharedPreferenceUtils.getString("locaton_lng", ""));
        params.put("lat", SharedPreferenceUtils.getString("locaton_lat", ""));
        VolleyRequest.stringRequestPost(getApplicationContext(), "http://www.app.example/api_v1/Bespeak/product", "", params,
                new VolleyInterface(getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        Intent intent = new Intent(ProjectDetailActivity.this, ProductAppointActivity.class);
                        intent.putExtra("json", result);
                        intent.putExtra("ot_id", ot_id);
                        startActivity(intent);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        MToast.show("网络异常，请稍后重试");
                    }
                });
    }

    private void collect() {
        // Signed-out users are sent to LoginActivity and no request is made; the is_login flag
        // defaults to false.
        if (!SharedPreferenceUtils.getBoolean("is_login", false)) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        String oauth_token = SharedPreferenceUtils.getString("oauth_token", "");
        String oauth_token_secret = SharedPreferenceUtils.getString("oauth_token_secret", "");
        // Type 2 marks the object as a product (the studio page sends 1); the same call serves
        // both adding and removing, and the reply's collection_id tells which happened.
        VolleySingleton.requestGet("https://www.app.example/api_v1/Public/collect?obj_id=" + g_id + "&type=2"
                + "&oauth_token=" + oauth_token + "&oauth_token_secret=" + oauth_token_secret, new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String json) {
                // A reply that fails to parse or lacks data leaves icon and toast untouched.
                ProjectCollectionBean bean = JsonUtils.parseJsonToBean(json, ProjectCollectionBean.class);
                if (bean != null && bean.data != null) {
                    // collection_id 0 means the item is no longer collected, and any other id
                    // means it now is; unlike the studio page, no result code is set.
                    if (bean.data.collection_id == 0) {
                        mCollect.setImageResource(R.drawable.studio_list_collect1);
                        MToast.show("取消收藏");
                    } else {
                        mCollect.setImageResource(R.drawable.studio_list_collect2);
                        MToast.show("收藏成功");
                    }
                }
            }
        });
    }
}
