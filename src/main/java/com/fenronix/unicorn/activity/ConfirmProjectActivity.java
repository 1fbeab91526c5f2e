/*
 * Shows the confirm step of an appointment: the person, studio and time from the launching intent,
 * a list of selectable service items with prices, a coupon line, an optional two-choice poll and a
 * remark box, and then posts the order. The intent's json extra seeds the item list, and each
 * later change (an item choice returned with code 200, or a coupon returned with code 522)
 * re-posts the chosen items through update(), whose reply refreshes prices, coupon and list
 * through updateList(). The row click, the result handler and update() share items, tabs,
 * mClickPosition and change_id, so a row must be clicked before its result is applied. Submitting
 * checks the payable amount, posts the order, opens the payment screen and finishes a fixed set of
 * activities.
 */
package com.fenronix.unicorn.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.ConfirmProject2;
import com.fenronix.unicorn.bean.ConfirmVote;
import com.fenronix.unicorn.bean.SubmitOrderResult;
import com.fenronix.unicorn.bean.VoteResult;
import com.fenronix.unicorn.dialog.CustomerServiceDialog;
import com.fenronix.unicorn.utils.ImageLevel;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.LogUtils;
import com.fenronix.unicorn.utils.NetworkUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.CustomListView;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;
import com.fenronix.unicorn.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfirmProjectActivity extends SwipeBackActivity implements View.OnClickListener {

    private ImageButton mBack;
    private TextView mMan_name;
    private ImageView mMan_level;
    private TextView mStudio_name;
    private TextView mAppoint_time;
    private CustomListView mSelectable_project;
    /**
     * Created on the first updateAdapter() call and only notified after that, so the list keeps
     * one adapter bound to the shared items list.
     */
    private SelectableProjectAdapter mAdapter;
    private RelativeLayout mRl_vote;
    private TextView mTopic;
    private LinearLayout mVote;
    private Button mVote1;
    private Button mVote2;
    private RelativeLayout mResult;
    private TextView mTv_result1;
    private ProgressBar mPb_result1;
    private TextView mTv_result1_text;
    private TextView mTv_result2;
    private ProgressBar mPb_result2;
    private TextView mTv_result2_text;
    private TextView mDiscount;
    private TextView mPayable;
    private EditText mSay;
    private TextView mPayable_next;
    private RelativeLayout mNext;
    private Intent mIntent;
    private String mJson;
    /**
     * Formatted totals from the latest server reply; payable is parsed as a number when Next is
     * pressed, and both are sent with the order.
     */
    private String total_price = "";
    private String payable = "";
    /**
     * Rows shown in the list; replaced in place by updateList() so the adapter, which reads this
     * list directly, sees each new reply.
     */
    private List<ConfirmProject2.DataBean.ItemBean> items;
    ArrayList<Double> prices;
    /**
     * Tab name chosen for each row position, passed to and returned from ChoiceProjectActivity; an
     * empty string means no tab is chosen yet.
     */
    private HashMap<Integer, String> tabs = new HashMap<>();
    /**
     * Row whose choice screen was opened last; -1 until the first click, which lets the rollback
     * paths in update() skip work when no row was touched.
     */
    private int mClickPosition = -1;
    private String c_id;
    private String man_level;
    /**
     * Coupon id and value from the last reply; both are sent as empty strings with the order when
     * no coupon id is held.
     */
    private String uc_id;
    private String worth;
    private String opt_item;
    private String appoint_time;
    /**
     * oi_id of the row changed last; preChange_id keeps the value from the last successful
     * recalculation so a failed one can restore it.
     */
    private String change_id;
    private String preChange_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_project);

        // Views must be bound before getVote() and initData() run, because both write into them
        // and the vote callback may arrive at any time afterwards.
        initView();

        getVote();

        initData();

    }

    private void initView() {
        mBack = (ImageButton) findViewById(R.id.ib_activity_confirm_project_back);
        findViewById(R.id.rl_fragment_unicorn_phone).setOnClickListener(this);
        mMan_name = (TextView) findViewById(R.id.tv_activity_confirm_project_man_name);
        mMan_level = (ImageView) findViewById(R.id.rb_activity_confirm_project_man_stars);
        mStudio_name = (TextView) findViewById(R.id.tv_activity_confirm_project_studio_name);
        mAppoint_time = (TextView) findViewById(R.id.tv_activity_confirm_project_appoint_time);
        mSelectable_project = (CustomListView) findViewById(R.id.clv_activity_confirm_project_selectable_project);
        mRl_vote = (RelativeLayout) findViewById(R.id.rl_activity_confirm_project_vote);
        mTopic = (TextView) findViewById(R.id.tv_activity_confirm_project_topic);
        mVote = (LinearLayout) findViewById(R.id.ll_activity_confirm_project_vote);
        mVote1 = (Button) findViewById(R.id.bt_activity_confirm_project_vote1);
        mVote2 = (Button) findViewById(R.id.bt_activity_confirm_project_vote2);
        mResult = (RelativeLayout) findViewById(R.id.rl_activity_confirm_project_result);
        mTv_result1 = (TextView) findViewById(R.id.tv_activity_confirm_project_result1);
        mPb_result1 = (ProgressBar) findViewById(R.id.pb_activity_confirm_project_result1);
        mTv_result1_text = (TextView) findViewById(R.id.tv_activity_confirm_project_result1_text);
        mTv_result2 = (TextView) findViewById(R.id.tv_activity_confirm_project_result2);
        mPb_result2 = (ProgressBar) findViewById(R.id.pb_activity_confirm_project_result2);
        mTv_result2_text = (TextView) findViewById(R.id.tv_activity_confirm_project_result2_text);
        mDiscount = (TextView) findViewById(R.id.tv_activity_confirm_project_discount);
        mPayable = (TextView) findViewById(R.id.tv_activity_confirm_project_total_price);
        mSay = (EditText) findViewById(R.id.et_activity_confirm_project_say);
        mPayable_next = (TextView) findViewById(R.id.tv_activity_confirm_project_total_price_next);
        mNext = (RelativeLayout) findViewById(R.id.rl_activity_confirm_project_next);

        findViewById(R.id.rl_coupon).setOnClickListener(this);
        mSay.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only shows a notice once the text reaches 140 characters; the watcher itself
                // does not stop further input.
                if (s.length() >= 140) {
                    MToast.show("您输入的字数已达上限");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Fetches the poll with the stored tokens; when options come back, the topic and the first two
     * answers fill the two vote buttons, otherwise the whole poll block is hidden.
     */
    private void getVote() {

        Map<String, String> params = new HashMap<>();
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));

        VolleyRequest.stringRequestPost(getApplicationContext(), "https://api.server.example/api_v1/Bespeak/vote", "",
                params, new VolleyInterface(getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        mConfirmVote = JsonUtils.parseJsonToBean(result, ConfirmVote.class);
                        if (mConfirmVote != null && mConfirmVote.data != null) {
                            // An empty option list hides the poll, so the buttons keep their
                            // layout text and are never shown.
                            if (mConfirmVote.data.option.size() == 0 || mConfirmVote.data.option.isEmpty()) {
                                mRl_vote.setVisibility(View.GONE);
                            } else {

                                mTopic.setText(mConfirmVote.data.topic);
                                mVote1.setText(mConfirmVote.data.option.get(0).answer);
                                mVote2.setText(mConfirmVote.data.option.get(1).answer);
                            }
                        }

                    }

                    @Override
                    public void onMyError(VolleyError error) {

                    }
                });
    }

    protected ConfirmVote mConfirmVote;

    private void initData() {

        items = new ArrayList<>();
        mIntent = getIntent();

        // Kept in a field because update() sends it with each price recalculation.
        c_id = mIntent.getStringExtra("c_id");

        String man_name = mIntent.getStringExtra("man_name");
        mMan_name.setText(man_name);
        String studio_name = mIntent.getStringExtra("studio_name");
        mStudio_name.setText(studio_name);

        man_level = mIntent.getStringExtra("man_level");
        ImageLevel.setImageGrayLevel(mMan_level, man_level);

        appoint_time = mIntent.getStringExtra("appoint_time");
        // Builds the date label from fixed positions: characters 0–1 are the month, 3–4 the day,
        // and everything from index 5 on is appended; for "06-18 14:00" this gives the year from
        // Tools.appointYear, then "06月18日" followed by " 14:00".
        mAppoint_time.setText(Tools.appointYear(appoint_time) + "年" + appoint_time.substring(0, 2) + "月" + appoint_time.substring(3, 5) + "日  " + appoint_time.substring(5));

        mJson = mIntent.getStringExtra("json");

        ConfirmProject2 confirmProject = JsonUtils.parseJsonToBean(mJson, ConfirmProject2.class);

        // When the json extra cannot be parsed, no listeners are attached, so the list, vote, back
        // and next controls stay inert.
        if (confirmProject != null) {
            // Fills the list once here; updateList() then clears it and refills it from the same
            // bean before binding the adapter.
            items.addAll(confirmProject.data.item);
            updateList(confirmProject);

            mSelectable_project.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {

                    if (Tools.notClick()) {
                        return;
                    }

                    final ConfirmProject2.DataBean.ItemBean itemBean = items.get(position);

                    String cityId = SharedPreferenceUtils.getString("user_chioce_city_id", "110100");

                    String oi_id = itemBean.oi_id;

                    // Asks for the options of this item for the chosen city (default 110100) and
                    // the person's level taken from the intent.
                    String url = String.format("http://api.server.example/api_v1/Bespeak/getOption?city=%s&oi_id=%s&level=%s", cityId, oi_id, man_level);

                    VolleySingleton.requestGet(url, new VolleySingleton.CallBack() {
                        @Override
                        public void runOnUiThread(String result) {

                            // Recorded only after the options load, so onActivityResult() and
                            // update() act on the row whose screen was opened last.
                            mClickPosition = position;// 每次点击就记住当前的点击的条目

                            Intent intent = new Intent(ConfirmProjectActivity.this, ChoiceProjectActivity.class);
                            intent.putExtra("JSON", result);
                            intent.putExtra("TPL", itemBean.tpl);
                            intent.putExtra("PL_ID", itemBean.pl_id);

                            // Seeds an empty tab name for rows never set, so the extra below is ""
                            // rather than absent.
                            if (TextUtils.isEmpty(tabs.get(mClickPosition))) {
                                tabs.put(mClickPosition, "");
                            }

                            intent.putExtra("TABNAME", tabs.get(mClickPosition));
                            // Request code 100 pairs with the resultCode 200 branch of
                            // onActivityResult().
                            startActivityForResult(intent, 100);

                        }
                    });
                }
            });

            mVote1.setOnClickListener(this);
            mVote2.setOnClickListener(this);
            mBack.setOnClickListener(this);
            mNext.setOnClickListener(this);
            findViewById(R.id.tv_price_system).setOnClickListener(this);
        }

    }

    /**
     * Binds a new adapter the first time and only refreshes it after that, so scroll state and the
     * adapter instance persist across recalculations.
     */
    private void updateAdapter() {
        if (mAdapter == null) {
            mAdapter = new SelectableProjectAdapter();
            mSelectable_project.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Two result codes are handled: 200 with request 100 applies an item choice, and 522 with
        // any request code applies a coupon id; any other result is ignored.
        if (resultCode == 200) {
            if (requestCode == 100) {
                String pl_id = data.getStringExtra("PLID");
                String tabName = data.getStringExtra("TABNAME");

                // Writes the returned pl_id into the clicked row so project() includes that row in
                // the next request.
                ConfirmProject2.DataBean.ItemBean itemBean = items.get(mClickPosition);
                itemBean.pl_id = pl_id;

                tabs.put(mClickPosition, tabName);

                change_id = itemBean.oi_id;
                // Passing false means no uc_id is sent, so the server picks the coupon for the new
                // item set.
                update(false, uc_id);
            }
        } else if (resultCode == 522) {
            String tempuc_id = data.getStringExtra("uc_id");
            // Passing true with the returned id asks the server to apply that coupon when the id
            // is non-empty.
            update(true, tempuc_id);
        }
    }


    static class ViewHolder {
        public TextView item;
        public TextView selected_project;
        public TextView selected_price;
        /**
         * Never read by the adapter; rows are bound from the item beans alone.
         */
        public Double price = 0.0;
    }

    /**
     * 更新列表
     *
     * @param projBean
     */
    private void updateList(ConfirmProject2 projBean) {
        // A reply without data leaves the list and all totals as they were.
        ConfirmProject2.DataBean data = projBean.data;
        if (data != null) {
            if (data.item != null) {
                items.clear();
                items.addAll(projBean.data.item);
            }

            total_price = Tools.formatMoney(data.all_money);
            payable = Tools.formatMoney(data.pay_money);
            mPayable.setText(payable);
            mPayable_next.setText(payable);

            // Coupon type "3" shows its worth as raw text with no icon; any other type shows the
            // worth formatted as money with the money icon on its left.
            if (TextUtils.equals("3", data.coupon.type)) {
                mDiscount.setCompoundDrawables(null, null, null, null);
                mDiscount.setText(data.coupon.worth);
            } else {
                mDiscount.setText(Tools.formatMoney(data.coupon.worth));
                Drawable drawable = getResources().getDrawable(R.drawable.paid_content_icon_money2);
                // setCompoundDrawables draws using the drawable's bounds, so the icon gets its
                // minimum size here or it would not appear.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mDiscount.setCompoundDrawables(drawable, null, null, null);
            }

            uc_id = data.coupon.uc_id;
            worth = data.coupon.worth;

            // Kept so the coupon screen can be told which items are selected.
            opt_item = data.opt_item;

            updateAdapter();
        }


    }

    /**
     * 向服务器重新计算价格并更新列表
     */
    private void update(boolean uc_, String uc_id_) {
        // The recalculation posts city, c_id, the chosen items, the time and the tokens; coupon
        // and change ids are added only as the checks below allow.
        String project = project();
        Map<String, String> params = new HashMap<>();
        params.put("city", SharedPreferenceUtils.getString("user_chioce_city_id", ""));
        params.put("c_id", c_id);
        params.put("oh_id", "");
        params.put("g_id", "");
        // The coupon id goes out only when the caller asks for it and it is non-empty;
        // update(false, x) never sends one.
        if (!TextUtils.isEmpty(uc_id_) && uc_) {
            params.put("uc_id", uc_id_);
        }
        if (!TextUtils.isEmpty(change_id))
            params.put("change_id", change_id);
        params.put("appoint_time", Tools.appointTime(appoint_time));
        params.put("project", project);
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        VolleyRequest.stringRequestPost(getApplicationContext(), "https://api.server.example/api_v1/Bespeak/serverount", "", params, new VolleyInterface(getApplicationContext(),
                VolleyInterface.mListener, VolleyInterface.mErrorListener) {

            @Override
            public void onMySuccess(String result) {
                LogUtils.e("response :", result);
                ConfirmProject2 projBean = JsonUtils.parseJsonToBean(result, ConfirmProject2.class);

                if (projBean != null) {
                    // Status "1" accepts the new prices and makes change_id the confirmed value;
                    // any other status undoes the last row choice below.
                    if (TextUtils.equals("1", projBean.status)) {
                        updateList(projBean);
                        // This reads data.msg after updateList() has already used projBean.data.
                        if (!TextUtils.isEmpty(projBean.data.msg)) {
                            MToast.show(projBean.data.msg);
                        }
                        preChange_id = change_id;
                    } else {
                        // Rolls back the clicked row: its pl_id and tab are cleared, so project()
                        // omits it, and change_id goes back to the last confirmed value; the list
                        // is not redrawn here.
                        if (mClickPosition != -1) {
                            ConfirmProject2.DataBean.ItemBean itemBean = items.get(mClickPosition);
                            itemBean.pl_id = "";
                            tabs.put(mClickPosition, "");
                            change_id = preChange_id;
                        }
                    }
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                // A network failure undoes the clicked row the same way as a rejected status.
                if (mClickPosition != -1) {
                    ConfirmProject2.DataBean.ItemBean itemBean = items.get(mClickPosition);
                    itemBean.pl_id = "";
                    tabs.put(mClickPosition, "");
                    change_id = preChange_id;
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_activity_confirm_project_back:
                finish();
                break;
            case R.id.rl_fragment_unicorn_phone:// 客服电话
                showCustomerServiceDialog();
                break;
            case R.id.tv_price_system:// 价格体系

                // Returns early when Tools.notClick() reports true, so this tap does nothing.
                if (Tools.notClick()) {
                    return;
                }

                startActivity(new Intent(this, PriceSystemActivity.class));

                break;
            case R.id.rl_coupon:// 可用优惠券

                if (Tools.notClick()) {
                    return;
                }

                // The coupon screen gets the current total and, when known, the selected items;
                // request code 521 is sent, while onActivityResult() reacts to result code 522.
                if (Tools.checkNetState()) {
                    Intent intent = new Intent(this, AbleDiscountActivity.class);
                    intent.putExtra("money", total_price);
                    if (!TextUtils.isEmpty(opt_item)) {
                        intent.putExtra("opt_item", opt_item);
                    }
                    startActivityForResult(intent, 521);
                }

                break;
            case R.id.bt_activity_confirm_project_vote1:
                // A vote is sent only when the poll loaded, the click passes Tools.notClick() and
                // the network is up; button 1 maps to option 0 and button 2 to option 1.
                if (mConfirmVote != null && mConfirmVote.data != null && !Tools.notClick() && NetworkUtils.isNetworkAvailable()) {
                    voteSubmit(mConfirmVote.data.vote_id, mConfirmVote.data.option.get(0).option_id);
                }
                break;
            case R.id.bt_activity_confirm_project_vote2:
                if (mConfirmVote != null && mConfirmVote.data != null && !Tools.notClick() && NetworkUtils.isNetworkAvailable()) {
                    voteSubmit(mConfirmVote.data.vote_id, mConfirmVote.data.option.get(1).option_id);
                }
                break;
            case R.id.rl_activity_confirm_project_next:
                // Disabled first so repeated taps cannot post twice; each path below that does not
                // post, and both order callbacks, enable it again.
                mNext.setClickable(false);
                // The payable text is parsed as a number: 0 means no service is chosen, a negative
                // value is only logged, and any positive value submits.
                Float pay = Float.valueOf(payable);
                if (pay == 0) {
                    MToast.show("请选择服务项目");
                    mNext.setClickable(true);
                } else if (pay < 0) {
                    LogUtils.e("CommitOder :", "价格出错");
                    mNext.setClickable(true);
                } else {
                    commitAppointOrder();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提交预约订单
     */
    private void commitAppointOrder() {
        Map<String, String> params = new HashMap<>();

        // s_id and c_id are read again from the launching intent rather than from fields.
        params.put("s_id", mIntent.getStringExtra("s_id"));
        params.put("c_id", mIntent.getStringExtra("c_id"));
        params.put("appoint_time", Tools.appointTime(appoint_time));
        String project = project();
        params.put("project", project);
        params.put("remarks", mSay.getText().toString());
        // Normalises a missing coupon to empty strings so both coupon parameters are always
        // present.
        if (TextUtils.isEmpty(uc_id)) {
            uc_id = "";
            worth = "";
        }
        params.put("coupon_id", uc_id);
        params.put("coupon_price", worth);
        params.put("total_price", total_price);
        params.put("payable", payable);
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        String ot_id = mIntent.getStringExtra("ot_id");
        // ot_id falls back to "1" when the intent carries none or an empty one.
        if (TextUtils.isEmpty(ot_id)) {
            ot_id = "1";
        }
        params.put("ot_id", ot_id);
        params.put("g_id", "");

        LogUtils.e("appoint_time", Tools.appointTime(appoint_time));
        LogUtils.e("project", project);
        LogUtils.e("s_id", mIntent.getStringExtra("s_id") + "  ot_id  " + ot_id);
        LogUtils.e("c_id", c_id);
        LogUtils.e("coupon_price", worth);
        LogUtils.e("total_price", total_price);
        LogUtils.e("payable", payable);
        LogUtils.e("uc_id", uc_id);

        VolleyRequest.stringRequestPost(getApplicationContext(), "https://api.server.example/api_v1/Bespeak/submitOrder", "",
                params, new VolleyInterface(getApplicationContext(), VolleyInterface.mListener,
                        VolleyInterface.mErrorListener) {

                    @Override
                    public void onMySuccess(String result) {
                        mNext.setClickable(true);
                        // Status "1" with data opens the payment screen and closes the booking
                        // flow; any other status shows the server message, and a reply that cannot
                        // be parsed does nothing.
                        SubmitOrderResult submitOrderResult = JsonUtils.parseJsonToBean(result, SubmitOrderResult.class);
                        if (submitOrderResult != null) {
                            if (submitOrderResult.status.equals("1")) {
                                SubmitOrderResult.DataBean data = submitOrderResult.data;
                                if (data != null) {
                                    Intent intent = new Intent(ConfirmProjectActivity.this, OrderPayActivity.class);
                                    intent.putExtra("order_number", data.order_number);
                                    intent.putExtra("total_money", data.total_money);
                                    intent.putExtra("account", data.account);
                                    intent.putExtra("order_id", data.order_id);
                                    intent.putExtra("countdown", data.countdown);
                                    // from "0" is passed to OrderPayActivity with the order
                                    // details.
                                    intent.putExtra("from", "0");
                                    startActivity(intent);
                                    // Runs after startActivity so the payment screen is already
                                    // started when the flow behind it is finished.
                                    closeActivities();
                                }
                            } else {
                                MToast.show(submitOrderResult.msg);
                            }

                        }
                    }


                    @Override
                    public void onMyError(VolleyError error) {
                        mNext.setClickable(true);
                    }
                });

    }

    /**
     * 要关闭的所有activity
     */
    private void closeActivities() {
        // Activity classes finished after a successful order, this one included; each is passed to
        // AppManager.INSTANCE.finishActivity in order.
        Class[] stack = {
                ConfirmProjectActivity.class, ManAppointActivity.class, ManAgainAppointActivity.class,
                ManDetailActivity.class, StudioAppointActivity.class, StudioDetailActivity.class,
                OrderActivity.class, OrderDetailActivity.class
        };
        for (int i = 0; i < stack.length; i++) {
            AppManager.INSTANCE.finishActivity(stack[i]);
        }
    }

    private class SelectableProjectAdapter extends BaseAdapter {
        /**
         * One holder field shared by all getView calls; it is reset from a new object or the
         * reused view's tag before each row is bound.
         */
        ViewHolder holder = null;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View itemView, ViewGroup group) {
            if (itemView == null) {
                holder = new ViewHolder();
                itemView = View.inflate(getApplicationContext(), R.layout.item_selectable_project, null);
                holder.item = (TextView) itemView.findViewById(R.id.tv_item_selectable_project_item);
                holder.selected_project = (TextView) itemView.findViewById(R.id.tv_item_selecteable_project_selected);
                holder.selected_price = (TextView) itemView.findViewById(R.id.tv_item_selecteable_project_selected_price);
                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) itemView.getTag();
            }

            ConfirmProject2.DataBean.ItemBean itemBean = items.get(i);

            // A row without item_e shows "（可选）", hides its price and resets its tab to "", so a
            // redraw also clears the tab name for unchosen rows.
            if (TextUtils.isEmpty(itemBean.item_e)) {
                holder.selected_price.setVisibility(View.INVISIBLE);
                holder.selected_project.setText("（可选）");
                tabs.put(i, "");
            } else {
                holder.selected_price.setVisibility(View.VISIBLE);
                holder.selected_price.setText(itemBean.price);
                holder.selected_project.setText(itemBean.item_e);
            }

            // The item label is trimmed of surrounding whitespace before display.
            holder.item.setText(items.get(i).item.trim());

            return itemView;
        }

    }

    public void voteSubmit(String vote_id, String option_id) {

        // A user who is not logged in is sent to the login screen and no vote is posted.
        if (!SharedPreferenceUtils.getBoolean("is_login", false)) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        params.put("vote_id", vote_id);
        params.put("option_id", option_id);

        VolleyRequest.stringRequestPost(getApplicationContext(), "https://api.server.example/api_v1/Studio/doVote", "",
                params, new VolleyInterface(getApplicationContext(),
                        VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {

                        final VoteResult voteResult = JsonUtils.parseJsonToBean(result, VoteResult.class);

                        if (voteResult != null) {

                            // A parsed reply swaps the buttons for the results view and fills both
                            // result rows from the first two entries of data.
                            mVote.setVisibility(View.GONE);
                            mResult.setVisibility(View.VISIBLE);

                            final String ratio1 = voteResult.data.get(0).ratio;
                            mTv_result1.setText(subString(ratio1));
                            mTv_result1_text.setText(voteResult.data.get(0).answer);
                            final String ratio2 = voteResult.data.get(1).ratio;
                            mTv_result2.setText(subString(ratio2));
                            mTv_result2_text.setText(voteResult.data.get(1).answer);

                            // Animates both bars on a worker thread: 100 steps of 10 ms, each
                            // adding a hundredth of the ratio, so a ratio of 45 grows by 0.45 per
                            // step toward 45 over about one second.
                            new Thread(new Runnable() {
                                private float count1 = 0;
                                private float count2 = 0;

                                @Override
                                public void run() {
                                    for (int i = 0; i < 100; ++i) {

                                        try {
                                            count1 += Tools.toInt(subString(ratio1)) / 100.0;
                                            count2 += Tools.toInt(subString(ratio2)) / 100.0;
                                            Thread.sleep(10);
                                            // Progress bars must be changed on the UI thread, so
                                            // each step posts the truncated counts back there.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mPb_result1.setProgress((int) (count1));
                                                    mPb_result2.setProgress((int) (count2));
                                                }
                                            });
                                        } catch (Exception e) {

                                            e.printStackTrace();
                                        }

                                    }
                                }
                            }).start();

                        }

                    }

                    @Override
                    public void onMyError(VolleyError error) {

                    }
                });

    }

    /**
     * Drops the final character; for "45%" it returns "45", which Tools.toInt then turns into the
     * bar target.
     */
    private String subString(String str) {
        return str.substring(0, str.length() - 1);
    }

    /**
     * 弹出客服电话对话框
     */
    protected void showCustomerServiceDialog() {
        CustomerServiceDialog.Builder builder = new CustomerServiceDialog.Builder(this);
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dials the number stored under phone_400 with ACTION_DIAL, which opens the dialer
                // without placing the call.
                String number = SharedPreferenceUtils.getString("phone_400", "");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + number));
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Joins item.toString() of each row with a non-empty pl_id inside brackets; with rows A (set),
     * B (empty) and C (set) it returns "[A,C]", and with none set it returns "[]".
     */
    private String project() {
        StringBuffer sb = new StringBuffer();
        sb.append("[");

        for (int i = 0; i < items.size(); i++) {
            ConfirmProject2.DataBean.ItemBean item = items.get(i);

            if (!TextUtils.isEmpty(item.pl_id)) {
                sb.append(item.toString() + ",");
            }

        }

        String string = sb.toString();
        // Strips the trailing comma left after the last appended row.
        String temp = string.endsWith(",") ? string.substring(0, string.length() - 1) : string;
        return temp + "]";
    }




}
