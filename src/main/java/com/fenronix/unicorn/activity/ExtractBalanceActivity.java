/*
 * Shows the user's balance and takes bank details for a withdrawal, then drives two POST requests:
 * one that sends an SMS verification code and one that submits the withdrawal. The balance and
 * amounts come in as Intent string extras ("balance", "subaccount", "account"), and initData
 * renders them. The two request buttons, the history link and the back arrow all go to onClick.
 * Both buttons check the same form fields first. The code button also starts a countdown on
 * itself, and the confirm button needs the code the user typed back. A withdrawal the server
 * accepts ends the activity with RESULT_OK (-1).
 */
package com.fenronix.unicorn.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.DynamicDrawableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.ExtractBalanceResult;
import com.fenronix.unicorn.bean.PersonalInfo;
import com.fenronix.unicorn.bean.Vr_codeResult;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.CountDownButtonHelper;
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
 * Handles its own clicks: initData registers this activity as the listener, and onClick routes
 * each tap by view id.
 */
public class ExtractBalanceActivity extends SwipeBackActivity implements View
        .OnClickListener {

    /**
     * View fields are filled in initView and read later by initData, onClick and the request
     * callbacks, so initView must run first.
     */
    private ImageView mIv_back;
    private EditText mBank_name;
    private EditText mBank_id;
    private EditText mTrue_name;
    private EditText mEt_vrcode;
    private Button mBt_vrcode;
    private TextView mHistory;
    private Button mConfirm;
    private TextView mBalance;
    /**
     * Both this field and mExtracting are set from the "account" extra in initData.
     */
    private TextView mSubaccouont;
    private TextView mAccount;
    private TextView mExtracting;

    /**
     * initView must run before initData, because initData dereferences the view fields that
     * initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_balance);
        initView();
        initData();
    }

    //初始化控件
    private void initView() {
        //设置头部高度
        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_activity_extract_balance_title);
        // Title bar height, back-button width and padding are design sizes multiplied by the
        // UnicornApplication rate constants, so the layout scales with the screen.
        RelativeLayout.LayoutParams rl_title_params = (RelativeLayout.LayoutParams) rl_title
                .getLayoutParams();
        rl_title_params.height = (int) (88 * UnicornApplication.HEIGHT_RATE);
        rl_title.setLayoutParams(rl_title_params);
        //头部返回按钮设置
        mIv_back = (ImageView) findViewById(R.id.iv_activity_extract_balance_back);
        RelativeLayout.LayoutParams ib_back_params = (RelativeLayout.LayoutParams) mIv_back
                .getLayoutParams();
        ib_back_params.width = (int) (98 * UnicornApplication.WIDTH_RATE);
        mIv_back.setLayoutParams(ib_back_params);
        mIv_back.setPadding((int) (28 * UnicornApplication.WIDTH_RATE),
                (int) (22 * UnicornApplication.HEIGHT_RATE), 0, (int) (22 * UnicornApplication
                        .HEIGHT_RATE));
        //头部标题设置
        TextView tv_title = (TextView) findViewById(R.id.tv_activity_extract_balance_title);
        // COMPLEX_UNIT_PX makes the already scaled value count as raw pixels, so Android does not
        // apply density scaling on top of it.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * UnicornApplication.FONT_SIZE_RATE);

        mBank_name = (EditText) findViewById(R.id.et_activity_extract_balance_bank_name);

        mBank_id = (EditText) findViewById(R.id.et_activity_extract_balance_bank_id);

        mTrue_name = (EditText) findViewById(R.id.et_activity_extract_balance_true_name);

        mEt_vrcode = (EditText) findViewById(R.id.et_activity_extract_balance_verification_code);

        mBt_vrcode = (Button) findViewById(R.id.bt_activity_extract_balance_verification_code);

        mHistory = (TextView) findViewById(R.id.tv_activity_extract_balance_history);

        mConfirm = (Button) findViewById(R.id.bt_activity_extract_balance_confirm);

        mBalance = (TextView) findViewById(R.id.tv_activity_extract_balance_balance);

        mSubaccouont = (TextView) findViewById(R.id.tv_activity_extract_balance_subaccount);

        mAccount = (TextView) findViewById(R.id.tv_activity_extract_balance_account);

        mExtracting = (TextView) findViewById(R.id.tv_activity_extract_balance_extracting);

    }

    //初始化数据
    private void initData() {
        // Anonymous span that draws an icon in place of two spacer characters. getDrawable sets
        // its bounds to scaled pixel sizes each time it is called.
        DynamicDrawableSpan drawableSpan = new DynamicDrawableSpan
                (DynamicDrawableSpan.ALIGN_BASELINE) {
            @Override
            public Drawable getDrawable() {
                Drawable drawable = getResources().getDrawable(R.drawable
                        .balance_mybalance_icon_money2);
                drawable.setBounds(0, 0, (int) (23 * UnicornApplication.WIDTH_RATE), (int) (35 *
                        UnicornApplication
                                .HEIGHT_RATE));
                return drawable;
            }
        };
        // The prefix is four characters plus four spaces, so the balance starts at index 8. For
        // "12.50" the string has length 13, and the spans below cover 0-4 (label), 5-7 (icon over
        // two spaces) and 8-13 (amount). A missing extra is concatenated as "null".
        String balance = "我的余额    " + getIntent().getStringExtra("balance");

        SpannableString spanText = new SpannableString(balance);
        // Smaller absolute size for the four-character label only.
        spanText.setSpan(new AbsoluteSizeSpan((int) (30 * UnicornApplication.FONT_SIZE_RATE)), 0,
                4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Replaces the characters at indices 5 and 6 (both spaces) with the drawable, leaving one
        // space on each side.
        spanText.setSpan(drawableSpan, 5, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Larger size for everything from index 8 to the end, which is the balance text appended
        // above.
        spanText.setSpan(new AbsoluteSizeSpan((int) (58 * UnicornApplication.FONT_SIZE_RATE)), 8,
                balance.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mBalance.setText(spanText);

        mSubaccouont.setText(getIntent().getStringExtra("subaccount"));

        mAccount.setText(getIntent().getStringExtra("account"));

        mExtracting.setText(getIntent().getStringExtra("account"));

        // Registered after all text is set, so no click can be handled before the fields exist.
        mIv_back.setOnClickListener(this);
        mBt_vrcode.setOnClickListener(this);
        mHistory.setOnClickListener(this);
        mConfirm.setOnClickListener(this);


    }

    /**
     * 设置点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Both request branches run only when Tools.notClick() returns false, and each validation
        // failure returns early after a toast.
        switch (v.getId()) {
            case R.id.iv_activity_extract_balance_back:
                //终止当前的activity
                finish();
                break;
            case R.id.bt_activity_extract_balance_verification_code:
                if (!Tools.notClick()) {
                    // Precondition: the "account" extra must parse as a double, and the request is
                    // refused at zero or below. For example, "0.00" gives 0.0 and shows the toast.
                    if (Double.valueOf(getIntent().getStringExtra("account")) <= 0) {
                        MToast.show("没有可提取金额");
                        return;
                    }
                    if (TextUtils.isEmpty(mBank_name.getText().toString())) {
                        MToast.show("请输入开户银行名称");
                        return;
                    }
                    if (TextUtils.isEmpty(mBank_id.getText().toString())) {
                        MToast.show("请输入您的银行卡号");
                        return;
                    }
                    if (TextUtils.isEmpty(mTrue_name.getText().toString())) {
                        MToast.show("请输入开户人姓名");
                        return;
                    }
                    //取出存储在本地的个人信息并解析
                    PersonalInfo personalInfo = JsonUtils
                            .parseJsonToBean(SharedPreferenceUtils.getString("personal_info", ""),
                                    PersonalInfo.class);
                    //创建获取验证码对象参数实例化设置其效果
                    CountDownButtonHelper helper = new CountDownButtonHelper(mBt_vrcode, "", 59, 1);
                    // The helper is created before this check, but it is only started further
                    // down, after a second network check.
                    if (!NetworkUtils.isNetworkAvailable()) return;
                    //设置快速点击保护
                    mBt_vrcode.setText("");
                    // The button stays empty and unclickable until the countdown's finish listener
                    // restores its label and clickability.
                    mBt_vrcode.setClickable(false);
                    //监听验证码重新获取
                    helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
                        @Override
                        public void finish() {
                            // Runs when the countdown ends, so the user can ask for a new code.
                            mBt_vrcode.setText("获取验证码");
                            mBt_vrcode.setClickable(true);
                        }
                    });
                    if (NetworkUtils.isNetworkAvailable()) {
                        //向用户手机号发送验证码
                        getVerificationCode(personalInfo.data.phone);
                        // The countdown starts right after the request is queued. It does not wait
                        // for the SMS response.
                        helper.start();
                    }


                }
                break;
            case R.id.tv_activity_extract_balance_history:
                if (!Tools.notClick()) {
                    //打开提现记录界面
                    startActivity(new Intent(getApplicationContext(), ExtractHistoryActivity.class));
                }
                break;
            case R.id.bt_activity_extract_balance_confirm:
                if (!Tools.notClick()) {
                    // Same checks as the code button, plus a non-empty verification code. The code
                    // itself is only checked by the server.
                    if (Double.valueOf(getIntent().getStringExtra("account")) <= 0) {
                        MToast.show("没有可提取金额");
                        return;
                    }
                    if (TextUtils.isEmpty(mBank_name.getText().toString())) {
                        MToast.show("请输入开户银行名称");
                        return;
                    }
                    if (TextUtils.isEmpty(mBank_id.getText().toString())) {
                        MToast.show("请输入您的银行卡号");
                        return;
                    }
                    if (TextUtils.isEmpty(mTrue_name.getText().toString())) {
                        MToast.show("请输入开户人姓名");
                        return;
                    }
                    if (TextUtils.isEmpty(mEt_vrcode.getText().toString())) {
                        MToast.show("请输入验证码");
                        return;
                    }
                    //确认提现
                    if (NetworkUtils.isNetworkAvailable()) confirmExtract();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the withdrawal form from the stored OAuth token pair, the three bank fields, the
     * stored coordinates and the typed code. Preference keys that are absent are sent as empty
     * strings.
     */
    private void confirmExtract() {
        Map<String, String> params = new HashMap<>();
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        params.put("bank", mBank_name.getText().toString());
        params.put("bank_id", mBank_id.getText().toString());
        params.put("true_name", mTrue_name.getText().toString());
        params.put("lng", SharedPreferenceUtils.getString("locaton_lng", ""));
        params.put("lat", SharedPreferenceUtils.getString("locaton_lat", ""));
        params.put("vrcode", mEt_vrcode.getText().toString());
        // Uses the activity as context with an empty tag, unlike the code request, which uses the
        // application context and a named tag.
        VolleyRequest.stringRequestPost(ExtractBalanceActivity.this,
                "https://www.app-server.example/api_v1/Vip/out_of_money_submit",
                "",
                params,
                new VolleyInterface(ExtractBalanceActivity.this, VolleyInterface.mListener,
                        VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String response) {
                        // Success needs both the top-level status "1" and data.result "1". If the
                        // status is "1" but the result is anything else, no toast is shown and the
                        // activity stays open.
                        ExtractBalanceResult extractBalanceResult = JsonUtils.parseJsonToBean(
                                response, ExtractBalanceResult.class);
                        if (TextUtils.equals(extractBalanceResult.status, "1")) {
                            //提现申请成功
                            if (extractBalanceResult.data.result.equals("1")) {
                                MToast.show(extractBalanceResult.data.msg);
                                // -1 equals Activity.RESULT_OK, telling the caller the withdrawal
                                // was accepted before the activity closes.
                                setResult(-1);
                                finish();
                            }
                        } else {
                            //提现申请失败
                            MToast.show(extractBalanceResult.msg);
                        }
                    }

                    // Network errors on submit are ignored here, so the user gets no message from
                    // this callback.
                    @Override
                    public void onMyError(VolleyError error) {

                    }
                });

    }


    /**
     * 获取提现验证码
     */
    public void getVerificationCode(String phoneNumber) {
        // Requests an SMS to the phone number from the stored personal info. "type" is "cash" to
        // mark it as a withdrawal code, and "code" is sent empty.
        Map<String, String> params = new HashMap<>();
        params.put("phone", phoneNumber);
        params.put("uuid", SharedPreferenceUtils.getString("uuid", ""));
        params.put("code", "");
        //提现类型验证码
        params.put("type", "cash");

        // Tagged "verification_code_tag" and bound to the application context, so the callback
        // does not depend on this activity instance.
        VolleyRequest.stringRequestPost(getApplicationContext(),
                "https://www.app-server.example/api_v1/Oauth/api_get_sms",
                "verification_code_tag",
                params,
                new VolleyInterface(getApplicationContext(), VolleyInterface.mListener,
                        VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String response) {
                        //解析json数据
                        Vr_codeResult vr_codeResult = JsonUtils.parseJsonToBean(response, Vr_codeResult
                                .class);
                        // Shows whatever message the server returns in data.message, whether the
                        // send worked or not.
                        MToast.show(vr_codeResult.data.message);

                    }

                    @Override
                    public void onMyError(VolleyError error) {

                    }
                });

    }
}
