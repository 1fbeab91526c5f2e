/*
 * Builds a job application form screen, checks the name and phone number, and posts them with the
 * selected gender, experience level and free-text description to a remote endpoint. onCreate first
 * runs initView, which looks up each widget and resizes it by multiplying fixed design values by
 * the scale factors in UnicornApplication. It then runs initData, which reads the title and id
 * extras and attaches the listeners. The radio group listeners store the user's choices in mSex
 * and mJobs as numeric strings, and confirmSubmit reads those fields together with the text boxes
 * when the confirm button is pressed. On a successful response the server's message is shown and
 * the screen closes.
 */
package com.fenronix.unicorn.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.ApplyJob;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.NetworkUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles clicks for both the back icon and the confirm button through the single onClick method,
 * switching on the view id.
 */
public class ApplyJobActivity extends SwipeBackActivity implements View.OnClickListener {

    private ImageView mIv_back; // 返回
    private TextView mTv_title; // 标题
    private EditText mEt_name; // 姓名
    private RadioGroup mRg_gender; // 性别
    private EditText mEt_phone; // 电话
    private RadioGroup mRg_experience; // 工作经验
    private EditText mEt_describe; // 个人描述
    private Button mBt_confirm; // 确定

    /**
     * Taken from the "id" intent extra and sent unchanged as the "id" parameter; it is null when
     * the launching intent has no such extra.
     */
    private String mId; // 传入的id
    /**
     * Sent as "sex": "1" for the man button, "2" for the woman button. The group listener only
     * fires when the checked button changes, so this default is what gets sent if the user never
     * touches the group.
     */
    private String mSex = "1"; // 性别
    /**
     * Sent as "jobs": "1" through "4" map to the one-year, two-year, three-year and
     * more-than-three-year buttons. Like mSex, it keeps this default until a change event arrives.
     */
    private String mJobs = "1"; // 工作经验

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_job);
        // initView must run before initData, because initData calls methods on mTv_title,
        // mIv_back, the radio groups, mEt_describe and mBt_confirm, which stay null until initView
        // assigns them.
        initView();
        initData();
    }

    // 初始化视图
    private void initView() {

        // Every size in this method is a fixed design value multiplied by a scale factor from
        // UnicornApplication. HEIGHT_RATE scales heights and vertical padding, WIDTH_RATE scales
        // widths and horizontal margins, and FONT_SIZE_RATE scales text and radio icon sizes. The
        // cast to RelativeLayout.LayoutParams only works while the view's parent in the layout is
        // a RelativeLayout.
        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_activity_apply_job_title); // 标题布局
        LayoutParams rl_title_params = (LayoutParams) rl_title.getLayoutParams();
        // For example, with HEIGHT_RATE = 1.5 the title bar height becomes (int) (88 * 1.5) = 132
        // px. The int cast drops any fraction, so 1.25 gives 110 rather than 110.0.
        rl_title_params.height = (int) (88 * UnicornApplication.HEIGHT_RATE);
        // Setting the params back on the view makes it lay itself out again with the changed size;
        // editing the object alone may not take effect.
        rl_title.setLayoutParams(rl_title_params);

        mIv_back = (ImageView) findViewById(R.id.iv_activity_apply_job_back); // 返回
        LayoutParams ib_back_params = (LayoutParams) mIv_back.getLayoutParams();
        ib_back_params.width = (int) (98 * UnicornApplication.WIDTH_RATE);
        mIv_back.setLayoutParams(ib_back_params);
        // The back icon gets left, top and bottom padding inside its scaled width, with none on
        // the right.
        mIv_back.setPadding((int) (28 * UnicornApplication.WIDTH_RATE), (int) (22 * UnicornApplication.HEIGHT_RATE), 0, (int) (22 * UnicornApplication.HEIGHT_RATE));

        mTv_title = (TextView) findViewById(R.id.tv_activity_apply_job_title); // 标题
        // COMPLEX_UNIT_PX is needed because the size has already been scaled by FONT_SIZE_RATE.
        // The one-argument setTextSize treats its value as sp, which would apply display scaling a
        // second time.
        mTv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * UnicornApplication.FONT_SIZE_RATE);

        RelativeLayout rl_name = (RelativeLayout) findViewById(R.id.rl_activity_apply_job_name); // 姓名布局
        LayoutParams rl_name_params = (LayoutParams) rl_name.getLayoutParams();
        rl_name_params.height = (int) (130 * UnicornApplication.HEIGHT_RATE);
        rl_name.setLayoutParams(rl_name_params);

        TextView tv_name = (TextView) findViewById(R.id.tv_activity_apply_job_name); // 姓名标签
        LayoutParams tv_name_params = (LayoutParams) tv_name.getLayoutParams();
        // Each row's label gets a 28-unit left margin. The matching input or radio group gets 188
        // units, so every row's controls line up in one column.
        tv_name_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
        tv_name.setLayoutParams(tv_name_params);
        tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

        mEt_name = (EditText) findViewById(R.id.et_activity_apply_job_name); // 姓名输入框
        LayoutParams et_name_params = (LayoutParams) mEt_name.getLayoutParams();
        et_name_params.setMargins((int) (188 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
        mEt_name.setLayoutParams(et_name_params);
        mEt_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

        RelativeLayout rl_gender = (RelativeLayout) findViewById(R.id.rl_activity_apply_job_gender); // 性别布局
        LayoutParams rl_gender_params = (LayoutParams) rl_gender.getLayoutParams();
        rl_gender_params.height = (int) (130 * UnicornApplication.HEIGHT_RATE);
        rl_gender.setLayoutParams(rl_gender_params);

        TextView tv_gender = (TextView) findViewById(R.id.tv_activity_apply_job_gender); // 性别标签
        LayoutParams tv_gender_params = (LayoutParams) tv_gender.getLayoutParams();
        tv_gender_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
        tv_gender.setLayoutParams(tv_gender_params);
        tv_gender.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

        mRg_gender = (RadioGroup) findViewById(R.id.rg_activity_apply_job_gender); // 性别选项
        LayoutParams rg_gender_params = (LayoutParams) mRg_gender.getLayoutParams();
        rg_gender_params.setMargins((int) (188 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
        mRg_gender.setLayoutParams(rg_gender_params);

        RadioButton rb_man = (RadioButton) findViewById(R.id.rb_activity_apply_job_man); // 男
        // Each radio button loads its own Drawable instance, so the bounds set on it affect only
        // that button.
        Drawable rb_man_btn = getResources().getDrawable(R.drawable.selector_single_choice);
        // setCompoundDrawables draws the drawable at its current bounds, so the bounds must be set
        // first. The 26 by 26 icon is scaled by FONT_SIZE_RATE so it grows with the text beside
        // it.
        rb_man_btn.setBounds(0, 0, (int) (26 * UnicornApplication.FONT_SIZE_RATE), (int) (26 * UnicornApplication.FONT_SIZE_RATE));
        rb_man.setCompoundDrawables(rb_man_btn, null, null, null);
        rb_man.setCompoundDrawablePadding((int) (12 * UnicornApplication.FONT_SIZE_RATE));
        rb_man.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

        RadioButton rb_woman = (RadioButton) findViewById(R.id.rb_activity_apply_job_woman); // 女
        // Children of a RadioGroup carry RadioGroup.LayoutParams, not RelativeLayout ones, so this
        // cast differs from the others.
        RadioGroup.LayoutParams rb_woman_params = (RadioGroup.LayoutParams) rb_woman.getLayoutParams();
        // The woman button gets a 130-unit left margin to separate it from the man button. The
        // first button in each group gets no margin because it sits at the group's own left edge.
        rb_woman_params.setMargins((int) (130 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
        rb_woman.setLayoutParams(rb_woman_params);
        Drawable rb_woman_btn = getResources().getDrawable(R.drawable.selector_single_choice);
        rb_woman_btn.setBounds(0, 0, (int) (26 * UnicornApplication.FONT_SIZE_RATE), (int) (26 * UnicornApplication.FONT_SIZE_RATE));
        rb_woman.setCompoundDrawables(rb_woman_btn, null, null, null);
        rb_woman.setCompoundDrawablePadding((int) (12 * UnicornApplication.FONT_SIZE_RATE));
        rb_woman.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

        RelativeLayout rl_phone = (RelativeLayout) findViewById(R.id.rl_activity_apply_job_phone); // 电话布局
        LayoutParams rl_phone_params = (LayoutParams) rl_phone.getLayoutParams();
        rl_phone_params.height = (int) (130 * UnicornApplication.HEIGHT_RATE);
        rl_phone.setLayoutParams(rl_phone_params);

        TextView tv_phone = (TextView) findViewById(R.id.tv_activity_apply_job_phone); // 电话标签
        LayoutParams tv_phone_params = (LayoutParams) tv_phone.getLayoutParams();
        tv_phone_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
        tv_phone.setLayoutParams(tv_phone_params);
        tv_phone.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

        mEt_phone = (EditText) findViewById(R.id.et_activity_apply_job_phone); // 电话输入框
        LayoutParams et_phone_params = (LayoutParams) mEt_phone.getLayoutParams();
        et_phone_params.setMargins((int) (188 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
        mEt_phone.setLayoutParams(et_phone_params);
        mEt_phone.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

        RelativeLayout rl_experience = (RelativeLayout) findViewById(R.id.rl_activity_apply_job_experience); // 工作经验布局
        LayoutParams rl_experience_params = (LayoutParams) rl_experience.getLayoutParams();
        rl_experience_params.height = (int) (130 * UnicornApplication.HEIGHT_RATE);
        rl_experience.setLayoutParams(rl_experience_params);

        TextView tv_experience = (TextView) findViewById(R.id.tv_activity_apply_job_experience); // 工作经验标签
        LayoutParams tv_experience_params = (LayoutParams) tv_experience.getLayoutParams();
        tv_experience_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
        tv_experience.setLayoutParams(tv_experience_params);
        tv_experience.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

        mRg_experience = (RadioGroup) findViewById(R.id.rg_activity_apply_job_experience); // 工作经验选项
        LayoutParams rg_experience_params = (LayoutParams) mRg_experience.getLayoutParams();
        rg_experience_params.setMargins((int) (188 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
        mRg_experience.setLayoutParams(rg_experience_params);

        RadioButton rb_one_year = (RadioButton) findViewById(R.id.rb_activity_apply_job_one_year); // 一年
        Drawable rb_one_year_btn = getResources().getDrawable(R.drawable.selector_single_choice);
        rb_one_year_btn.setBounds(0, 0, (int) (26 * UnicornApplication.FONT_SIZE_RATE), (int) (26 * UnicornApplication.FONT_SIZE_RATE));
        rb_one_year.setCompoundDrawables(rb_one_year_btn, null, null, null);
        rb_one_year.setCompoundDrawablePadding((int) (12 * UnicornApplication.FONT_SIZE_RATE));
        rb_one_year.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

        RadioButton rb_two_year = (RadioButton) findViewById(R.id.rb_activity_apply_job_two_year); // 两年
        RadioGroup.LayoutParams rb_two_year_params = (RadioGroup.LayoutParams) rb_two_year.getLayoutParams();
        // The experience buttons use a smaller 50-unit gap than the gender pair because four
        // options share the row.
        rb_two_year_params.setMargins((int) (50 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
        rb_two_year.setLayoutParams(rb_two_year_params);
        Drawable rb_two_year_btn = getResources().getDrawable(R.drawable.selector_single_choice);
        rb_two_year_btn.setBounds(0, 0, (int) (26 * UnicornApplication.FONT_SIZE_RATE), (int) (26 * UnicornApplication.FONT_SIZE_RATE));
        rb_two_year.setCompoundDrawables(rb_two_year_btn, null, null, null);
        rb_two_year.setCompoundDrawablePadding((int) (12 * UnicornApplication.FONT_SIZE_RATE));
        rb_two_year.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

        RadioButton rb_three_year = (RadioButton) findViewById(R.id.rb_activity_apply_job_three_year); // 三年
        RadioGroup.LayoutParams rb_three_year_params = (RadioGroup.LayoutParams) rb_three_year.getLayoutParams();
        rb_three_year_params.setMargins((int) (50 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
        rb_three_year.setLayoutParams(rb_three_year_params);
        Drawable rb_three_year_btn = getResources().getDrawable(R.drawable.selector_single_choice);
        rb_three_year_btn.setBounds(0, 0, (int) (26 * UnicornApplication.FONT_SIZE_RATE), (int) (26 * UnicornApplication.FONT_SIZE_RATE));
        rb_three_year.setCompoundDrawables(rb_three_year_btn, null, null, null);
        rb_three_year.setCompoundDrawablePadding((int) (12 * UnicornApplication.FONT_SIZE_RATE));
        rb_three_year.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

        RadioButton rb_more_year = (RadioButton) findViewById(R.id.rb_activity_apply_job_more_year); // 三年以上
        RadioGroup.LayoutParams rb_more_year_params = (RadioGroup.LayoutParams) rb_more_year.getLayoutParams();
        rb_more_year_params.setMargins((int) (50 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
        rb_more_year.setLayoutParams(rb_more_year_params);
        Drawable rb_more_year_btn = getResources().getDrawable(R.drawable.selector_single_choice);
        rb_more_year_btn.setBounds(0, 0, (int) (26 * UnicornApplication.FONT_SIZE_RATE), (int) (26 * UnicornApplication.FONT_SIZE_RATE));
        rb_more_year.setCompoundDrawables(rb_more_year_btn, null, null, null);
        rb_more_year.setCompoundDrawablePadding((int) (12 * UnicornApplication.FONT_SIZE_RATE));
        rb_more_year.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

        mEt_describe = (EditText) findViewById(R.id.et_activity_apply_job_describe); // 个人描述输入框
        LayoutParams et_describe_params = (LayoutParams) mEt_describe.getLayoutParams();
        // The description box has no label row. It spans the width between 28-unit side margins,
        // sits 50 units below the row above, and is 360 units tall.
        et_describe_params.height = (int) (360 * UnicornApplication.HEIGHT_RATE);
        et_describe_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), (int) (50 * UnicornApplication.HEIGHT_RATE),
                (int) (28 * UnicornApplication.WIDTH_RATE), 0);
        mEt_describe.setLayoutParams(et_describe_params);
        mEt_describe.setPadding((int) (24 * UnicornApplication.WIDTH_RATE), (int) (24 * UnicornApplication.HEIGHT_RATE),
                (int) (24 * UnicornApplication.WIDTH_RATE), (int) (24 * UnicornApplication.HEIGHT_RATE));
        mEt_describe.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * UnicornApplication.FONT_SIZE_RATE);

        mBt_confirm = (Button) findViewById(R.id.bt_activity_apply_job_confirm); // 确定按钮
        LayoutParams bt_confirm_params = (LayoutParams) mBt_confirm.getLayoutParams();
        // The confirm button gets a fixed scaled width and height and a 40-unit bottom margin. Its
        // horizontal position is left to the layout file.
        bt_confirm_params.width = (int) (366 * UnicornApplication.WIDTH_RATE);
        bt_confirm_params.height = (int) (80 * UnicornApplication.HEIGHT_RATE);
        bt_confirm_params.setMargins(0, 0, 0, (int) (40 * UnicornApplication.HEIGHT_RATE));
        mBt_confirm.setLayoutParams(bt_confirm_params);
        mBt_confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38 * UnicornApplication.FONT_SIZE_RATE);

    }

    // 初始化数据
    private void initData() {
        // 设置标题
        mTv_title.setText(getIntent().getStringExtra("title"));
        // 获取传入的id
        mId = getIntent().getStringExtra("id");
        // 返回点击事件
        mIv_back.setOnClickListener(this);
        // 性别选项改变事件
        mRg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids not listed here leave mSex unchanged. That includes -1, which RadioGroup
                // passes when its selection is cleared.
                switch (checkedId) {
                    case R.id.rb_activity_apply_job_man: // 男
                        mSex = "1";
                        break;
                    case R.id.rb_activity_apply_job_woman: // 女
                        mSex = "2";
                        break;
                }
            }
        });
        // 工作经验选项改变事件
        mRg_experience.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case writes the string code sent to the server as "jobs"; any other id
                // leaves mJobs as it was.
                switch (checkedId) {
                    case R.id.rb_activity_apply_job_one_year: // 一年
                        mJobs = "1";
                        break;
                    case R.id.rb_activity_apply_job_two_year: // 两年
                        mJobs = "2";
                        break;
                    case R.id.rb_activity_apply_job_three_year: // 三年
                        mJobs = "3";
                        break;
                    case R.id.rb_activity_apply_job_more_year: // 三年以上
                        mJobs = "4";
                        break;
                }
            }
        });
        // 个人描述内容改变事件
        mEt_describe.addTextChangedListener(new TextWatcher() {
            // onTextChanged and beforeTextChanged are required by TextWatcher and intentionally do
            // nothing; only afterTextChanged reacts.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 达到140个字时提示
                if (s.toString().length() >= 140) {
                    // Shown after every edit that leaves 140 or more characters, so typing past
                    // the limit repeats the message. This watcher does not remove characters
                    // itself.
                    MToast.show("最多输入140个字");
                }
            }
        });
        // 确定点击事件
        mBt_confirm.setOnClickListener(this);
    }

    // 视图点击事件
    @Override
    public void onClick(View v) {
        // A single listener serves both clickable views, so an id that matches neither case is
        // ignored.
        switch (v.getId()) {
            case R.id.iv_activity_apply_job_back: // 返回
                finish();
                break;
            case R.id.bt_activity_apply_job_confirm: // 确定
                // confirmSubmit runs only when Tools.notClick() returns false; otherwise the press
                // is ignored.
                if (!Tools.notClick()) {
                    confirmSubmit();
                }
                break;
        }
    }

    // 确定提交方法
    private void confirmSubmit() {
        // 判断输入的内容是否符合要求
        if (TextUtils.isEmpty(mEt_name.getText().toString())) {
            // Checks run in order and stop at the first failure. An empty name is reported before
            // the phone is checked, and neither field is trimmed, so input made only of spaces
            // passes.
            MToast.show("请输入姓名");
        } else if (TextUtils.isEmpty(mEt_phone.getText().toString())) {
            MToast.show("请输入手机号");
        } else if (NetworkUtils.isNetworkAvailable()) {
            // This branch runs only when NetworkUtils reports a connection; when it does not, the
            // method ends without a message or request.
            Map<String, String> params = new HashMap<String, String>();
            // Both token values come from shared preferences and fall back to an empty string when
            // not stored, so the keys are always present in the request.
            params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
            params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
            params.put("id", mId);
            params.put("name", mEt_name.getText().toString());
            params.put("sex", mSex + "");
            params.put("mobile", mEt_phone.getText().toString());
            params.put("jobs", mJobs);
            // The description is optional, and an empty box is sent as an empty "content" value.
            params.put("content", mEt_describe.getText().toString());
            // The request is posted with this activity as its first argument. Results come back
            // through the anonymous VolleyInterface subclass below, whose onMySuccess and
            // onMyError receive the outcome.
            VolleyRequest.stringRequestPost(this, "https://www.api.example/api_v1/Vip/join_job", "", params, new VolleyInterface(
                    this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                @Override
                public void onMySuccess(String response) {
                    // The response body is parsed into an ApplyJob bean, and the message under its
                    // data object is what the user sees.
                    ApplyJob applyJob = JsonUtils.parseJsonToBean(response, ApplyJob.class);
                    MToast.show(applyJob.data.msg);
                    // Closes the form only after a successful response, so a failed request leaves
                    // the entered data on screen for another attempt.
                    ApplyJobActivity.this.finish();
                }
                // The error callback takes no action, so a failed request shows nothing and leaves
                // the form open.
                @Override
                public void onMyError(VolleyError error) {

                }
            });
        }
    }

}
