/*
 * Shows the user's balance, sub-account and account, lists recharge offers, and takes a custom
 * recharge amount from the user. It also opens the recharge, withdrawal and history screens.
 * getData posts the saved OAuth tokens, and its success callback sets mData, fills the views and
 * attaches the offer adapter. The extract button, the offer list and the back result all depend on
 * that callback having run. The data is fetched again on restart and whenever a recharge or
 * extract screen returns RESULT_OK. When the user leaves, the balance text after the label is
 * handed back as the "account" extra.
 */
package com.fenronix.unicorn.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.DynamicDrawableSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.UserBalance;
import com.fenronix.unicorn.dialog.SetPaySecretDialog;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.CustomListView;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;

import java.util.HashMap;
import java.util.Map;

public class BalanceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    private ImageView mIv_back;
    private TextView mSubaccount;
    private TextView mAccount;
    private Button mExtract;
    private Button mHistory;
    private EditText mRecharge_money;
    private Button mConfirm;
    private CustomListView mRechargeList;
    /**
     * Holds the typed amount minus its last character, used to roll back input that goes over
     * 1,000,000.
     */
    private CharSequence mLast_recharge_money;
    /**
     * Null until the first successful response, so any click path that reads it must wait for
     * getData's callback.
     */
    private UserBalance.DataBean mData;
    private UserBalance mUserBalance;
    private TextView mBalance;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int RECHARGE = 0;
    private static final int EXTRACT = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        initView();
        initData();
        getData();
    }

    /**
     * 获取用户账户信息
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        // Missing tokens are sent as empty strings rather than left out of the request.
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        VolleyRequest.stringRequestPost(getApplicationContext(),
                "https://www.shop.example/api_v1/Vip/get_user_money", "", params, new VolleyInterface(getApplicationContext(),
                        VolleyInterface.mListener, VolleyInterface.mErrorListener) {

                    @Override
                    public void onMySuccess(String result) {
                        mUserBalance = JsonUtils.parseJsonToBean(result, UserBalance.class);
                        // If parsing yields null, nothing on screen changes and mData keeps its
                        // earlier value.
                        if (mUserBalance != null) {
                            mData = mUserBalance.data;
                            // Replaces its span of characters with the money icon, scaled from a
                            // 23 by 35 design size.
                            DynamicDrawableSpan dynamicDrawableSpan = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                                @Override
                                public Drawable getDrawable() {
                                    Drawable drawable = getResources().getDrawable(R.drawable.balance_mybalance_icon_money2);
                                    drawable.setBounds(0, 0, (int) (23 * UnicornApplication.WIDTH_RATE), (int) (35 * UnicornApplication.HEIGHT_RATE));
                                    return drawable;
                                }
                            };
                            // The label fills indices 0–3, the four spaces fill 4–7, and the
                            // balance starts at 8. The three spans and the substring(8) in the
                            // back handlers all rely on this layout. For a balance of "12.50" the
                            // text is 13 characters long and substring(8) gives back "12.50".
                            String dealingStaff = "我的余额    " + mData.balance;
                            SpannableString spanText = new SpannableString(dealingStaff);
                            spanText.setSpan(new AbsoluteSizeSpan((int) (30 * UnicornApplication.FONT_SIZE_RATE)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // Only indices 5 and 6 are drawn as the icon, so one space stays on
                            // each side of it.
                            spanText.setSpan(dynamicDrawableSpan, 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spanText.setSpan(new AbsoluteSizeSpan((int) (58 * UnicornApplication.FONT_SIZE_RATE)), 8, dealingStaff.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mBalance.setText(spanText);
                            mSubaccount.setText(mData.sub_account);
                            mAccount.setText(mData.account);
                            // A fresh adapter is built on every successful fetch so the list
                            // reflects the new mData.hd.
                            mRechargeList.setAdapter(new RechargeListAdapter());
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // On failure only a toast appears, and whatever was shown before stays on
                        // screen.
                        MToast.show("加载失败");
                    }
                });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refetches whenever the user comes back from another activity, so the balance stays
        // current.
        getData();
    }

    /**
     * Sizes are design pixels multiplied by the application's width, height and font rates, e.g. a
     * title bar 88 units high.
     */
    private void initView() {
        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_activity_balance_title);
        RelativeLayout.LayoutParams rl_title_params = (RelativeLayout.LayoutParams) rl_title.getLayoutParams();
        rl_title_params.height = (int) (88 * UnicornApplication.HEIGHT_RATE);
        rl_title.setLayoutParams(rl_title_params);

        mIv_back = (ImageView) findViewById(R.id.iv_activity_balance_back);

        RelativeLayout.LayoutParams ib_back_params = (RelativeLayout.LayoutParams) mIv_back.getLayoutParams();
        ib_back_params.width = (int) (98 * UnicornApplication.WIDTH_RATE);
        mIv_back.setLayoutParams(ib_back_params);
        mIv_back.setPadding((int) (28 * UnicornApplication.WIDTH_RATE), (int) (22 * UnicornApplication.HEIGHT_RATE), 0, (int) (22 * UnicornApplication.HEIGHT_RATE));

        TextView tv_title = (TextView) findViewById(R.id.tv_activity_balance_title);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * UnicornApplication.FONT_SIZE_RATE);

        mBalance = (TextView) findViewById(R.id.tv_activity_balance_balance);
        mSubaccount = (TextView) findViewById(R.id.tv_activity_balance_subaccount);
        mAccount = (TextView) findViewById(R.id.tv_activity_balance_account);
        mExtract = (Button) findViewById(R.id.bt_activity_balance_extract);
        mHistory = (Button) findViewById(R.id.bt_activity_balance_history);
        mRecharge_money = (EditText) findViewById(R.id.et_activity_balance_recharge_money);
        mConfirm = (Button) findViewById(R.id.bt_activity_balance_confirm);
        mRechargeList = (CustomListView) findViewById(R.id.clv_activity_balance_recharge);
    }

    private void initData() {
        mIv_back.setOnClickListener(this);
        mExtract.setOnClickListener(this);
        mHistory.setOnClickListener(this);
        // A "money" extra pre-fills the amount only when it is greater than zero; zero or a
        // negative value leaves the field empty.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("money"))) {
            if (Double.valueOf(getIntent().getStringExtra("money")) > 0) {
                mRecharge_money.setText(getIntent().getStringExtra("money"));
            } else {
                mRecharge_money.setText("");
            }
        }
        mRecharge_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts input to two decimals: "12.345" has 3 digits after the dot at index 2, so
                // it becomes subSequence(0, 5) = "12.34". Each setText fires this watcher again,
                // and the shortened text then passes every check.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        mRecharge_money.setText(s);
                        mRecharge_money.setSelection(s.length());
                    }
                }

                // A lone "." becomes "0." with the cursor after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    mRecharge_money.setText(s);
                    mRecharge_money.setSelection(2);
                }

                // A leading zero may only be followed by a dot: "05" collapses to "0", while "0.5"
                // is kept.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        mRecharge_money.setText(s.subSequence(0, 1));
                        mRecharge_money.setSelection(1);
                    }
                } else if (!TextUtils.isEmpty(s.toString())) {
                    // Above 1,000,000 the last typed character is dropped, so "10000000" becomes
                    // "1000000" and the limit toast is shown.
                    if (Double.valueOf(s.toString()) > 1000000) {
                        mLast_recharge_money = s.toString().subSequence(0, s.toString().length() - 1);
                        if (!TextUtils.equals(s.toString(), mLast_recharge_money)) {
                            mRecharge_money.setText(mLast_recharge_money);
                            mRecharge_money.setSelection(mLast_recharge_money.length());
                        }
                        MToast.show("单次最高充值100万");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mConfirm.setOnClickListener(this);

        mRechargeList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back arrow and the hardware back key build the same result intent.
        switch (v.getId()) {
            case R.id.iv_activity_balance_back:
                // Before the balance has loaded the text is shorter than 8 characters, so
                // substring throws. The catch lets finish() run with no result set.
                try {
                    Intent intent = new Intent();
                    intent.putExtra("account", mBalance.getText().toString().substring(8));
                    setResult(RESULT_OK, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                break;
            case R.id.bt_activity_balance_extract:
                // Only acts once data has loaded and Tools.notClick() returns false; the balance
                // and both account values are passed on.
                if (mData != null && !Tools.notClick()) {
                    Intent i = new Intent(BalanceActivity.this, ExtractBalanceActivity.class);
                    i.putExtra("balance", mData.balance);
                    i.putExtra("subaccount", mData.sub_account);
                    i.putExtra("account", mData.account);
                    startActivityForResult(i, EXTRACT);
                }
                break;
            case R.id.bt_activity_balance_history:
                if (!Tools.notClick()) {
                    Intent i = new Intent(BalanceActivity.this, BalanceHistoryActivity.class);
                    startActivity(i);
                }
                break;
            case R.id.bt_activity_balance_confirm:
                if (!Tools.notClick()) {
                    Intent i = new Intent(BalanceActivity.this, RechargeActivity.class);
                    String money = mRecharge_money.getText().toString();
                    // An empty or non-positive amount shows a toast, and the break skips launching
                    // the recharge screen.
                    if (TextUtils.isEmpty(money)) {
                        MToast.show("请输入充值金额");
                        break;
                    } else if (Double.valueOf(money) <= 0) {
                        MToast.show("请输入正确的充值金额");
                        break;
                    }
                    i.putExtra("money", money);
                    // A typed amount is sent with type "2", while an offer from the list is sent
                    // with type "3".
                    i.putExtra("type", "2");
                    startActivityForResult(i, RECHARGE);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first, non-repeated back press sets the result; super then handles the key as
        // usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            try {
                Intent intent = new Intent();
                intent.putExtra("account", mBalance.getText().toString().substring(8));
                setResult(RESULT_OK, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads mData.hd directly, so it is valid only once mData is set, which is why it is created
     * inside the success callback.
     */
    private class RechargeListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.hd.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.hd.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows inflate the item layout, size the recharge block to a square of 149 scaled
            // units and keep their views in a ViewHolder tag. Recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.item_recharge, null);
                holder.ll_recharge = (LinearLayout) convertView.findViewById(R.id.ll_activity_balance_recharge);
                holder.title = (TextView) convertView.findViewById(R.id.tv_item_recharge_title);
                holder.subhead = (TextView) convertView.findViewById(R.id.tv_item_recharge_subhead);
                holder.end_time = (TextView) convertView.findViewById(R.id.tv_item_recharge_end_time);
                holder.rl_recharge = (RelativeLayout) convertView.findViewById(R.id.rl_item_recharge_recharge);

                RelativeLayout.LayoutParams rl_recharge_params = (RelativeLayout.LayoutParams) holder.rl_recharge.getLayoutParams();
                rl_recharge_params.width = (int) (149 * UnicornApplication.FONT_SIZE_RATE);
                rl_recharge_params.height = (int) (149 * UnicornApplication.FONT_SIZE_RATE);
                holder.rl_recharge.setLayoutParams(rl_recharge_params);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Row backgrounds cycle through three drawables: positions 0, 3, 6 use the first, 1,
            // 4, 7 the second, and so on.
            switch (position % 3) {
                case 0:
                    holder.ll_recharge.setBackgroundResource(R.drawable.balance_recharge_background1);
                    break;
                case 1:
                    holder.ll_recharge.setBackgroundResource(R.drawable.balance_recharge_background2);
                    break;
                case 2:
                    holder.ll_recharge.setBackgroundResource(R.drawable.balance_recharge_background3);
                    break;
            }
            holder.title.setText(mData.hd.get(position).name);
            holder.subhead.setText(mData.hd.get(position).give);
            holder.end_time.setText("截止时间：" + mData.hd.get(position).end_time);
            return convertView;
        }
    }

    static class ViewHolder {
        public LinearLayout ll_recharge;
        public TextView title;
        public TextView subhead;
        public TextView end_time;
        public RelativeLayout rl_recharge;
    }

    private void showSetPaySecretDialog() {
        SetPaySecretDialog.Builder builder = new SetPaySecretDialog.Builder(BalanceActivity.this);
        builder.setGetVerificationCodeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create().show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the recharge screen with the chosen offer's amount and rc_id.
        if (!Tools.notClick()) {
            Intent i = new Intent(BalanceActivity.this, RechargeActivity.class);
            i.putExtra("money", mData.hd.get(position).recharge);
            i.putExtra("rc_id", mData.hd.get(position).rc_id);
            i.putExtra("type", "3");
            startActivityForResult(i, RECHARGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored. A finished recharge also clears the typed
        // amount before refetching.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RECHARGE:
                    mRecharge_money.setText("");
                    getData();
                    break;
                case EXTRACT:
                    getData();
                    break;
            }
        }
    }
}
