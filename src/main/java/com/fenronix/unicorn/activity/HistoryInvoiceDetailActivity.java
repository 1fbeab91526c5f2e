/*
 * Shows the details of one past invoice: its status, courier, tracking number and shipping fee,
 * its creation time, title and title type, and the recipient's name, phone and address. onCreate
 * inflates the layout, then initView finds each view, scales its margins and text size from design
 * units, and keeps the value views in fields. initData then posts a request with the stored tokens
 * and the invoice id from the launching intent. On success the JSON is parsed into
 * HistoryInvoiceDetail and copied into those fields; on failure a toast is shown. The back icon
 * closes the screen.
 */
package com.fenronix.unicorn.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.HistoryInvoiceDetail;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;

import java.util.HashMap;
import java.util.Map;

public class HistoryInvoiceDetailActivity extends SwipeBackActivity implements View.OnClickListener
{
	/**
	 * The value views below are assigned in initView and written only by the success callback in
	 * initData; the hint labels beside them stay local because nothing changes them after sizing.
	 */
	private TextView mTv_status;				// 发票状态
	private TextView mTv_post_com;				// 快递公司
	private TextView mTv_post_id;				// 快递单号
	/**
	 * Holds either the fee string from the response or a fixed label when that string is exactly
	 * "0".
	 */
	private TextView mTv_post_pay;				// 快递费

	private TextView mTv_created_time;			// 创建时间

	private TextView mTv_invoice_title;			// 发票抬头
	private TextView mTv_invoice_type;			// 抬头类型

	private TextView mTv_invoice_name;			// 收件人
	private TextView mTv_invoiice_phone;		// 收件手机
	private TextView mTv_invoice_address;		// 收件地址

	/**
	 * The order matters: the layout must be inflated before initView can find views, and initView
	 * must assign the fields before the request callback in initData writes into them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_invoice_detail);
		initView();
		initData();
	}

	/**
	 * Every size here is a design-unit number multiplied by a rate from UnicornApplication and
	 * truncated to int. For example, with HEIGHT_RATE 0.5 the title bar height becomes (int)(88 *
	 * 0.5) = 44 px. Each LayoutParams cast must match the parent type in the layout file, so
	 * moving a view to another parent type throws ClassCastException here.
	 */
	private void initView()
	{
		RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_activity_history_invoice_detail_title);
		RelativeLayout.LayoutParams rl_title_params = (RelativeLayout.LayoutParams) rl_title.getLayoutParams();
		// The params object is edited in place and then set back, so the view is measured again
		// with the new height.
		rl_title_params.height = (int) (88 * UnicornApplication.HEIGHT_RATE);
		rl_title.setLayoutParams(rl_title_params);

		ImageView iv_back = (ImageView) findViewById(R.id.iv_activity_history_invoice_detail_back);
		RelativeLayout.LayoutParams iv_back_params = (RelativeLayout.LayoutParams) iv_back.getLayoutParams();
		iv_back_params.width = (int) (98 * UnicornApplication.WIDTH_RATE);
		iv_back.setLayoutParams(iv_back_params);
		// Padding is left 28, top 22, right 0 and bottom 22 design units, which shrinks the icon
		// inside its 98-unit-wide touch area.
		iv_back.setPadding((int) (28 * UnicornApplication.WIDTH_RATE), (int) (22 * UnicornApplication.HEIGHT_RATE), 0, (int) (22 * UnicornApplication.HEIGHT_RATE));
		iv_back.setOnClickListener(this);

