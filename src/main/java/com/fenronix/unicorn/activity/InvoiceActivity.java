/*
 * Lets the user request an invoice for orders not yet invoiced. On creation it sizes every view by
 * the UnicornApplication rate factors, then posts check_invoice to fill the amount, the allowed
 * content types and the order id string. Tapping the order row fetches no_invoice_order and opens
 * InvoiceSelectOrderActivity; its RESULT_OK reply under request code 100 replaces the amount and
 * order_list. The content and area rows open dialogs that write mType and the province, city and
 * county texts back into the page. Submit checks the form, then posts save_invoice with these
 * shared fields, and a result of "1" opens the history page and closes this one.
 */
package com.fenronix.unicorn.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.InvoiceInfo;
import com.fenronix.unicorn.bean.SubmitInvoiceResult;
import com.fenronix.unicorn.dialog.SelectCityDialog;
import com.fenronix.unicorn.dialog.SelectContentDialog;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.NetworkUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 开发票页面
 */
public class InvoiceActivity extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * 返回上一页
	 */
	private ImageView mIv_back;
	/**
	 * 发票申请情况 & 历史发票
	 */
	private Button mBt_statement, mBt_history;
	/**
	 * 选择订单
	 */
	private RelativeLayout mRl_select_order;
	/**
	 * 开票金额
	 */
	private TextView mTv_money;
	/**
	 * 选择发票内容
	 */
	private RelativeLayout mRl_content;
	/**
	 * 发票内容展示 & 右箭头
	 */
	private TextView mTv_contents;
	/**
	 * Arrow beside the content row, kept as a field so the content dialog's show and dismiss
	 * listeners can swap its drawable and size.
	 */
	private ImageView mIv_content_more;
	/**
	 * 发票抬头
	 */
	private EditText mEt_title;
	/**
	 * 选择地区
	 */
	private RelativeLayout mRl_area;
	/**
	 * 展示地区 & 右箭头
	 */
	private TextView mTv_province, mTv_city, mTv_county;
	/**
	 * Arrow beside the area row, swapped by the city dialog's show and dismiss listeners in the
	 * same way as the content arrow.
	 */
	private ImageView mIv_area_more;
	/**
	 * 收件人姓名
	 */
	private EditText mEt_consignee;
	/**
	 * 收件人电话
	 */
	private EditText mEt_phone;
	/**
	 * 详细地址
	 */
	private EditText mEt_address;
	/**
	 * 提交申请按钮
	 */
	private Button mBt_submit;
	/**
	 * 发票状态
	 */
	private TextView mTv_state;
	/**
	 * 可开发票的订单
	 */
	private InvoiceInfo mInvoiceInfo;
	/**
	 * 发票类型
	 */
	private int mType = -1;
	/**
	 * 发票内容
	 */
	private ArrayList<String> mTypes;
	/**
	 * 需要开票的订单ID字符串
	 */
	private String order_list;

	/**
	 * Delay in milliseconds (5 * 1000 = 5000) before the state hint is hidden, and the period of
	 * each later repost of that runnable.
	 */
	private int DELYED = 5 * 1000;

	/**
	 * Created with the activity, so it is tied to the thread that builds the activity and runs its
	 * posted runnables on that same thread.
	 */
	private final Handler mHandler = new Handler();

	@Override
	protected void onDestroy() {
		// Passing null removes every pending callback and message. This includes the state-hiding
		// runnable, which reposts itself and would otherwise keep running after the activity is
		// gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice);
		// initView must run before initData, because initData attaches listeners to, and its
		// network callback writes into, views that initView looks up.
		initView();
		initData();
	}

	private void initView() {
		RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_activity_invoice_title);
		RelativeLayout.LayoutParams rl_title_params = (RelativeLayout.LayoutParams) rl_title.getLayoutParams();
		// Every size here is a design value multiplied by a rate field and truncated by the int
		// cast. For example, 88 * 1.5 gives 132 px, and 22 * 1.37 = 30.14 becomes 30.
		rl_title_params.height = (int) (88 * UnicornApplication.HEIGHT_RATE);
		rl_title.setLayoutParams(rl_title_params);

		mIv_back = (ImageView) findViewById(R.id.iv_activity_invoice_back);
		RelativeLayout.LayoutParams ib_back_params = (RelativeLayout.LayoutParams) mIv_back.getLayoutParams();
		ib_back_params.width = (int) (98 * UnicornApplication.WIDTH_RATE);
		mIv_back.setLayoutParams(ib_back_params);
		// Only the left, top and bottom padding are scaled. The right side stays 0, so the 98-wide
		// back button leaves its icon's trailing space empty.
		mIv_back.setPadding((int) (28 * UnicornApplication.WIDTH_RATE), (int) (22 * UnicornApplication.HEIGHT_RATE), 0,
				(int) (22 * UnicornApplication.HEIGHT_RATE));

		TextView tv_title = (TextView) findViewById(R.id.tv_activity_invoice_title);
		// COMPLEX_UNIT_PX makes the size raw pixels, so the FONT_SIZE_RATE product alone decides
		// the rendered size, with no extra sp scaling.
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * UnicornApplication.FONT_SIZE_RATE);

		RelativeLayout rl_state_history = (RelativeLayout) findViewById(R.id.rl_activity_invoice_statement_and_history);
		RelativeLayout.LayoutParams rl_state_history_params = (RelativeLayout.LayoutParams) rl_state_history.getLayoutParams();
		rl_state_history_params.height = (int) (90 * UnicornApplication.HEIGHT_RATE);
		// A scaled right margin of 50 keeps the statement and history buttons away from the screen
		// edge.
		rl_state_history_params.setMargins(0, 0, (int) (50 * UnicornApplication.WIDTH_RATE), 0);
		rl_state_history.setLayoutParams(rl_state_history_params);

		ImageView iv_portrait_line1 = (ImageView) findViewById(R.id.iv_activity_invoice_portrait_line1);
		RelativeLayout.LayoutParams iv_portrait_line1_params = (RelativeLayout.LayoutParams) iv_portrait_line1.getLayoutParams();
		iv_portrait_line1_params.height = (int) (38 * UnicornApplication.HEIGHT_RATE);
		iv_portrait_line1.setLayoutParams(iv_portrait_line1_params);

		mBt_statement = (Button) findViewById(R.id.bt_activity_invoice_statement);
		RelativeLayout.LayoutParams bt_statement_params = (RelativeLayout.LayoutParams) mBt_statement.getLayoutParams();
		// The statement and history buttons each get a margin of 22 toward the divider line
		// between them, so they sit symmetrically around it.
		bt_statement_params.setMargins(0, 0, (int) (22 * UnicornApplication.WIDTH_RATE), 0);
		mBt_statement.setLayoutParams(bt_statement_params);
		mBt_statement.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		mBt_history = (Button) findViewById(R.id.bt_activity_invoice_history);
		RelativeLayout.LayoutParams bt_history_params = (RelativeLayout.LayoutParams) mBt_history.getLayoutParams();
		bt_history_params.setMargins((int) (22 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
		mBt_history.setLayoutParams(bt_history_params);
		mBt_history.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		ImageView iv_landscape_line1 = (ImageView) findViewById(R.id.iv_activity_invoice_landscape_line1);
		RelativeLayout.LayoutParams iv_landscape_line1_params = (RelativeLayout.LayoutParams) iv_landscape_line1.getLayoutParams();
		iv_landscape_line1_params.width = (int) (310 * UnicornApplication.WIDTH_RATE);
		iv_landscape_line1.setLayoutParams(iv_landscape_line1_params);

		mRl_select_order = (RelativeLayout) findViewById(R.id.rl_activity_invoice_select_order);
		RelativeLayout.LayoutParams rl_select_order_params = (RelativeLayout.LayoutParams) mRl_select_order.getLayoutParams();
		rl_select_order_params.height = (int) (120 * UnicornApplication.HEIGHT_RATE);
		mRl_select_order.setLayoutParams(rl_select_order_params);

		TextView tv_money_hint = (TextView) findViewById(R.id.tv_activity_invoice_money_hint);
		RelativeLayout.LayoutParams tv_money_hint_params = (RelativeLayout.LayoutParams) tv_money_hint.getLayoutParams();
		tv_money_hint_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
		tv_money_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		mTv_money = (TextView) findViewById(R.id.tv_activity_invoice_money);
		RelativeLayout.LayoutParams tv_money_params = (RelativeLayout.LayoutParams) mTv_money.getLayoutParams();
		// Each value column (amount, title, content, consignee, phone, address) starts at a left
		// margin of 182 while its label starts at 28, so values line up under one another.
		tv_money_params.setMargins((int) (182 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
		mTv_money.setLayoutParams(tv_money_params);
		mTv_money.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		ImageView iv_money_more = (ImageView) findViewById(R.id.iv_activity_invoice_money_more);
		RelativeLayout.LayoutParams iv_money_more_params = (RelativeLayout.LayoutParams) iv_money_more.getLayoutParams();
		iv_money_more_params.width = (int) (12 * UnicornApplication.WIDTH_RATE);
		iv_money_more_params.height = (int) (22 * UnicornApplication.HEIGHT_RATE);
		iv_money_more_params.setMargins(0, 0, (int) (28 * UnicornApplication.WIDTH_RATE), 0);
		iv_money_more.setLayoutParams(iv_money_more_params);

		RelativeLayout rl_invoice_title = (RelativeLayout) findViewById(R.id.rl_activity_invoice_invoie_title);
		RelativeLayout.LayoutParams rl_invoice_title_params = (RelativeLayout.LayoutParams) rl_invoice_title.getLayoutParams();
		rl_invoice_title_params.height = (int) (120 * UnicornApplication.HEIGHT_RATE);
		rl_invoice_title.setLayoutParams(rl_invoice_title_params);

		TextView tv_invoice_title_hint = (TextView) findViewById(R.id.tv_activity_invoice_title_hint);
		RelativeLayout.LayoutParams tv_invoice_title_hint_params = (RelativeLayout.LayoutParams) tv_invoice_title_hint.getLayoutParams();
		tv_invoice_title_hint_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
		tv_invoice_title_hint.setLayoutParams(tv_invoice_title_hint_params);
		tv_invoice_title_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		mEt_title = (EditText) findViewById(R.id.et_activity_invoice_title);
		RelativeLayout.LayoutParams et_title_params = (RelativeLayout.LayoutParams) mEt_title.getLayoutParams();
		et_title_params.setMargins((int) (182 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
		mEt_title.setLayoutParams(et_title_params);
		// The edit fields start at 24, the size used while empty. The text watchers in initData
		// switch them to 30 once text is typed.
		mEt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * UnicornApplication.FONT_SIZE_RATE);

		mRl_content = (RelativeLayout) findViewById(R.id.rl_activity_invoice_content);
		RelativeLayout.LayoutParams rl_content_params = (RelativeLayout.LayoutParams) mRl_content.getLayoutParams();
		rl_content_params.height = (int) (120 * UnicornApplication.HEIGHT_RATE);
		mRl_content.setLayoutParams(rl_content_params);

		TextView tv_content_hint = (TextView) findViewById(R.id.tv_activity_invoice_content_hint);
		RelativeLayout.LayoutParams tb_content_hint_params = (RelativeLayout.LayoutParams) tv_content_hint.getLayoutParams();
		tb_content_hint_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
		tv_content_hint.setLayoutParams(tb_content_hint_params);
		tv_content_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		mTv_contents = (TextView) findViewById(R.id.tv_activity_invoice_content);
		RelativeLayout.LayoutParams tv_contents_params = (RelativeLayout.LayoutParams) mTv_contents.getLayoutParams();
		tv_contents_params.setMargins((int) (182 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
		mTv_contents.setLayoutParams(tv_contents_params);
		mTv_contents.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * UnicornApplication.FONT_SIZE_RATE);

		mIv_content_more = (ImageView) findViewById(R.id.iv_activity_invoice_content_more);
		RelativeLayout.LayoutParams iv_content_more_params = (RelativeLayout.LayoutParams) mIv_content_more.getLayoutParams();
		iv_content_more_params.width = (int) (12 * UnicornApplication.WIDTH_RATE);
		iv_content_more_params.height = (int) (22 * UnicornApplication.HEIGHT_RATE);
		iv_content_more_params.setMargins(0, 0, (int) (28 * UnicornApplication.WIDTH_RATE), 0);
		mIv_content_more.setLayoutParams(iv_content_more_params);

		RelativeLayout rl_consignee = (RelativeLayout) findViewById(R.id.rl_activity_invoice_consignee);
		RelativeLayout.LayoutParams rl_consignee_params = (RelativeLayout.LayoutParams) rl_consignee.getLayoutParams();
		rl_consignee_params.height = (int) (120 * UnicornApplication.HEIGHT_RATE);
		rl_consignee.setLayoutParams(rl_consignee_params);

		TextView tv_consignee_hint = (TextView) findViewById(R.id.tv_activity_invoice_consignee_hint);
		RelativeLayout.LayoutParams tv_consignee_hint_params = (RelativeLayout.LayoutParams) tv_consignee_hint.getLayoutParams();
		tv_consignee_hint_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
		tv_consignee_hint.setLayoutParams(tv_consignee_hint_params);
		tv_consignee_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		mEt_consignee = (EditText) findViewById(R.id.et_activity_invoice_consignee);
		RelativeLayout.LayoutParams et_consignee_params = (RelativeLayout.LayoutParams) mEt_consignee.getLayoutParams();
		et_consignee_params.setMargins((int) (182 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
		mEt_consignee.setLayoutParams(et_consignee_params);
		mEt_consignee.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * UnicornApplication.FONT_SIZE_RATE);

		RelativeLayout rl_phone = (RelativeLayout) findViewById(R.id.rl_activity_invoice_phone);
		RelativeLayout.LayoutParams rl_phone_params = (RelativeLayout.LayoutParams) rl_phone.getLayoutParams();
		rl_phone_params.height = (int) (120 * UnicornApplication.HEIGHT_RATE);
		rl_phone.setLayoutParams(rl_phone_params);

		TextView tv_phone_hint = (TextView) findViewById(R.id.tv_activity_invoice_phone_hint);
		RelativeLayout.LayoutParams tv_phone_hint_params = (RelativeLayout.LayoutParams) tv_phone_hint.getLayoutParams();
		tv_phone_hint_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
		tv_phone_hint.setLayoutParams(tv_phone_hint_params);
		tv_phone_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		mEt_phone = (EditText) findViewById(R.id.et_activity_invoice_phone);
		RelativeLayout.LayoutParams et_phone_params = (RelativeLayout.LayoutParams) mEt_phone.getLayoutParams();
		et_phone_params.setMargins((int) (182 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
		mEt_phone.setLayoutParams(et_phone_params);
		mEt_phone.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * UnicornApplication.FONT_SIZE_RATE);

		mRl_area = (RelativeLayout) findViewById(R.id.rl_activity_invoice_area);
		RelativeLayout.LayoutParams rl_area_params = (RelativeLayout.LayoutParams) mRl_area.getLayoutParams();
		rl_area_params.height = (int) (120 * UnicornApplication.HEIGHT_RATE);
		mRl_area.setLayoutParams(rl_area_params);

		LinearLayout ll_area = (LinearLayout) findViewById(R.id.ll_activity_invoice_area);
		RelativeLayout.LayoutParams ll_area_params = (RelativeLayout.LayoutParams) ll_area.getLayoutParams();
		// The area row is one LinearLayout holding the label and the three region texts, so it is
		// inset by 28 on both sides instead of positioning each text.
		ll_area_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), 0, (int) (28 * UnicornApplication.WIDTH_RATE), 0);
		ll_area.setLayoutParams(ll_area_params);

		TextView tv_area_hint = (TextView) findViewById(R.id.tv_activity_invoice_area_hint);
		tv_area_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		mTv_province = (TextView) findViewById(R.id.tv_activity_invoice_province);
		mTv_province.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		mTv_city = (TextView) findViewById(R.id.tv_activity_invoice_city);
		mTv_city.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		mTv_county = (TextView) findViewById(R.id.tv_activity_invoice_county);
		mTv_county.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		mIv_area_more = (ImageView) findViewById(R.id.iv_activity_invoice_area_more);
		RelativeLayout.LayoutParams iv_area_more_params = (RelativeLayout.LayoutParams) mIv_area_more.getLayoutParams();
		iv_area_more_params.width = (int) (12 * UnicornApplication.WIDTH_RATE);
		iv_area_more_params.height = (int) (22 * UnicornApplication.HEIGHT_RATE);
		mIv_area_more.setLayoutParams(iv_area_more_params);

		RelativeLayout rl_address = (RelativeLayout) findViewById(R.id.rl_activity_invoice_address);
		RelativeLayout.LayoutParams rl_address_params = (RelativeLayout.LayoutParams) rl_address.getLayoutParams();
		rl_address_params.height = (int) (120 * UnicornApplication.HEIGHT_RATE);
		rl_address.setLayoutParams(rl_address_params);

		TextView tv_address_hint = (TextView) findViewById(R.id.tv_activity_invoice_address_hint);
		RelativeLayout.LayoutParams tv_address_hint_params = (RelativeLayout.LayoutParams) tv_address_hint.getLayoutParams();
		tv_address_hint_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
		tv_address_hint.setLayoutParams(tv_address_hint_params);
		tv_address_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		mEt_address = (EditText) findViewById(R.id.et_activity_invoice_address);
		RelativeLayout.LayoutParams et_address_params = (RelativeLayout.LayoutParams) mEt_address.getLayoutParams();
		et_address_params.setMargins((int) (182 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
		mEt_address.setLayoutParams(et_address_params);
		mEt_address.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * UnicornApplication.FONT_SIZE_RATE);

		mBt_submit = (Button) findViewById(R.id.bt_activity_invoice_submit);
		RelativeLayout.LayoutParams bt_submit_params = (RelativeLayout.LayoutParams) mBt_submit.getLayoutParams();
		bt_submit_params.width = (int) (366 * UnicornApplication.WIDTH_RATE);
		bt_submit_params.height = (int) (80 * UnicornApplication.HEIGHT_RATE);
		// A top margin of 68 separates the submit button from the address row above it.
		bt_submit_params.setMargins(0, (int) (68 * UnicornApplication.HEIGHT_RATE), 0, 0);
		mBt_submit.setLayoutParams(bt_submit_params);
		mBt_submit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38 * UnicornApplication.FONT_SIZE_RATE);

		TextView tv_post_state1 = (TextView) findViewById(R.id.tv_activity_invoice_post_state1);
		RelativeLayout.LayoutParams tv_post_state1_params = (RelativeLayout.LayoutParams) tv_post_state1.getLayoutParams();
		tv_post_state1_params.setMargins(0, (int) (18 * UnicornApplication.HEIGHT_RATE), 0, 0);
		tv_post_state1.setLayoutParams(tv_post_state1_params);
		tv_post_state1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * UnicornApplication.FONT_SIZE_RATE);

		TextView tv_post_state2 = (TextView) findViewById(R.id.tv_activity_invoice_post_state2);
		RelativeLayout.LayoutParams tv_post_state2_params = (RelativeLayout.LayoutParams) tv_post_state2.getLayoutParams();
		tv_post_state2_params.setMargins(0, (int) (4 * UnicornApplication.HEIGHT_RATE), 0, 0);
		tv_post_state2.setLayoutParams(tv_post_state2_params);
		tv_post_state2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * UnicornApplication.FONT_SIZE_RATE);

		mTv_state = (TextView) findViewById(R.id.tv_activity_invoice_state);
		// Horizontal padding of 28 on each side keeps the state text aligned with the labels of
		// the rows above.
		mTv_state.setPadding((int) (28 * UnicornApplication.WIDTH_RATE), 0, (int) (28 * UnicornApplication.WIDTH_RATE), 0);
		mTv_state.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * UnicornApplication.FONT_SIZE_RATE);
	}

	private void initData() {
		Map<String, String> params = new HashMap<String, String>();
		// Both token values are read with "" as the default, so a missing token is still sent as
		// an empty parameter rather than omitted.
		params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
		VolleyRequest.stringRequestPost(getApplicationContext(), "https://api.invoice-shop.example/api_v1/Vip/check_invoice", "", params, new VolleyInterface(
				getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {

			@Override
			public void onMySuccess(String result) {
				// If parsing yields null, the method returns and leaves mInvoiceInfo, mTypes and
				// order_list as they were. The click handlers test mInvoiceInfo for null before
				// using it.
				mInvoiceInfo = JsonUtils.parseJsonToBean(result, InvoiceInfo.class);
				if (mInvoiceInfo == null) {
					return;
				}
				// An empty money value shows the "no invoiceable orders" text. The select-order
				// and submit clicks check the same money field, so both stop with that message.
				if (TextUtils.isEmpty(mInvoiceInfo.data.money)) {
					mTv_money.setText("暂无可开发票订单");
				} else {
					mTv_money.setText("¥" + mInvoiceInfo.data.money);
				}
				// A new list is filled from data.type each time. Until this response is parsed,
				// mTypes is still null when the content dialog is built.
				mTypes = new ArrayList<String>();
				mTypes.addAll(mInvoiceInfo.data.type);
				// The server's order id string becomes the default selection, which is sent on
				// submit unless InvoiceSelectOrderActivity returns a different one.
				order_list = mInvoiceInfo.data.order_list;
			}

			@Override
			public void onMyError(VolleyError error) {

			}
		});

		// 延时隐藏发票状态提示
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					// The runnable posts itself again before hiding the view, so once started it
					// keeps running every DELYED milliseconds until onDestroy removes it. The first
					// run comes DELYED after initData.
					mHandler.postDelayed(this, DELYED);
					mTv_state.setVisibility(View.GONE);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The first run is scheduled here, once; every later run comes from the runnable's own
		// postDelayed.
		mHandler.postDelayed(r, DELYED);

		// A single onClick handles all seven clickable views and tells them apart by view id.
		mIv_back.setOnClickListener(this);
		mBt_statement.setOnClickListener(this);
		mBt_history.setOnClickListener(this);
		mRl_select_order.setOnClickListener(this);
		mRl_content.setOnClickListener(this);
		mRl_area.setOnClickListener(this);
		mBt_submit.setOnClickListener(this);

		mEt_title.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The length check after each edit drives the size: 0 characters restores the
				// smaller hint size 24, and any text switches to 30. The three watchers below
				// repeat this for their own fields.
				if (s.length() == 0) {
					mEt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * UnicornApplication.FONT_SIZE_RATE);
				} else {
					mEt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mEt_consignee.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					mEt_consignee.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * UnicornApplication.FONT_SIZE_RATE);
				} else {
					mEt_consignee.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mEt_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					mEt_phone.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * UnicornApplication.FONT_SIZE_RATE);
				} else {
					mEt_phone.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mEt_address.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					mEt_address.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * UnicornApplication.FONT_SIZE_RATE);
				} else {
					mEt_address.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_activity_invoice_back:
				finish();
				break;
			case R.id.bt_activity_invoice_statement:// 发票申请情况
				// Tools.notClick() gates every navigation and dialog case. The action runs only
				// when it returns false; back is the one case without this gate.
				if (!Tools.notClick()) {
					Intent i = new Intent(InvoiceActivity.this, InvoiceStateActivity.class);
					startActivity(i);
				}
				break;
			case R.id.bt_activity_invoice_history:
				if (!Tools.notClick()) {
					Intent i2 = new Intent(getApplicationContext(), InvoiceHistoryActivity.class);
					startActivity(i2);
				}
				break;
			case R.id.rl_activity_invoice_select_order:
				if (!Tools.notClick()) {
					// The amount and order list can only be changed when check_invoice reported a
					// non-empty amount. Otherwise the user gets the message and the click does
					// nothing more.
					if (mInvoiceInfo == null || TextUtils.isEmpty(mInvoiceInfo.data.money)) {
						MToast.show("暂无可开发票订单");
						return;
					}
					// With no network, the tap is silently ignored; no request is made and no
					// message is shown.
					if (NetworkUtils.isNetworkAvailable()) {
						getNoInvoiceOrder();
					}
				}
				break;
			case R.id.rl_activity_invoice_content:
				if (!Tools.notClick()) {
					showSelectContentDialog();
				}
				break;
			case R.id.rl_activity_invoice_area:
				if (!Tools.notClick()) {
					showSelectCityDialog();
				}
				break;
			case R.id.bt_activity_invoice_submit:
				if (!Tools.notClick()) {
					// This repeats the select-order guard, so submitInvoiceApply is never reached
					// while mInvoiceInfo is null or its money is empty.
					if (mInvoiceInfo == null || TextUtils.isEmpty(mInvoiceInfo.data.money)) {
						MToast.show("暂无可开发票订单");
						return;
					}
					submitInvoiceApply();
				}
				break;
		}
	}

	/**
	 * 提交发票申请
	 */
	private void submitInvoiceApply() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
		// Fields are checked in order: title, content type, consignee, phone, address. Only the
		// first missing one is reported before returning. The region texts are not checked and are
		// sent as displayed.
		if (TextUtils.isEmpty(mEt_title.getText().toString())) {
			MToast.show("请输入发票抬头");
			return;
		} else if (mType == -1) {
			MToast.show("请选择发票内容");
			return;
		} else if (TextUtils.isEmpty(mEt_consignee.getText().toString())) {
			MToast.show("请输入收件人姓名");
			return;
		} else if (TextUtils.isEmpty(mEt_phone.getText().toString())) {
			MToast.show("请输入收件电话");
			return;
		} else if (TextUtils.isEmpty(mEt_address.getText().toString())) {
			MToast.show("请输入详细地址");
			return;
		}
		// The displayed amount always begins with the "¥" added in onMySuccess or
		// onActivityResult, and substring(1) strips that one character. For example, "¥120.00" is
		// sent as "120.00".
		params.put("money", mTv_money.getText().toString().substring(1));
		params.put("consignee", mEt_consignee.getText().toString());
		params.put("phone", mEt_phone.getText().toString());
		params.put("province", mTv_province.getText().toString());
		params.put("city", mTv_city.getText().toString());
		params.put("district", mTv_county.getText().toString());
		params.put("address", mEt_address.getText().toString());
		params.put("title", mEt_title.getText().toString());
		// The int type is turned into its decimal string, for example 2 becomes "2", since every
		// parameter is a String.
		params.put("type", mType + "");
		// This sends either the ids from check_invoice or those last returned by
		// InvoiceSelectOrderActivity.
		params.put("order_list", order_list);
		VolleyRequest.stringRequestPost(InvoiceActivity.this, "https://api.invoice-shop.example/api_v1/Vip/save_invoice", "", params, new VolleyInterface(
				InvoiceActivity.this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {

			@Override
			public void onMySuccess(String result) {
				SubmitInvoiceResult submitInvoiceResult = JsonUtils.parseJsonToBean(result, SubmitInvoiceResult.class);
				// Only a result of "1" counts as success. It shows the server message, opens the
				// history page and finishes this activity. Any other result, or a parse failure,
				// leaves the form on screen unchanged.
				if (submitInvoiceResult != null && submitInvoiceResult.data.result.equals("1")) {
					MToast.show(submitInvoiceResult.data.msg);
					startActivity(new Intent(InvoiceActivity.this, InvoiceHistoryActivity.class));
					finish();
				}
			}

			@Override
			public void onMyError(VolleyError error) {

			}
		});
	}

	private void getNoInvoiceOrder() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
		VolleyRequest.stringRequestPost(getApplicationContext(), "https://api.invoice-shop.example/api_v1/Vip/no_invoice_order", "", params, new VolleyInterface(
				getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {

			@Override
			public void onMySuccess(String result) {
				// The raw response JSON is passed on unparsed, together with the current
				// order_list and money, so the selection page can start from the current choice.
				Intent intent = new Intent(getApplicationContext(), InvoiceSelectOrderActivity.class);
				intent.putExtra("json", result);
				intent.putExtra("order_list", order_list);
				intent.putExtra("money", mInvoiceInfo.data.money);
				// Request code 100 is the value onActivityResult matches to take the chosen amount
				// and ids back.
				startActivityForResult(intent, 100);
			}

			@Override
			public void onMyError(VolleyError error) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as the user backing out, keeps the previous amount
		// and order_list.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
				case 100:
					// The "¥" prefix is added again here, which submitInvoiceApply's substring(1)
					// depends on.
					mTv_money.setText("¥" + data.getStringExtra("money"));
					order_list = data.getStringExtra("order_list");
					break;
			}
		}
	}

	private void showSelectContentDialog() {
		// The dialog is built from mTypes, the list filled from check_invoice data.type.
		SelectContentDialog.Builder builder = new SelectContentDialog.Builder(this, mTypes);
		builder.setConfirmListener(new SelectContentDialog.Builder.CompleteListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

			@Override
			public void refreshActivity(String content, int type) {
				// The dialog reports the chosen text and its type code together. The text is shown
				// and the code is stored for submit, and the text grows to 30 as with the edit
				// fields.
				mType = type;
				mTv_contents.setText(content);
				mTv_contents.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);
			}
		});

		builder.setNegativeButton(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		SelectContentDialog selectContentDialog = builder.create();
		selectContentDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// While the dialog is open, the arrow changes to the alternate drawable and its
				// width and height swap from 12 by 22 to 22 by 12 to fit that image.
				mIv_content_more.setImageDrawable(getResources().getDrawable(R.drawable.common_list_arrows_more2));
				RelativeLayout.LayoutParams iv_content_more_params = (RelativeLayout.LayoutParams) mIv_content_more.getLayoutParams();
				iv_content_more_params.width = (int) (22 * UnicornApplication.WIDTH_RATE);
				iv_content_more_params.height = (int) (12 * UnicornApplication.HEIGHT_RATE);
				iv_content_more_params.setMargins(0, 0, (int) (28 * UnicornApplication.WIDTH_RATE), 0);
				mIv_content_more.setLayoutParams(iv_content_more_params);
			}
		});

		selectContentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// On dismiss, the original drawable and the 12 by 22 size from initView are
				// restored. This runs whether the dialog closed through confirm, cancel or any
				// other path.
				mIv_content_more.setImageDrawable(getResources().getDrawable(R.drawable.common_list_arrows_more));
				RelativeLayout.LayoutParams iv_content_more_params = (RelativeLayout.LayoutParams) mIv_content_more.getLayoutParams();
				iv_content_more_params.width = (int) (12 * UnicornApplication.WIDTH_RATE);
				iv_content_more_params.height = (int) (22 * UnicornApplication.HEIGHT_RATE);
				iv_content_more_params.setMargins(0, 0, (int) (28 * UnicornApplication.WIDTH_RATE), 0);
				mIv_content_more.setLayoutParams(iv_content_more_params);
			}
		});

		selectContentDialog.show();
	}

	private void showSelectCityDialog() {
		SelectCityDialog.Builder builder = new SelectCityDialog.Builder(this);

		builder.setNegativeButton(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setConfirmButton(new SelectCityDialog.Builder.ConfirmListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

			@Override
			public void refreshActivity(String province, String city, String county) {
				// The three region strings are displayed as given. submitInvoiceApply later reads
				// them back from these TextViews as province, city and district.
				mTv_province.setText(province);
				mTv_city.setText(city);
				mTv_county.setText(county);
			}
		});

		SelectCityDialog selectCityDialog = builder.create();
		selectCityDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// Same swap as the content arrow, except that no margins are set here, matching
				// initView, which gives this arrow no right margin.
				mIv_area_more.setImageDrawable(getResources().getDrawable(R.drawable.common_list_arrows_more2));
				RelativeLayout.LayoutParams iv_area_params = (RelativeLayout.LayoutParams) mIv_area_more.getLayoutParams();
				iv_area_params.width = (int) (22 * UnicornApplication.WIDTH_RATE);
				iv_area_params.height = (int) (12 * UnicornApplication.HEIGHT_RATE);
				mIv_area_more.setLayoutParams(iv_area_params);
			}
		});

		selectCityDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Restores the initial 12 by 22 size and drawable, so every open of the dialog
				// starts from the same arrow state.
				mIv_area_more.setImageDrawable(getResources().getDrawable(R.drawable.common_list_arrows_more));
				RelativeLayout.LayoutParams iv_area_more_params = (RelativeLayout.LayoutParams) mIv_area_more.getLayoutParams();
				iv_area_more_params.width = (int) (12 * UnicornApplication.WIDTH_RATE);
				iv_area_more_params.height = (int) (22 * UnicornApplication.HEIGHT_RATE);
				mIv_area_more.setLayoutParams(iv_area_more_params);
			}
		});

		selectCityDialog.show();
	}
}
