/*
 * Loads one record by the c_id extra and fills a detail screen with its images, avatar, level,
 * prices, studio, works, reviews and introduction sections, then handles taps on it. initData
 * posts c_id with the stored location and tokens. On success it keeps the parsed bean in
 * mManDetail and hands its data to showDetail. Every tap except back is ignored until mManDetail
 * and its data are set. The collect tap toggles the favourite state through a GET request, and the
 * appoint tap posts c_id and location, then opens ManAppointActivity with the raw response.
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
import com.fenronix.unicorn.bean.ManDetailBean;
import com.fenronix.unicorn.bean.ProjectCollectionBean;
import com.fenronix.unicorn.global.ImageLoaderOptions;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.ImageLevel;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.RoundedImageView;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;
import com.fenronix.unicorn.volley.VolleySingleton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 发型师详情: 头像、等级、价格、所在工作室、历史作品、评价、介绍; 收藏, 预约.
 * extra not_appoint为true时(从选择发型师进入)不显示预约按钮.
 */
public class ManDetailActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Read from the intent once in onCreate and sent as the identifier in the detail, collect and
     * appoint requests, and passed on to the works and evaluate screens.
     */
    private String c_id;
    /**
     * Not used on this screen; it is only passed on to ManAppointActivity after a successful
     * appoint request.
     */
    private String ot_id;
    /**
     * Null until the detail request succeeds; onClick relies on this to drop taps that need loaded
     * data.
     */
    private ManDetailBean mManDetail;
    private ImageView mCollect;
    private ViewPager mImages;
    private RoundedImageView mPhoto;
    private TextView mNickname;
    private ImageView mLevel;
    private TextView mJob_title;
    private TextView mPrice;
    private TextView mBewrite;
    private LinearLayout mStart_price;
    private TextView mStudio;
    private LinearLayout mWorks;
    private TextView mEvaluate;
    private LinearLayout mEvaluate_list;
    private LinearLayout mIntroduce;
    private TextView mAppoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_man_detail);
        // Both extras must be read before initData runs, because the request built there reads
        // c_id.
        c_id = getIntent().getStringExtra("c_id");
        ot_id = getIntent().getStringExtra("ot_id");
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.iv_activity_man_detail_back).setOnClickListener(this);
        findViewById(R.id.tv_activity_man_detail_works).setOnClickListener(this);
        mCollect = (ImageView) findViewById(R.id.iv_activity_man_detail_collect);
        mCollect.setOnClickListener(this);
        mImages = (ViewPager) findViewById(R.id.vp_activity_man_detail_images);
        // The pager height is 420 units scaled by the screen's height rate, so a rate of 0.5 gives
        // a 210 px pager.
        mImages.getLayoutParams().height = (int) (420 * UnicornApplication.HEIGHT_RATE);
        mPhoto = (RoundedImageView) findViewById(R.id.riv_activity_man_detail_photo);
        mNickname = (TextView) findViewById(R.id.tv_activity_man_detail_nickname);
        mLevel = (ImageView) findViewById(R.id.iv_activity_man_detail_level);
        mJob_title = (TextView) findViewById(R.id.tv_activity_man_detail_job_title);
        mPrice = (TextView) findViewById(R.id.tv_activity_man_detail_price);
        mBewrite = (TextView) findViewById(R.id.tv_activity_man_detail_bewrite);
        mStart_price = (LinearLayout) findViewById(R.id.ll_activity_man_detail_start_price);
        mStudio = (TextView) findViewById(R.id.tv_activity_man_detail_studio);
        mStudio.setOnClickListener(this);
        mWorks = (LinearLayout) findViewById(R.id.ll_activity_man_detail_works);
        mEvaluate = (TextView) findViewById(R.id.tv_activity_man_detail_evaluate);
        mEvaluate.setOnClickListener(this);
        mEvaluate_list = (LinearLayout) findViewById(R.id.ll_activity_man_detail_evaluate);
        mIntroduce = (LinearLayout) findViewById(R.id.ll_activity_man_detail_introduce);
        mAppoint = (TextView) findViewById(R.id.tv_activity_man_detail_appoint);
        mAppoint.setOnClickListener(this);
        // Without the extra the default is false, so the appoint button stays visible unless a
        // caller sets not_appoint to true.
        if (getIntent().getBooleanExtra("not_appoint", false)) {
            mAppoint.setVisibility(View.GONE);
        }
    }

    private void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("c_id", c_id);
        params.put("lng", SharedPreferenceUtils.getString("locaton_lng", ""));
        params.put("lat", SharedPreferenceUtils.getString("locaton_lat", ""));
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        VolleyRequest.stringRequestPost(getApplicationContext(), "https://www.app.example/api_v1/Craftsman/detail", "", params,
                new VolleyInterface(getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        mManDetail = JsonUtils.parseJsonToBean(result, ManDetailBean.class);
                        // The screen is filled only when status is exactly "1" and data is
                        // present. Another status shows the server's msg, and a response that does
                        // not parse to a bean does nothing at all.
                        if (mManDetail != null && TextUtils.equals("1", mManDetail.status) && mManDetail.data != null) {
                            showDetail(mManDetail.data);
                        } else if (mManDetail != null) {
                            MToast.show(mManDetail.msg);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // The load is not retried; the screen keeps its empty layout and every tap
                        // but back stays ignored.
                        MToast.show("加载失败");
                    }
                });
    }

    private void showDetail(ManDetailBean.DataBean data) {
        // The pager is only made visible when there is at least one image; otherwise it keeps the
        // visibility set in the layout.
        if (data.images != null && data.images.size() > 0) {
            mImages.setVisibility(View.VISIBLE);
            mImages.setAdapter(new StudioDetailActivity.ImagePagerAdapter(data.images));
        }
        ImageLoader.getInstance().displayImage(data.photo, mPhoto, ImageLoaderOptions.default_options);
        mNickname.setText(data.nickname);
        ImageLevel.setImageLevel(mLevel, data.level);
        mJob_title.setText(data.job_title);
        mPrice.setText(data.tonsure_price);
        mBewrite.setText(data.bewrite);
        // The collection flag is read as an integer, and its parity picks the icon: even shows
        // collect1 and odd shows collect2. For example "1" gives 1 % 2 = 1, so collect2 appears,
        // which is the same icon collect() sets when the server returns a non-zero collection_id.
        mCollect.setImageResource(Tools.toInt(data.is_collection) % 2 == 0 ? R.drawable.studio_list_collect1 : R.drawable.studio_list_collect2);
        // Each list container is emptied before it is refilled, so rows from an earlier fill never
        // stack up. Null lists simply leave the section empty.
        mStart_price.removeAllViews();
        if (data.start_price != null) {
            for (ManDetailBean.DataBean.StartPrice price : data.start_price) {
                StudioDetailActivity.addText(mStart_price, price.name + "  " + price.price);
            }
        }
        if (data.studio != null) {
            // The studio text is the name on one line, then district and address joined with no
            // separator.
            mStudio.setText(data.studio.name + "\n" + data.studio.district + data.studio.address);
        }
        mWorks.removeAllViews();
        if (data.history_works != null) {
            // Each work thumbnail is a square whose side is 180 units scaled by the width rate.
            // The left and bottom padding sit inside that square, so with a rate of 1 the picture
            // area is 156 by 156 px and the tiles are spaced apart.
            int size = (int) (180 * UnicornApplication.WIDTH_RATE);
            for (ManDetailBean.DataBean.HistoryWorksBean work : data.history_works) {
                ImageView iv = new ImageView(this);
                iv.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setPadding((int) (24 * UnicornApplication.WIDTH_RATE), 0, 0, (int) (24 * UnicornApplication.HEIGHT_RATE));
                ImageLoader.getInstance().displayImage(work.cover, iv, ImageLoaderOptions.small_options);
                mWorks.addView(iv);
            }
        }
        // The count comes from total_evaluate, not from the size of the evaluate list, so it can
        // be larger than the number of rows shown below it.
        mEvaluate.setText("评价(" + data.total_evaluate + ")");
        mEvaluate_list.removeAllViews();
        if (data.evaluate != null) {
            for (ManDetailBean.DataBean.EvaluateBean evaluate : data.evaluate) {
                StudioDetailActivity.addText(mEvaluate_list, evaluate.nickname + "：" + evaluate.evaluate);
            }
        }
        mIntroduce.removeAllViews();
        if (data.introduce != null) {
            for (ManDetailBean.DataBean.IntroduceBean introduce : data.introduce) {
                StudioDetailActivity.addText(mIntroduce, introduce.title + "\n" + introduce.content);
            }
        }
        // When good is not "1" the button is only greyed. It stays clickable, and onClick then
        // shows good_info instead of booking.
        if (!TextUtils.equals("1", data.good)) {
            mAppoint.setBackgroundColor(0xffcccccc);
        }
    }

    @Override
    public void onClick(View v) {
        // Back is handled before the guard below, so it works even while the detail is still
        // loading.
        if (v.getId() == R.id.iv_activity_man_detail_back) {
            finish();
            return;
        }
        // A tap is also dropped whenever Tools.notClick() returns true.
        if (Tools.notClick() || mManDetail == null || mManDetail.data == null) {
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_activity_man_detail_collect:
                collect();
                break;
            case R.id.tv_activity_man_detail_studio:
                if (mManDetail.data.studio != null) {
                    intent = new Intent(this, StudioDetailActivity.class);
                    intent.putExtra("s_id", mManDetail.data.studio.s_id);
                    startActivity(intent);
                }
                break;
            case R.id.tv_activity_man_detail_works:
                intent = new Intent(this, HistoryWorkActivity.class);
                // HistoryWorkActivity receives C_ID as an int, while EvaluateActivity below
                // receives it as the original String. Each receiver must read the extra with the
                // matching getter, or it gets its default.
                intent.putExtra("C_ID", Tools.toInt(c_id));
                startActivity(intent);
                break;
            case R.id.tv_activity_man_detail_evaluate:
                intent = new Intent(this, EvaluateActivity.class);
                intent.putExtra("C_ID", c_id);
                startActivity(intent);
                break;
            case R.id.tv_activity_man_detail_appoint:
                // The same good flag that greyed the button in showDetail decides here whether
                // booking is allowed.
                if (TextUtils.equals("1", mManDetail.data.good)) {
                    appoint();
                } else {
                    MToast.show(mManDetail.data.good_info);
                }
                break;
            default:
                break;
        }
    }

    private void appoint() {
        Map<String, String> map = new HashMap<>();
        map.put("c_id", c_id);
        map.put("lng", SharedPreferenceUtils.getString("locaton_lng", ""));
        map.put("lat", SharedPreferenceUtils.getString("locaton_lat", ""));
        // Only c_id and location are sent, without the tokens. The success callback does not parse
        // or check the response and forwards the JSON text unchanged for ManAppointActivity to
        // interpret.
        VolleySingleton.post("http://www.app.example/api_v1/Bespeak/craftsman", map, new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String json) {
                Intent intent = new Intent(ManDetailActivity.this, ManAppointActivity.class);
                intent.putExtra("json", json);
                intent.putExtra("ot_id", ot_id);
                startActivity(intent);
            }
        }, new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String json) {
                MToast.show("网络异常，请稍后重试");
            }
        }, "manapponint");
    }

    private void collect() {
        // A user who is not logged in is sent to the login screen and no request is made, so the
        // icon does not change.
        if (!SharedPreferenceUtils.getBoolean("is_login", false)) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        String oauth_token = SharedPreferenceUtils.getString("oauth_token", "");
        String oauth_token_secret = SharedPreferenceUtils.getString("oauth_token_secret", "");
        // Type 3 and c_id go into the query with the tokens, concatenated as they are.
        VolleySingleton.requestGet("https://www.app.example/api_v1/Public/collect?obj_id=" + c_id + "&type=3"
                + "&oauth_token=" + oauth_token + "&oauth_token_secret=" + oauth_token_secret, new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String json) {
                ProjectCollectionBean bean = JsonUtils.parseJsonToBean(json, ProjectCollectionBean.class);
                if (bean != null && bean.data != null) {
                    // The server's reply decides the new state: a collection_id of 0 means the
                    // item is no longer collected. A reply that does not parse leaves the icon
                    // unchanged and shows no message.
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
