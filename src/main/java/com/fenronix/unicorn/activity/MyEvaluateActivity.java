/*
 * Shows one order's saved evaluation, read-only: initView finds the views and scales them by the
 * screen ratios in UnicornApplication, and initData posts the order id and stored tokens to the
 * evaluation endpoint. When the response parses, the studio, the craftsman, the star ratings, the
 * text, the photo thumbnails and any reply are filled in. The parsed result is kept in
 * mOrderEvaluateResult, which onClick reads to open studio or craftsman details. Both the back
 * icon and the hardware back key set RESULT_OK for the caller.
 */
package com.fenronix.unicorn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.OrderEvaluateResult;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.RoundedImageView;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;
import com.fenronix.unicorn.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyEvaluateActivity extends SwipeBackActivity implements OnClickListener {

    private ImageView mIv_back;
    private RoundedImageView mStudio_icon;
    private TextView mStudio_name;
    private RatingBar mStudio_environment;
    private RatingBar mStudio_service;
    private RoundedImageView mCraftman_photo;
    private TextView mCraftman_name;
    private RatingBar mCraftman_profession;
    private RatingBar mCraftman_satisfaction;
    private TextView mEvaluate_created;
    private TextView mEvaluate_content;
    private LinearLayout mImages;
    private RelativeLayout mReply;
    private TextView mReply_created;
    private TextView mReply_content;
    /**
     * Parsed response; null until the request succeeds and parses. The studio and craftsman images
     * get their click listeners only after it is set, so onClick can read it for those two ids.
     */
    private OrderEvaluateResult mOrderEvaluateResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_evaluate);

        // initView must run first: initData uses mIv_back, mImages and the other fields it
        // assigns.
        initView();
        initData();
    }

    private void initView() {
        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_activity_my_evaluate_title);
        LayoutParams rl_title_params = (LayoutParams) rl_title.getLayoutParams();
        // Sizes are design pixel values scaled by the global ratios and truncated by the int cast;
        // with HEIGHT_RATE 1.5 the 88 px bar becomes 132 px.
        rl_title_params.height = (int) (88 * UnicornApplication.HEIGHT_RATE);
        rl_title.setLayoutParams(rl_title_params);

        mIv_back = (ImageView) findViewById(R.id.iv_activity_my_evaluate_back);
        RelativeLayout.LayoutParams ib_back_params = (LayoutParams) mIv_back.getLayoutParams();
        ib_back_params.width = (int) (98 * UnicornApplication.WIDTH_RATE);
        mIv_back.setLayoutParams(ib_back_params);
        mIv_back.setPadding((int) (28 * UnicornApplication.WIDTH_RATE), (int) (22 * UnicornApplication.HEIGHT_RATE),
                0, (int) (22 * UnicornApplication.HEIGHT_RATE));

        TextView tv_title = (TextView) findViewById(R.id.tv_activity_my_evaluate_title);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * UnicornApplication.FONT_SIZE_RATE);

        mStudio_icon = (RoundedImageView) findViewById(R.id.riv_activity_my_evaluate_studio_icon);
        LayoutParams studio_icon_params = (LayoutParams) mStudio_icon.getLayoutParams();
        // Width and height both use FONT_SIZE_RATE, so the icon stays square whatever the screen's
        // aspect.
        studio_icon_params.width = (int) (148 * UnicornApplication.FONT_SIZE_RATE);
        studio_icon_params.height = (int) (148 * UnicornApplication.FONT_SIZE_RATE);
        studio_icon_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
        mStudio_icon.setLayoutParams(studio_icon_params);

        mStudio_name = (TextView) findViewById(R.id.tv_activity_my_evaluate_studio_name);
        mStudio_environment = (RatingBar) findViewById(R.id.rb_activity_my_evaluate_studio_environment_stars);
        mStudio_service = (RatingBar) findViewById(R.id.rb_activity_my_evaluate_studio_service_stars);
        mCraftman_photo = (RoundedImageView) findViewById(R.id.riv_activity_my_evaluate_craftman_photo);
        LayoutParams craftman_photo_params = (LayoutParams) mCraftman_photo.getLayoutParams();
        craftman_photo_params.width = (int) (148 * UnicornApplication.FONT_SIZE_RATE);
        craftman_photo_params.height = (int) (148 * UnicornApplication.FONT_SIZE_RATE);
        craftman_photo_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
        mCraftman_photo.setLayoutParams(craftman_photo_params);
        mCraftman_name = (TextView) findViewById(R.id.tv_activity_my_evaluate_craftman_name);
        mCraftman_profession = (RatingBar) findViewById(R.id.rb_activity_my_evaluate_craftman_profession_stars);
        mCraftman_satisfaction = (RatingBar) findViewById(R.id.rb_activity_my_evaluate_craftman_satisfaction_stars);
        mEvaluate_created = (TextView) findViewById(R.id.tv_activity_my_evaluate_created);
        mEvaluate_content = (TextView) findViewById(R.id.tv_activity_my_evaluate_content);
        mImages = (LinearLayout) findViewById(R.id.ll_activity_my_evaluate_images);

        mReply = (RelativeLayout) findViewById(R.id.rl_activity_my_evaluate_reply);
        mReply_created = (TextView) findViewById(R.id.tv_activity_my_evaluate_reply_created);
        mReply_content = (TextView) findViewById(R.id.tv_activity_my_evaluate_reply_content);
    }

    private void initData() {
        mIv_back.setOnClickListener(this);

        mImages.setOnClickListener(this);

        Map<String, String> params = new HashMap<String, String>();
        // The caller must put "order_id" in the launching intent; the two tokens fall back to ""
        // when none are stored.
        params.put("order_id", getIntent().getStringExtra("order_id"));
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        VolleyRequest.stringRequestPost(getApplicationContext(), "https://www.beauty-api.example/api_v1/Order/see_evaluate", "", params,
                new VolleyInterface(getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {

                    @Override
                    public void onMySuccess(String result) {
                        // A null parse result skips the whole block, leaving every view as laid
                        // out.
                        mOrderEvaluateResult = JsonUtils.parseJsonToBean(result, OrderEvaluateResult.class);
                        if (mOrderEvaluateResult != null) {
                            // Volley treats resource id 0 as none, so no placeholder or error
                            // image is set; the view keeps its current drawable until the bitmap
                            // arrives.
                            ImageListener studioImageListener = ImageLoader.getImageListener(mStudio_icon, 0, 0);
                            // The 148 by 148 bounds cap the decoded bitmap size, matching the 148
                            // design size of the icon.
                            VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader()
                                    .get(mOrderEvaluateResult.data.studio.cover, studioImageListener, 148, 148);
                            // Registered here rather than in initData so a tap can't reach onClick
                            // before mOrderEvaluateResult exists.
                            mStudio_icon.setOnClickListener(MyEvaluateActivity.this);

                            mStudio_name.setText(mOrderEvaluateResult.data.studio.name);
                            // trim() runs before the emptiness test, so a value of only spaces
                            // also gives 0 stars; other values go through Tools.toInt, so "4"
                            // gives 4 stars.
                            if (TextUtils.isEmpty(mOrderEvaluateResult.data.environment.trim())) {
                                mStudio_environment.setRating(0.0f);
                            } else {
                                mStudio_environment.setRating(Tools
                                        .toInt(mOrderEvaluateResult.data.environment.trim()));
                            }

                            if (TextUtils.isEmpty(mOrderEvaluateResult.data.service.trim())) {
                                mStudio_service.setRating(0.0f);
                            } else {
                                mStudio_service.setRating(Tools.toInt(mOrderEvaluateResult.data.service.trim()));
                            }

                            // Same loading rules as the studio icon: no placeholder, bitmap
                            // bounded to 148 by 148.
                            ImageListener craftmanImageListener = ImageLoader.getImageListener(mCraftman_photo, 0, 0);
                            VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader()
                                    .get(mOrderEvaluateResult.data.craftsman.photo, craftmanImageListener, 148, 148);
                            mCraftman_photo.setOnClickListener(MyEvaluateActivity.this);

                            mCraftman_name.setText(mOrderEvaluateResult.data.craftsman.nickname);

                            // The specialty and satisfaction scores follow the same
                            // blank-means-zero rule as the studio scores above.
                            if (TextUtils.isEmpty(mOrderEvaluateResult.data.specialty.trim())) {
                                mCraftman_profession.setRating(0.0f);
                            } else {
                                mCraftman_profession.setRating(Tools
                                        .toInt(mOrderEvaluateResult.data.specialty.trim()));
                            }

                            if (TextUtils.isEmpty(mOrderEvaluateResult.data.satisfaction.trim())) {
                                mCraftman_satisfaction.setRating(0.0f);
                            } else {
                                mCraftman_satisfaction.setRating(Tools.toInt(mOrderEvaluateResult.data.satisfaction
                                        .trim()));
                            }

                            mEvaluate_created.setText(mOrderEvaluateResult.data.created);
                            mEvaluate_content.setText(mOrderEvaluateResult.data.evaluate);

                            // With an empty image list the thumbnail row keeps its layout
                            // visibility and gets no children.
                            if (mOrderEvaluateResult.data.image.size() != 0) {
                                // 显示图片
                                mImages.setVisibility(View.VISIBLE);
                                for (int i = 0; i < mOrderEvaluateResult.data.image.size(); i++) {
                                    // A final copy of the index is needed because the anonymous
                                    // listener below captures it; each thumbnail remembers its own
                                    // position.
                                    final int temp = i;
                                    // Each thumbnail is inflated from its own item layout with no
                                    // parent, then appended to mImages in list order.
                                    View layout = View.inflate(mContext, R.layout.item_order_evaluate_image, null);
                                    RoundedImageView iamge = (RoundedImageView) layout
                                            .findViewById(R.id.riv_item_order_evaluate_image);
                                    LayoutParams image_params = (LayoutParams) iamge.getLayoutParams();
                                    // Thumbnails are scaled to 114 design pixels; unlike the icons
                                    // their bitmaps are loaded without size bounds.
                                    image_params.width = (int) (114 * UnicornApplication.FONT_SIZE_RATE);
                                    image_params.height = (int) (114 * UnicornApplication.FONT_SIZE_RATE);
                                    iamge.setLayoutParams(image_params);
                                    ImageListener imageListener = ImageLoader.getImageListener(iamge, 0, 0);
                                    VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader()
                                            .get(mOrderEvaluateResult.data.image.get(i), imageListener);

                                    layout.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The photo viewer gets the full image list plus the
                                            // tapped index, so with three images a tap on the
                                            // second opens at position 1.
                                            Intent intent = new Intent(MyEvaluateActivity.this, PhotoActivity.class);
                                            // The cast expects the parsed list to be an ArrayList
                                            // instance.
                                            intent.putStringArrayListExtra("PHOTO",
                                                    (ArrayList<String>) mOrderEvaluateResult.data.image);
                                            intent.putExtra("position", temp);
                                            startActivity(intent);
                                        }
                                    });
                                    mImages.addView(layout);
                                }
                            }

                            // The reply block is shown only when both its date and its text are
                            // non-empty; otherwise it stays at its layout visibility.
                            if (!TextUtils.isEmpty(mOrderEvaluateResult.data.reply.created)
                                    && !TextUtils.isEmpty(mOrderEvaluateResult.data.reply.evaluate)) {
                                // 有回复
                                mReply_created.setText(mOrderEvaluateResult.data.reply.created);
                                mReply_content.setText(mOrderEvaluateResult.data.reply.evaluate);

                                mReply.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // On a network or server error only a toast is shown; all views stay
                        // unfilled and mOrderEvaluateResult stays null.
                        MToast.show("加载失败");
                    }

                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down event is handled; auto-repeats from a held key are skipped, so
        // the result is set once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_OK);
        }
        // The event still goes to the superclass, which handles the back press itself.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_activity_my_evaluate_back:
                // Same result as the hardware back key, so the caller sees RESULT_OK by either
                // path.
                setResult(RESULT_OK);
                finish();
                break;

            case R.id.riv_activity_my_evaluate_studio_icon:
                intent = new Intent(this, StudioDetailActivity.class);
                // The studio id from the response is passed as "s_id" to the detail screen.
                intent.putExtra("s_id", mOrderEvaluateResult.data.studio.s_id);
                startActivity(intent);
                break;

            case R.id.riv_activity_my_evaluate_craftman_photo:
                intent = new Intent(this, ManDetailActivity.class);
                // The craftsman id from the response is passed as "c_id" to the detail screen.
                intent.putExtra("c_id", mOrderEvaluateResult.data.craftsman.c_id);
                startActivity(intent);
                break;
        }
    }

}