		TextView tv_title = (TextView) findViewById(R.id.tv_activity_history_invoice_detail_title);
		// COMPLEX_UNIT_PX means the size is taken as raw pixels, so FONT_SIZE_RATE is the only
		// scaling applied; for example 34 * 1.5 gives 51 px.
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * UnicornApplication.FONT_SIZE_RATE);

		// The three content blocks, post, content and receiver, sit in a RelativeLayout and each
		// gets the same 28-unit side margins. The rows inside them use LinearLayout params
		// instead.
		LinearLayout ll_post = (LinearLayout) findViewById(R.id.ll_activity_history_invoice_detail_post);
		RelativeLayout.LayoutParams ll_post_params = (RelativeLayout.LayoutParams) ll_post.getLayoutParams();
		ll_post_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), 0, (int) (28 * UnicornApplication.WIDTH_RATE), 0);
		ll_post.setLayoutParams(ll_post_params);

		// The first row of each block gets a 40-unit top margin and each later row 30, so the gap
		// after a divider is wider than the gap between rows.
		LinearLayout ll_status = (LinearLayout) findViewById(R.id.ll_activity_history_invoice_detail_status);
		LinearLayout.LayoutParams ll_status_params = (LinearLayout.LayoutParams) ll_status.getLayoutParams();
		ll_status_params.setMargins(0, (int) (40 * UnicornApplication.HEIGHT_RATE), 0, 0);
		ll_status.setLayoutParams(ll_status_params);

		TextView tv_status_hint = (TextView) findViewById(R.id.tv_activity_history_invoice_detail_status_hint);
		tv_status_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		mTv_status = (TextView) findViewById(R.id.tv_activity_history_invoice_detail_status);
		mTv_status.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		LinearLayout ll_post_com = (LinearLayout) findViewById(R.id.ll_activity_history_invoice_detail_post_com);
		LinearLayout.LayoutParams ll_post_com_params = (LinearLayout.LayoutParams) ll_post_com.getLayoutParams();
		ll_post_com_params.setMargins(0, (int) (30 * UnicornApplication.HEIGHT_RATE), 0, 0);
		ll_post_com.setLayoutParams(ll_post_com_params);

		TextView tv_post_com_hint = (TextView) findViewById(R.id.tv_activity_history_invoice_detail_post_com_hint);
		tv_post_com_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		mTv_post_com = (TextView) findViewById(R.id.tv_activity_history_invoice_detail_post_com);
		mTv_post_com.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		LinearLayout ll_post_id = (LinearLayout) findViewById(R.id.ll_activity_history_invoice_detail_post_id);
		LinearLayout.LayoutParams ll_post_id_params = (LinearLayout.LayoutParams) ll_post_id.getLayoutParams();
		ll_post_id_params.setMargins(0, (int) (30 * UnicornApplication.HEIGHT_RATE), 0, 0);
		ll_post_id.setLayoutParams(ll_post_id_params);

		TextView tv_post_id_hint = (TextView) findViewById(R.id.tv_activity_history_invoice_detail_post_id_hint);
		tv_post_id_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		mTv_post_id = (TextView) findViewById(R.id.tv_activity_history_invoice_detail_post_id);
		mTv_post_id.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		LinearLayout ll_post_pay = (LinearLayout) findViewById(R.id.ll_activity_history_invoice_detail_post_pay);
		LinearLayout.LayoutParams ll_post_pay_params = (LinearLayout.LayoutParams) ll_post_pay.getLayoutParams();
		ll_post_pay_params.setMargins(0, (int) (30 * UnicornApplication.HEIGHT_RATE), 0, 0);
		ll_post_pay.setLayoutParams(ll_post_pay_params);

		TextView tv_post_pay_hint = (TextView) findViewById(R.id.tv_activity_history_invoice_detail_post_pay_hint);
		tv_post_pay_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		mTv_post_pay = (TextView) findViewById(R.id.tv_activity_history_invoice_detail_post_pay);
		mTv_post_pay.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		// Divider lines get the same 40-unit top margin, separating one block from the next.
		ImageView iv_landscape_line1 = (ImageView) findViewById(R.id.iv_activity_history_invoice_detail_landscape_line1);
		LinearLayout.LayoutParams iv_landscape_line1_params = (LinearLayout.LayoutParams) iv_landscape_line1.getLayoutParams();
		iv_landscape_line1_params.setMargins(0, (int) (40 * UnicornApplication.HEIGHT_RATE), 0, 0);
		iv_landscape_line1.setLayoutParams(iv_landscape_line1_params);

		// Same side margins as the post block, so the left edges of all blocks line up.
		LinearLayout ll_content = (LinearLayout) findViewById(R.id.ll_activity_history_invoice_detail_content);
		RelativeLayout.LayoutParams ll_content_params = (RelativeLayout.LayoutParams) ll_content.getLayoutParams();
		ll_content_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), 0, (int) (28 * UnicornApplication.WIDTH_RATE), 0);
		ll_content.setLayoutParams(ll_content_params);

		LinearLayout ll_created_time = (LinearLayout) findViewById(R.id.ll_activity_history_invoice_detail_created_time);
		LinearLayout.LayoutParams ll_created_time_params = (LinearLayout.LayoutParams) ll_created_time.getLayoutParams();
		ll_created_time_params.setMargins(0, (int) (40 * UnicornApplication.HEIGHT_RATE), 0, 0);
		ll_created_time.setLayoutParams(ll_created_time_params);

		TextView tv_created_time_hint = (TextView) findViewById(R.id.tv_activity_history_invoice_detail_created_time_hint);
		tv_created_time_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		mTv_created_time = (TextView) findViewById(R.id.tv_activity_history_invoice_detail_created_time);
		mTv_created_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		LinearLayout ll_invoice_title = (LinearLayout) findViewById(R.id.ll_activity_history_invoice_detail_invoice_title);
		LinearLayout.LayoutParams ll_invoice_title_params = (LinearLayout.LayoutParams) ll_invoice_title.getLayoutParams();
		ll_invoice_title_params.setMargins(0, (int) (30 * UnicornApplication.HEIGHT_RATE), 0, 0);
		ll_invoice_title.setLayoutParams(ll_invoice_title_params);

		TextView tv_invoice_title_hint = (TextView) findViewById(R.id.tv_activity_history_invoice_detail_invoice_title_hint);
		tv_invoice_title_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		mTv_invoice_title = (TextView) findViewById(R.id.tv_activity_history_invoice_detail_invoice_title);
		mTv_invoice_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		LinearLayout ll_invoice_type = (LinearLayout) findViewById(R.id.ll_activity_history_invoice_detail_invoice_type);
		LinearLayout.LayoutParams ll_invoice_type_params = (LinearLayout.LayoutParams) ll_invoice_type.getLayoutParams();
		ll_invoice_type_params.setMargins(0, (int) (30 * UnicornApplication.HEIGHT_RATE), 0, 0);
		ll_invoice_type.setLayoutParams(ll_invoice_type_params);

		TextView tv_invoice_type_hint = (TextView) findViewById(R.id.tv_activity_history_invoice_detail_invoice_type_hint);
		tv_invoice_type_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		mTv_invoice_type = (TextView) findViewById(R.id.tv_activity_history_invoice_detail_invoice_type);
		mTv_invoice_type.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		ImageView iv_landscape_line2 = (ImageView) findViewById(R.id.iv_activity_history_invoice_detail_landscape_line2);
		LinearLayout.LayoutParams iv_landscape_line2_params = (LinearLayout.LayoutParams) iv_landscape_line2.getLayoutParams();
		iv_landscape_line2_params.setMargins(0, (int) (40 * UnicornApplication.HEIGHT_RATE), 0, 0);
		iv_landscape_line2.setLayoutParams(iv_landscape_line2_params);

		// Third block: recipient name, phone and address, built in the same pattern as the two
		// above.
		LinearLayout ll_receiver = (LinearLayout) findViewById(R.id.ll_activity_history_invoice_detail_receiver);
		RelativeLayout.LayoutParams ll_receiver_params = (RelativeLayout.LayoutParams) ll_receiver.getLayoutParams();
		ll_receiver_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), 0, (int) (28 * UnicornApplication.WIDTH_RATE), 0);
		ll_receiver.setLayoutParams(ll_receiver_params);

		LinearLayout ll_invoice_name = (LinearLayout) findViewById(R.id.ll_activity_history_invoice_detail_invoice_name);
		LinearLayout.LayoutParams ll_invoice_name_params = (LinearLayout.LayoutParams) ll_invoice_name.getLayoutParams();
		ll_invoice_name_params.setMargins(0, (int) (40 * UnicornApplication.HEIGHT_RATE), 0, 0);
		ll_invoice_name.setLayoutParams(ll_invoice_name_params);

		TextView tv_invoice_name_hint = (TextView) findViewById(R.id.tv_activity_history_invoice_detail_invoice_name_hint);
		tv_invoice_name_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		mTv_invoice_name = (TextView) findViewById(R.id.tv_activity_history_invoice_detail_invoice_name);
		mTv_invoice_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		LinearLayout ll_invoice_phone = (LinearLayout) findViewById(R.id.ll_activity_history_invoice_detail_invoice_phone);
		LinearLayout.LayoutParams ll_invoice_phone_params = (LinearLayout.LayoutParams) ll_invoice_phone.getLayoutParams();
		ll_invoice_phone_params.setMargins(0, (int) (30 * UnicornApplication.HEIGHT_RATE), 0, 0);
		ll_invoice_phone.setLayoutParams(ll_invoice_phone_params);

		TextView tv_invoice_phone_hint = (TextView) findViewById(R.id.tv_activity_history_invoice_detail_invoice_phone_hint);
		tv_invoice_phone_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		mTv_invoiice_phone = (TextView) findViewById(R.id.tv_activity_history_invoice_detail_invoice_phone);
		mTv_invoiice_phone.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		LinearLayout ll_invoice_address = (LinearLayout) findViewById(R.id.ll_activity_history_invoice_detail_invoice_address);
		LinearLayout.LayoutParams ll_invoice_address_params = (LinearLayout.LayoutParams) ll_invoice_address.getLayoutParams();
		ll_invoice_address_params.setMargins(0, (int) (30 * UnicornApplication.HEIGHT_RATE), 0, 0);
		ll_invoice_address.setLayoutParams(ll_invoice_address_params);

		TextView tv_invoice_address_hint = (TextView) findViewById(R.id.tv_activity_history_invoice_detail_invoice_address_hint);
		tv_invoice_address_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		mTv_invoice_address = (TextView) findViewById(R.id.tv_activity_history_invoice_detail_invoice_address);
		mTv_invoice_address.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);
	}

	/**
	 * The request is asynchronous, so this method returns at once, and the fields fill in only
	 * when the callback runs.
	 */
	private void initData()
	{
		Map<String, String> params = new HashMap<>();
		// Tokens missing from preferences are sent as empty strings rather than omitted.
		params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
		// getStringExtra returns null when the launcher did not supply oi_id, and HashMap stores
		// that null as the value.
		params.put("oi_id", getIntent().getStringExtra("oi_id"));

		// The application context is passed rather than the activity. The anonymous
		// VolleyInterface overrides the two callbacks that receive the outcome.
		VolleyRequest.stringRequestPost(getApplicationContext(), "https://www.shop.example/api_v1/Vip/get_one_invoice", "", params, new VolleyInterface(getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
			@Override
			public void onMySuccess(String result) {
				// The parsed bean is read through its data member without a check, so every line
				// below assumes data and its strings are present.
				HistoryInvoiceDetail historyInvoiceDetail =  JsonUtils.parseJsonToBean(result, HistoryInvoiceDetail.class);
				mTv_status.setText(historyInvoiceDetail.data.status);
				mTv_post_com.setText(historyInvoiceDetail.data.post);
				mTv_post_id.setText(historyInvoiceDetail.data.post_id);
				// This is a plain string comparison, so "0" shows the fixed label while "0.00" or
				// "10" is shown as received.
				if (historyInvoiceDetail.data.post_pay.equals("0"))
				{
					mTv_post_pay.setText("包邮");
				}
				else
				{
					mTv_post_pay.setText(historyInvoiceDetail.data.post_pay);
				}
				// The creation time string is shown as received, with no formatting applied here.
				mTv_created_time.setText(historyInvoiceDetail.data.created);
				mTv_invoice_title.setText(historyInvoiceDetail.data.title);
				mTv_invoice_type.setText(historyInvoiceDetail.data.type);
				mTv_invoice_name.setText(historyInvoiceDetail.data.consignee);
				mTv_invoiice_phone.setText(historyInvoiceDetail.data.phone);
				mTv_invoice_address.setText(historyInvoiceDetail.data.address);
			}

			// On error the value views keep whatever text the layout gave them, and only the toast
			// signals the failure.
			@Override
			public void onMyError(VolleyError error) {
				MToast.show("加载失败");
			}
		});
	}

	/**
	 * The back icon is the only view that registers this listener.
	 */
	@Override
	public void onClick(View v)
	{
		// Any other id falls through the switch and does nothing.
		switch (v.getId())
		{
			case R.id.iv_activity_history_invoice_detail_back:
			{
				// finish closes this activity, so the user returns to whatever screen launched it.
				finish();
				break;
			}
		}
	}
}
