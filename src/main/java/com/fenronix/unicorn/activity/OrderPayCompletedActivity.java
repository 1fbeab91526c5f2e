/*
 * Shows the summary screen after an order is paid: it sizes the title bar and customer-service
 * controls by the application's width, height and font rates, then fills four text fields from
 * string extras of the launching intent. The back arrow, the go-home button and the hardware back
 * key all start HomeActivity with FLAG_ACTIVITY_CLEAR_TOP. The my-order button sets RESULT_OK and
 * finishes, first opening OrderActivity when the "from" extra equals "0". The phone text opens a
 * customer-service dialog whose positive button opens the dialer with a number read from shared
 * preferences. initView must run before initData, because initData uses the views that initView
 * looks up.
 */
package com.fenronix.unicorn.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.dialog.CustomerServiceDialog;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;

/**
 * 订单支付完成的界面
 */
public class OrderPayCompletedActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mIv_back;
	private TextView mPhone_service;
	private Button mGo_home;
	private Button mMy_order;
	private TextView mBy_account;
	private TextView mTotal_fee;
	private TextView mCoupon_price;
	private TextView mTotal_price;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);	

		setContentView(R.layout.activity_order_pay_completed);	

		initView();
		initData();

	}

	/**
	 * <p>Description: 初始化控件</p> 
	 */
	private void initView() {
		RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_activity_order_pay_completed_title);
		RelativeLayout.LayoutParams rl_title_params = (RelativeLayout.LayoutParams) rl_title.getLayoutParams();
		// The title height is scaled from 88 by HEIGHT_RATE and truncated by the int cast; with a
		// rate of 1.5 this gives 132 px.
		rl_title_params.height = (int) (88 * UnicornApplication.HEIGHT_RATE);
		rl_title.setLayoutParams(rl_title_params);

		mIv_back = (ImageView) findViewById(R.id.iv_activity_order_pay_completed_back);
		RelativeLayout.LayoutParams ib_back_params = (RelativeLayout.LayoutParams) mIv_back.getLayoutParams();
		ib_back_params.width = (int) (98 * UnicornApplication.WIDTH_RATE);
		mIv_back.setLayoutParams(ib_back_params);
		// Left padding follows the width rate and top and bottom padding follow the height rate,
		// so the icon shrinks inside its scaled 98-unit-wide box instead of stretching.
		mIv_back.setPadding((int) (28 * UnicornApplication.WIDTH_RATE), (int) (22 * UnicornApplication.HEIGHT_RATE),
				0, (int) (22 * UnicornApplication.HEIGHT_RATE));

		mPhone_service = (TextView) findViewById(R.id.tv_activity_order_pay_completed_phone);
		RelativeLayout.LayoutParams tv_phone_service_params = (RelativeLayout.LayoutParams) mPhone_service.getLayoutParams();
		tv_phone_service_params.setMargins(0, 0, (int) (28 * UnicornApplication.WIDTH_RATE), 0);
		mPhone_service.setLayoutParams(tv_phone_service_params);
		// The size is given in raw pixels, so FONT_SIZE_RATE alone sets it and no density scaling
		// is added; a rate of 2 gives 68 px.
		mPhone_service.setTextSize(TypedValue.COMPLEX_UNIT_PX, UnicornApplication.FONT_SIZE_RATE * 34);

		ImageView iv_phone_service = (ImageView) findViewById(R.id.iv_activity_order_pay_completed_phone);
		RelativeLayout.LayoutParams iv_phone_service_params = (RelativeLayout.LayoutParams) iv_phone_service.getLayoutParams();
		iv_phone_service_params.width = (int) (20 * UnicornApplication.WIDTH_RATE);
		iv_phone_service_params.height = (int) (25 * UnicornApplication.HEIGHT_RATE);
		iv_phone_service_params.setMargins(0, 0, (int) (6 * UnicornApplication.WIDTH_RATE), 0);
		iv_phone_service.setLayoutParams(iv_phone_service_params);

		mGo_home = (Button) findViewById(R.id.bt_activity_order_pay_completed_go_home);

		mMy_order = (Button) findViewById(R.id.bt_activity_order_pay_completed_my_order);

		mBy_account = (TextView) findViewById(R.id.tv_activity_order_pay_completed_by_account);

		mTotal_fee = (TextView) findViewById(R.id.tv_activity_order_pay_completed_total_fee);

		mCoupon_price = (TextView) findViewById(R.id.tv_activity_order_pay_completed_coupon_price);

		mTotal_price = (TextView) findViewById(R.id.tv_activity_order_pay_completed_total_price);
	}

	/** 
	 * <p>Description: 初始化数据</p> 
	 */
	private void initData() {
		mIv_back.setOnClickListener(this);
		mPhone_service.setOnClickListener(this);
		mGo_home.setOnClickListener(this);
		mMy_order.setOnClickListener(this);

		mBy_account.setText(getIntent().getStringExtra("by_account"));
		mTotal_fee.setText(getIntent().getStringExtra("total_fee"));

		// The coupon_price extra must hold a number string. Only an amount above zero shows the
		// money icon and the amount itself: "5.00" parses to 5.0 and is shown with the icon, while
		// "0" shows 无.
		if (Double.valueOf(getIntent().getStringExtra("coupon_price")) > 0) {
			Drawable drawable = getResources().getDrawable(R.drawable.paid_content_icon_money1);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// to its minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mCoupon_price.setCompoundDrawables(drawable, null, null, null);
			mCoupon_price.setText(getIntent().getStringExtra("coupon_price"));
		} else {
			mCoupon_price.setText("无");
		}

		mTotal_price.setText(getIntent().getStringExtra("total_price"));
	}
	
	@Override  
	public void onClick(View v) {  
		switch (v.getId()) {
		case R.id.iv_activity_order_pay_completed_back:
			// Each action runs only when Tools.notClick() returns false.
			if (!Tools.notClick()) {
				Intent intent = new Intent(OrderPayCompletedActivity.this,HomeActivity.class);
				// With CLEAR_TOP, if HomeActivity is already in the task, the activities above it,
				// this one included, are removed rather than another home screen being stacked on
				// top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;

		case R.id.tv_activity_order_pay_completed_phone:			// 联系客服
			if (!Tools.notClick()) {
				showCustomerServiceDialog();
			}

			break;

		case R.id.bt_activity_order_pay_completed_go_home:			// 返回首页
			if (!Tools.notClick()) {
				Intent intent = new Intent(OrderPayCompletedActivity.this, HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;

		case R.id.bt_activity_order_pay_completed_my_order:			// 我的订单
			if (!Tools.notClick()) {
				// TextUtils.equals returns false for a null extra, so a missing "from" only skips
				// opening OrderActivity.
				if (TextUtils.equals(getIntent().getStringExtra("from"), "0")) {
					startActivity(new Intent(OrderPayCompletedActivity.this, OrderActivity.class));
				}
				// The result is set before finish so the caller receives RESULT_OK whether or not
				// OrderActivity was opened.
				setResult(RESULT_OK);
				finish();
			}
			break;

		}

	}  

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 makes a held key start HomeActivity once. The event still goes to
		// super, so the default back handling follows.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent(OrderPayCompletedActivity.this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 
	 * <p>Description: 人工客服提示框</p> 
	 */
	protected void showCustomerServiceDialog() {
		CustomerServiceDialog.Builder builder = new CustomerServiceDialog.Builder(OrderPayCompletedActivity.this);
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// With the empty default, the URI is just "tel:", and ACTION_DIAL opens the dialer
				// without a prefilled number; ACTION_DIAL never places the call itself.
				String number = SharedPreferenceUtils.getString("phone_400", "");
				Intent intent = new Intent();
				intent.setAction("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:" + number));
				startActivity(intent);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
