package com.fenronix.unicorn.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.OrderNowEvaluate;
import com.fenronix.unicorn.bean.ResultBean;
import com.fenronix.unicorn.global.ImageLoaderOptions;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.RoundedImageView;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 立刻评价: 给工作室(环境、服务)和发型师(专业、满意)打星并写评价, 提交成功后返回RESULT_OK.
 */
public class NowEvaluateActivity extends SwipeBackActivity implements View.OnClickListener {

    private String order_id;
    private RoundedImageView mStudio_icon;
    private TextView mStudio_name;
    private RoundedImageView mCraftman_photo;
    private TextView mCraftman_name;
    private RatingBar mEnvironment;
    private RatingBar mService;
    private RatingBar mSpecialty;
    private RatingBar mSatisfaction;
    private EditText mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_now_evaluate);
        order_id = getIntent().getStringExtra("order_id");
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.iv_activity_now_evaluate_back).setOnClickListener(this);
        findViewById(R.id.tv_activity_now_evaluate_submit).setOnClickListener(this);
        mStudio_icon = (RoundedImageView) findViewById(R.id.riv_activity_now_evaluate_studio_icon);
        mStudio_name = (TextView) findViewById(R.id.tv_activity_now_evaluate_studio_name);
        mCraftman_photo = (RoundedImageView) findViewById(R.id.riv_activity_now_evaluate_craftman_photo);
        mCraftman_name = (TextView) findViewById(R.id.tv_activity_now_evaluate_craftman_name);
        mEnvironment = (RatingBar) findViewById(R.id.rb_activity_now_evaluate_environment);
        mService = (RatingBar) findViewById(R.id.rb_activity_now_evaluate_service);
        mSpecialty = (RatingBar) findViewById(R.id.rb_activity_now_evaluate_specialty);
        mSatisfaction = (RatingBar) findViewById(R.id.rb_activity_now_evaluate_satisfaction);
        mContent = (EditText) findViewById(R.id.et_activity_now_evaluate_content);
    }

    private void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        VolleyRequest.stringRequestPost(getApplicationContext(), "http://www.app.example/api_v1/Order/evaluate", "", params,
                new VolleyInterface(getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        OrderNowEvaluate evaluate = JsonUtils.parseJsonToBean(result, OrderNowEvaluate.class);
                        if (evaluate != null && TextUtils.equals("1", evaluate.status) && evaluate.data != null) {
                            ImageLoader.getInstance().displayImage(evaluate.data.cover, mStudio_icon, ImageLoaderOptions.default_options);
                            mStudio_name.setText(evaluate.data.name);
                            if (evaluate.data.craftsman != null) {
                                ImageLoader.getInstance().displayImage(evaluate.data.craftsman.photo, mCraftman_photo, ImageLoaderOptions.default_options);
                                mCraftman_name.setText(evaluate.data.craftsman.nickname);
                            }
                        } else if (evaluate != null) {
                            MToast.show(evaluate.msg);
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
            case R.id.iv_activity_now_evaluate_back:
                finish();
                break;
            case R.id.tv_activity_now_evaluate_submit:
                if (!Tools.notClick()) {
                    submit();
                }
                break;
            default:
                break;
        }
    }

    private void submit() {
        if (mEnvironment.getRating() == 0 || mService.getRating() == 0 || mSpecialty.getRating() == 0 || mSatisfaction.getRating() == 0) {
            MToast.show("请为每一项打分");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        params.put("environment", String.valueOf((int) mEnvironment.getRating()));
        params.put("service", String.valueOf((int) mService.getRating()));
        params.put("specialty", String.valueOf((int) mSpecialty.getRating()));
        params.put("satisfaction", String.valueOf((int) mSatisfaction.getRating()));
        params.put("evaluate", mContent.getText().toString().trim());
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        VolleyRequest.stringRequestPost(getApplicationContext(), "http://www.app.example/api_v1/Order/submit_evaluate", "", params,
                new VolleyInterface(getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        ResultBean resultBean = JsonUtils.parseJsonToBean(result, ResultBean.class);
                        if (resultBean == null) {
                            return;
                        }
                        if (TextUtils.equals("1", resultBean.status) && resultBean.data != null) {
                            MToast.show(resultBean.data.msg);
                            if (resultBean.data.result == 1) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        } else {
                            MToast.show(resultBean.msg);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {

                    }
                });
    }
}
