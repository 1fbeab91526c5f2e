/*
 * Runs the payment screen for an order, where the user pays from account balance, WeChat, Alipay,
 * or balance plus one of the two external channels. Intent extras supply the amounts and order
 * ids, and these set three selection flags (balance_pay, weixin_pay, zhifubao_pay) that onClick
 * keeps in step with the check icons. The confirm button reads the flags to choose a path. A
 * balance step goes through a verification-code dialog and a server call; if an external flag is
 * still set after it succeeds, it continues with payWeixin("5") or getAlipay() for the remainder.
 * External payments are confirmed by polling a server check endpoint every 2000 ms through
 * mHandler until it reports success. Success opens OrderPayCompletedActivity for a result, and its
 * RESULT_OK closes this screen.
 */
package com.fenronix.unicorn.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.alipay.PayResult;
import com.fenronix.unicorn.bean.AlipayInfo;
import com.fenronix.unicorn.bean.BalancePayResult;
import com.fenronix.unicorn.bean.CancelOrderResult;
import com.fenronix.unicorn.bean.CheckPayPwd;
import com.fenronix.unicorn.bean.FillCostBalancePayResult;
import com.fenronix.unicorn.bean.PayResults;
import com.fenronix.unicorn.bean.PersonalInfo;
import com.fenronix.unicorn.bean.UnifiedOrder;
import com.fenronix.unicorn.dialog.CancelOrderDialog;
import com.fenronix.unicorn.dialog.CancelPayDialog;
import com.fenronix.unicorn.dialog.CustomerServiceDialog;
import com.fenronix.unicorn.dialog.InputPaySecretDialog;
import com.fenronix.unicorn.dialog.InputPayVrCodeDialog;
import com.fenronix.unicorn.dialog.LoadingAnimDialog;
import com.fenronix.unicorn.dialog.SetPaySecretDialog;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.receiver.WXPayResultReceiver;
import com.fenronix.unicorn.utils.CountDownButtonHelper;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.Md5Utils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;
import com.fenronix.unicorn.volley.VolleySingleton;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 订单支付页面
 *
 */
@SuppressWarnings("deprecation")
public class OrderPayActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mIv_back;
	private TextView mPhone_service;
	private TextView mCount_down;
	private TextView mOrder_number;
	private TextView mTotal_money;
	private TextView mAccount_payable;
	private TextView mAccount;
	private Button mRecharge;
	private RelativeLayout mBalance_pay;
	private ImageView mBalance_pay_selected;
	private TextView mOther_payable;
	private RelativeLayout mWeixin;
	private RelativeLayout mZhifubao;
	private ImageView mWeixin_selected;
	private ImageView mZhifubao_selected;
	private Button mCancel_order;
	private Button mConfirm_pay;
	private WXPayResultReceiver mWxPayResultReceiver;
	private IWXAPI mMsgApi;
	private LoadingAnimDialog mDialog;
	/**
	 * The three flags are the selection the confirm button reads. Only five combinations are acted
	 * on: balance alone, WeChat alone, Alipay alone, balance plus WeChat, and balance plus Alipay;
	 * with any other mix, confirm does nothing.
	 */
	private boolean balance_pay = false;// 账户余额支付
	private boolean weixin_pay = false;// 微信支付
	private boolean zhifubao_pay = false;// 支付宝支付
	/**
	 * Holds the amount left for the external channel, computed as (total*100 - balance
	 * part*100)/100; for example, total 50.00 and balance 30.00 give 20.0. In initData it goes
	 * negative when the balance exceeds the total, which is why the display there falls back to
	 * 0.00.
	 */
	private double other_payable;
	/**
	 * Pattern "######0.00" gives at least one integer digit and exactly two decimals, e.g. 20
	 * becomes "20.00" and 0.5 becomes "0.50". Locale.US symbols force a '.' separator, so the text
	 * parses back with Double.valueOf on any device locale.
	 */
	private DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult: RECHARGE_NOW for the
	 * balance top-up screen and PAY_COMPLETE for the completion screen.
	 */
	private final int RECHARGE_NOW = 0;
	private final int PAY_COMPLETE = 1;

	/**
	 * The layout must be set before initView looks up views, and initView must run before initData
	 * attaches listeners and fills in values, or the view fields would still be null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order_pay);

		initView();

		initData();

	}

	/**
	 * On returning from the WeChat app, polling starts only when the pay type is "2" (WeChat
	 * alone) or "5" (WeChat after a balance step) and a trade number is saved. The saved number is
	 * cleared on success, on a WeChat failure or cancel, in the cancel-pay dialog and in
	 * onDestroy, so an empty value means nothing is pending.
	 */
	@Override
	protected void onResume() {

		if (!TextUtils.isEmpty(mPay_type)) {
			if (TextUtils.equals(mPay_type, "2")
					|| TextUtils.equals(mPay_type, "5")) {
				if (!TextUtils.isEmpty(SharedPreferenceUtils.getString(
						"wx_pay_out_trade_no", ""))) {
					getPaymentSuccessResultData(SharedPreferenceUtils.getString(
							"wx_pay_out_trade_no", ""), mPay_type, "WX_PAY_RESULT");
				}
			}
		}

		super.onResume();
	}

	/**
	 * Stops every poll: it cancels in-flight check requests by their tags and removes pending
	 * retry runnables and Alipay result messages from mHandler. It then drops the WeChat receiver
	 * and clears the saved trade number, so a later instance of this screen does not start polling
	 * an old trade.
	 */
	@Override
	protected void onDestroy() {
		VolleySingleton.cancel("WX_PAY_RESULT");
		VolleySingleton.cancel("ALI_PAY_RESULT");
		mHandler.removeCallbacksAndMessages(null);
		unregisterWxPayResultReceiver();
		SharedPreferenceUtils.saveString("wx_pay_out_trade_no", "");
		super.onDestroy();
	}

	/**
	 * Sizes are design pixels scaled by the application-wide WIDTH_RATE, HEIGHT_RATE and
	 * FONT_SIZE_RATE; for example, the 88-unit title bar becomes 88 * HEIGHT_RATE pixels. The
	 * casts assume each view's parent is a RelativeLayout, because LayoutParams here is
	 * RelativeLayout.LayoutParams.
	 */
	private void initView() {
		RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_activity_order_pay_title);
		LayoutParams rl_title_params = (LayoutParams) rl_title.getLayoutParams();
		rl_title_params.height = (int) (88 * UnicornApplication.HEIGHT_RATE);
		rl_title.setLayoutParams(rl_title_params);

		mIv_back = (ImageView) findViewById(R.id.iv_activity_order_pay_back);
		LayoutParams ib_back_params = (LayoutParams) mIv_back.getLayoutParams();

		ib_back_params.width = (int) (98 * UnicornApplication.WIDTH_RATE);
		mIv_back.setLayoutParams(ib_back_params);
		mIv_back.setPadding((int) (28 * UnicornApplication.WIDTH_RATE),
				(int) (22 * UnicornApplication.HEIGHT_RATE), 0,
				(int) (22 * UnicornApplication.HEIGHT_RATE));

		TextView tv_title = (TextView) findViewById(R.id.tv_activity_order_pay_title);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				34 * UnicornApplication.FONT_SIZE_RATE);

		this.mPhone_service = (TextView) findViewById(R.id.tv_activity_order_pay_phone);

		LayoutParams tv_phone_service_params = (LayoutParams) mPhone_service.getLayoutParams();

		tv_phone_service_params.setMargins(0, 0,
				(int) (28 * UnicornApplication.WIDTH_RATE), 0);
		this.mPhone_service.setLayoutParams(tv_phone_service_params);
		this.mPhone_service.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				34 * UnicornApplication.FONT_SIZE_RATE);
		ImageView iv_phone_service = (ImageView) this.findViewById(R.id.iv_activity_order_pay_phone);
		LayoutParams iv_phone_service_params = (LayoutParams) iv_phone_service.getLayoutParams();
		iv_phone_service_params.width = (int) (20 * UnicornApplication.WIDTH_RATE);
		iv_phone_service_params.height = (int) (25 * UnicornApplication.HEIGHT_RATE);
		iv_phone_service_params.setMargins(0, 0,
				(int) (6 * UnicornApplication.WIDTH_RATE), 0);
		iv_phone_service.setLayoutParams(iv_phone_service_params);
		// The remaining views are only looked up; no scaled sizes are applied to them here.
		mCount_down = (TextView) findViewById(R.id.tv_activity_order_pay_count_down);
		this.mOrder_number = (TextView) this.findViewById(R.id.tv_activity_order_pay_order_number);
		this.mTotal_money = (TextView) this.findViewById(R.id.tv_activity_order_pay_total_money);
		this.mAccount_payable = (TextView) this.findViewById(R.id.tv_activity_order_pay_account_payable);
		this.mAccount = (TextView) this.findViewById(R.id.tv_activity_order_pay_account);
		this.mRecharge = (Button) this.findViewById(R.id.bt_activity_order_pay_recharge);
		this.mBalance_pay = (RelativeLayout) this.findViewById(R.id.rl_activity_order_pay_balance_pay);
		this.mBalance_pay_selected = (ImageView) this.findViewById(R.id.iv_activity_order_pay_account_payable);
		this.mOther_payable = (TextView) this.findViewById(R.id.tv_activity_order_pay_other_payable);
		this.mWeixin = (RelativeLayout) this.findViewById(R.id.rl_activity_order_pay_otherway_weixin);
		this.mZhifubao = (RelativeLayout) this.findViewById(R.id.rl_activity_order_pay_otherway_zhifubao);
		this.mWeixin_selected = (ImageView) this.findViewById(R.id.iv_activity_order_pay_otherway_weixin);
		this.mZhifubao_selected = (ImageView) this.findViewById(R.id.iv_activity_order_pay_otherway_zhifubao);
		this.mCancel_order = (Button) this.findViewById(R.id.bt_activity_order_pay_confirm_cancel_order);
		this.mConfirm_pay = (Button) this.findViewById(R.id.bt_activity_order_pay_confirm_pay);
	}

	/**
	 * Every amount comes from Intent extras as a string and is parsed with Double.valueOf, so
	 * "account" and "total_money" must be present and numeric for this method to finish.
	 */
	private void initData() {
		// 返回监听
		mIv_back.setOnClickListener(this);
		mPhone_service.setOnClickListener(this);
		// 倒计时显示
		CountDownButtonHelper helper = new CountDownButtonHelper(mCount_down, "请在",
				Tools.toInt(getIntent().getStringExtra("countdown")), 1,
				"内付款，逾期将自动取消");
		// When the countdown ends, the order is cancelled through the same request the cancel
		// button uses, but only if this screen is still in front.
		helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
			@Override
			public void finish() {
				// getRunningTasks(1) returns just the foreground task. Its top activity's class
				// name is compared with the package name plus this activity's local class name, so
				// an expiry while another screen (such as recharge or completion) is on top leaves
				// the order alone.
				ActivityManager manager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
				RunningTaskInfo info = manager.getRunningTasks(1).get(0);
				String shortClassName = info.topActivity.getClassName();
				if (TextUtils.equals(
						shortClassName,
						getPackageName() + "."
								+ OrderPayActivity.this.getLocalClassName())) {
					cancelOrder(getIntent().getStringExtra("order_id"));
				}
			}
		});
		helper.start();
		// 订单号
		mOrder_number.setText(getIntent().getStringExtra("order_number"));
		// 订单总额
		mTotal_money.setText(getIntent().getStringExtra("total_money"));
		// 账户余额
		if (Double.valueOf(getIntent().getStringExtra("account")) >= Double.valueOf(getIntent().getStringExtra("total_money"))) {
			// The balance part is capped at the total: with account 80.00 and total 50.00 it shows
			// 50.00, and with account 30.00 it shows 30.00.
			mAccount_payable.setText(getIntent().getStringExtra("total_money"));
		} else {
			mAccount_payable.setText(getIntent().getStringExtra("account"));
		}
		mRecharge.setOnClickListener(this);
		mAccount.setText(getIntent().getStringExtra("account"));
		mBalance_pay.setOnClickListener(this);
		// 其他金额支付
		other_payable = (Double.valueOf(getIntent().getStringExtra("total_money")) * 100 - (Double
				.valueOf(getIntent().getStringExtra("account")) * 100)) / 100;
		// Both amounts are scaled by 100 before subtracting. For example, total 50.00 and account
		// 30.00 give (5000 - 3000)/100 = 20.0, shown as "20.00"; with account 80.00 the result is
		// -30.0, so the else branch shows 0.00 instead.
		if (other_payable > 0) {
			mOther_payable.setText(df.format(other_payable) + "");
		} else {
			mOther_payable.setText("0.00");// 设置其他金额为0.0
		}
		mWeixin.setOnClickListener(this);
		mZhifubao.setOnClickListener(this);
		// Default selection: a balance that covers the total selects balance alone; a smaller
		// positive balance selects balance plus WeChat; a zero or negative balance disables the
		// balance row and selects WeChat alone. Alipay is not selected by default in any branch.
		if (Double.valueOf(getIntent().getStringExtra("account")) >= Double.valueOf(getIntent().getStringExtra("total_money"))) {
			mBalance_pay.setClickable(true);
			mBalance_pay_selected.setImageDrawable(getResources().getDrawable(
					R.drawable.pay_balance_check_press));// 账户余额选中
			mWeixin_selected
					.setImageResource(R.drawable.pay_balance_check_unpress);
			mZhifubao_selected
					.setImageResource(R.drawable.pay_balance_check_unpress);
			balance_pay = true;
			weixin_pay = false;
			zhifubao_pay = false;
		} else {
			if (Double.valueOf(getIntent().getStringExtra("account")) > 0) {
				mBalance_pay.setClickable(true);
				mBalance_pay_selected.setImageDrawable(getResources()
						.getDrawable(R.drawable.pay_balance_check_press));// 账户余额选中
				mWeixin_selected
						.setImageResource(R.drawable.pay_balance_check_press);// 微信支付选中
				mZhifubao_selected
						.setImageResource(R.drawable.pay_balance_check_unpress);
				balance_pay = true;
				weixin_pay = true;
				zhifubao_pay = false;
			} else {
				// This must come after setOnClickListener on the same row, because setting a
				// listener makes a view clickable again. With a zero balance the row then ignores
				// taps until a recharge re-enables it in onActivityResult.
				mBalance_pay.setClickable(false);
				mBalance_pay_selected.setImageDrawable(getResources()
						.getDrawable(R.drawable.pay_balance_check_unpress));// 账户余额不选中
				mWeixin_selected
						.setImageResource(R.drawable.pay_balance_check_press);
				mZhifubao_selected
						.setImageResource(R.drawable.pay_balance_check_unpress);
				balance_pay = false;
				weixin_pay = true;
				zhifubao_pay = false;
			}
		}
		mCancel_order.setOnClickListener(this);
		// 支付
		mConfirm_pay.setOnClickListener(this);
	}

	// 当前微信支付类型，用于返回页面时查询支付结果
	private String mPay_type = "";

	/**
	 * Only the first back-key event is intercepted; repeats from a held key have a non-zero repeat
	 * count and go to super. Returning true stops the default finish, so leaving by back always
	 * goes through the cancel-pay dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			showCancelPayDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Tools.notClick() filters rapid taps on the back, phone, recharge, cancel and confirm
	 * buttons, and a true result skips the action. The three payment-row toggles are not filtered.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_activity_order_pay_back:
				if (Tools.notClick()) {
					break;
				}
				showCancelPayDialog();
				break;
			case R.id.tv_activity_order_pay_phone:
				if (Tools.notClick()) {
					break;
				}
				showCustomerServiceDialog();
				break;
			// 充值
			case R.id.bt_activity_order_pay_recharge:
				if (Tools.notClick()) {
					break;
				}
				// The recharge screen receives the current other-payable text reformatted to two
				// decimals; for example, a displayed "20.0" becomes "20.00". The text must still
				// parse as a number here.
				Intent intent1 = new Intent(OrderPayActivity.this,
						BalanceActivity.class);
				intent1.putExtra(
						"money",
						df.format(Double.valueOf(mOther_payable.getText()
								.toString().trim())));
				startActivityForResult(intent1, RECHARGE_NOW);
				break;
			// 点击账户余额支付
			case R.id.rl_activity_order_pay_balance_pay:
				// 如果账户余额支付金额>=订单总额，默认选中账户余额支付
				if (Double.valueOf(mAccount.getText().toString().trim()) >= Double
						.valueOf(mTotal_money.getText().toString().trim())) {
					// When the balance covers the total, tapping the row always resets the
					// selection to balance alone; in that case the tap never turns balance off.
					mBalance_pay_selected.setImageDrawable(getResources()
							.getDrawable(R.drawable.pay_balance_check_press));// 账户余额选中
					mWeixin_selected
							.setImageResource(R.drawable.pay_balance_check_unpress);
					mZhifubao_selected
							.setImageResource(R.drawable.pay_balance_check_unpress);
					balance_pay = true;
					weixin_pay = false;
					zhifubao_pay = false;
					mAccount_payable.setText(getIntent().getStringExtra(
							"total_money"));
					mOther_payable.setText("0.00");
				} else {
					// With a partial balance, the tap toggles balance on or off and leaves the
					// WeChat or Alipay choice as it was. Turning balance off therefore leaves a
					// single external payment of the whole total.
					if (balance_pay) {
						mBalance_pay_selected
								.setImageResource(R.drawable.pay_balance_check_unpress);// 账户余额未选中
						// 微信支付或者支付宝支付
						mOther_payable.setText(mTotal_money.getText().toString());
						balance_pay = false;
						// 设置账户余额支付为0.00
						mAccount_payable.setText("0.00");
						// With the balance part now 0.00, this gives the full total: total 50.00
						// gives (5000 - 0)/100 = 50.0, shown as "50.00", which replaces the text
						// set just above.
						other_payable = (Double.valueOf(getIntent().getStringExtra(
								"total_money")) * 100 - (Double
								.valueOf(mAccount_payable.getText().toString()) * 100)) / 100;
						mOther_payable.setText(df.format(other_payable));
					} else {
						mBalance_pay_selected
								.setImageResource(R.drawable.pay_balance_check_press);// 账户余额选中
						// 设置其他金额支付
						mOther_payable
								.setText(((Double.valueOf(mTotal_money
										.getText().toString()) * 100 - (Double
										.valueOf(mAccount_payable
												.getText().toString()) * 100)) / 100)
										+ "");
						balance_pay = true;
						// 设置账户余额支付金额为账户余额
						mAccount_payable.setText(mAccount.getText().toString());
						// Recomputes from the raw account balance: total 50.00 and account 30.00
						// give 20.0, shown as "20.00". This overwrites the unformatted value set a
						// few lines earlier, so the field always ends with two decimals.
						other_payable = (Double.valueOf(getIntent().getStringExtra(
								"total_money")) * 100 - (Double
								.valueOf(mAccount.getText().toString()) * 100)) / 100;
						mOther_payable.setText(df.format(other_payable) + "");
					}
				}
				break;
			// 点击微信支付
			case R.id.rl_activity_order_pay_otherway_weixin:
				// 如果账户余额>=订单总额，改为仅用微信支付
				if (Double.valueOf(mAccount.getText().toString().trim()) >= Double
						.valueOf(mTotal_money.getText().toString().trim())) {
					// When the balance covers the total, choosing WeChat moves the whole total to
					// WeChat and sets the balance part to 0.00, so confirm later takes the
					// WeChat-only branch.
					mBalance_pay_selected
							.setImageResource(R.drawable.pay_balance_check_unpress);// 账户余额未选中
					mWeixin_selected
							.setImageResource(R.drawable.pay_balance_check_press);
					mZhifubao_selected
							.setImageResource(R.drawable.pay_balance_check_unpress);
					balance_pay = false;
					weixin_pay = true;
					zhifubao_pay = false;
					mAccount_payable.setText("0.00");
					// 设置其他支付方式支付
					mOther_payable.setText(getIntent().getStringExtra(
							"total_money"));
				} else {
					// Partial or no balance: balance_pay keeps its value and only the external
					// choice switches to WeChat; both branches set the same icons and flags.
					if (balance_pay) {
						mWeixin_selected
								.setImageResource(R.drawable.pay_balance_check_press);
						mZhifubao_selected
								.setImageResource(R.drawable.pay_balance_check_unpress);
						weixin_pay = true;
						zhifubao_pay = false;
					} else {
						mWeixin_selected
								.setImageResource(R.drawable.pay_balance_check_press);
						mZhifubao_selected
								.setImageResource(R.drawable.pay_balance_check_unpress);
						weixin_pay = true;
						zhifubao_pay = false;
					}
				}
				break;
			// 点击支付宝支付
			case R.id.rl_activity_order_pay_otherway_zhifubao:
				// 如果账户余额>=订单总额，改为仅用支付宝支付
				if (Double.valueOf(mAccount.getText().toString().trim()) >= Double
						.valueOf(mTotal_money.getText().toString().trim())) {
					// When the balance covers the total, choosing Alipay moves the whole total to
					// Alipay and clears the balance part, mirroring the WeChat row.
					mBalance_pay_selected
							.setImageResource(R.drawable.pay_balance_check_unpress);// 账户余额未选中
					mWeixin_selected
							.setImageResource(R.drawable.pay_balance_check_unpress);
					mZhifubao_selected
							.setImageResource(R.drawable.pay_balance_check_press);
					balance_pay = false;
					weixin_pay = false;
					zhifubao_pay = true;
					mAccount_payable.setText("0.00");
					// 设置其他支付方式支付
					mOther_payable.setText(getIntent().getStringExtra(
							"total_money"));
				} else {
					// Partial or no balance: only the external choice switches to Alipay, and the
					// balance selection and amounts keep their values.
					if (balance_pay) {
						mWeixin_selected
								.setImageResource(R.drawable.pay_balance_check_unpress);
						mZhifubao_selected
								.setImageResource(R.drawable.pay_balance_check_press);
						weixin_pay = false;
						zhifubao_pay = true;
					} else {
						mWeixin_selected
								.setImageResource(R.drawable.pay_balance_check_unpress);
						mZhifubao_selected
								.setImageResource(R.drawable.pay_balance_check_press);
						weixin_pay = false;
						zhifubao_pay = true;
					}
				}
				break;
			// 取消订单
			case R.id.bt_activity_order_pay_confirm_cancel_order:
				if (Tools.notClick()) {
					break;
				}
				showCancelOrderDialog();

				break;
			// Confirm dispatch: any selection that includes balance first asks for a verification
			// code, and the balance callback then continues with WeChat type "5", with Alipay, or
			// goes straight to completion. WeChat alone uses type "2", which onResume also
			// recognises for polling.
			case R.id.bt_activity_order_pay_confirm_pay:
				if (Tools.notClick()) {
					break;
				}
				// 账户余额支付
				if (balance_pay && !weixin_pay && !zhifubao_pay) {
					showInputPayVrCodeDialog();
				} else if (!balance_pay && weixin_pay && !zhifubao_pay) {// 微信支付
					payWeixin("2");
				} else if (!balance_pay && !weixin_pay && zhifubao_pay) {// 支付宝支付
					getAlipay();
				} else if (balance_pay && weixin_pay && !zhifubao_pay) {// 混合支付
					showInputPayVrCodeDialog();
				} else if (balance_pay && !weixin_pay && zhifubao_pay) {// 混合支付
					showInputPayVrCodeDialog();
				}
				break;
		}
	}

	// 余额支付弹出输入验证码框
	private void showInputPayVrCodeDialog() {
		// The dialog's refreshActivity receives the entered code. An empty code only shows a
		// toast; otherwise a "from" extra of "3" routes to the supplementary-fee balance endpoint,
		// and any other value routes to the order balance endpoint.
		InputPayVrCodeDialog.Builder builder = new InputPayVrCodeDialog.Builder(OrderPayActivity.this);
		builder.setNegativeButton(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(new InputPayVrCodeDialog.Builder.ConfirmListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}

			@Override
			public void refreshActivity(String vr_code) {
				if (TextUtils.isEmpty(vr_code)) {
					MToast.show("请输入验证码");
				} else {
					if (TextUtils.equals(
							getIntent().getStringExtra("from"), "3")) {
						fillCostBalancePay(vr_code);
					} else {
						orderBalancePay(vr_code);
					}
				}
			}

			// 补缴费用余额支付
			private void fillCostBalancePay(String vr_code) {
				// Pays the amount in mAccount_payable's current text from the balance, keyed by
				// both order_id and sub_order_id, with the code sent as "captcha".
				Map<String, String> params = new HashMap<String, String>();
				params.put("oauth_token",
						SharedPreferenceUtils.getString("oauth_token", ""));
				params.put("oauth_token_secret", SharedPreferenceUtils
						.getString("oauth_token_secret", ""));
				params.put("sub_order_id",
						getIntent().getStringExtra("sub_order_id"));
				params.put("order_id", getIntent().getStringExtra("order_id"));
				params.put("money", mAccount_payable.getText().toString());
				params.put("captcha", vr_code);

				VolleyRequest
						.stringRequestPost(
								getApplicationContext(),
								"https://www.shop.example/api_v1/SubOrder/balance_pay",
								"", params, new

								VolleyInterface(getApplicationContext(),
										VolleyInterface.mListener,
										VolleyInterface.mErrorListener) {

									@Override
									public void onMySuccess(String response) {
										FillCostBalancePayResult fillCostBalancePayResult = JsonUtils
												.parseJsonToBean(
														response,
														FillCostBalancePayResult.class);

										// A status of "1" means the request was handled, and a
										// data.result of "1" means the balance was charged. The
										// selection flags, not the response, decide whether to
										// continue with WeChat type "5", with Alipay, or go to the
										// completion screen.
										if (fillCostBalancePayResult.status
												.equals("1")) {
											if (fillCostBalancePayResult.data.result
													.equals("1")) {
												if (weixin_pay) {// 微信或者其他支付
													payWeixin("5");
												} else if (zhifubao_pay) {
													getAlipay();
												} else {
													// 跳转到支付完成页面
													Intent intent = new Intent(
															OrderPayActivity.this,
															OrderPayCompletedActivity.class);
													intent.putExtra(
															"by_account",
															fillCostBalancePayResult.data.by_account);
													intent.putExtra(
															"total_fee",
															fillCostBalancePayResult.data.total_fee);
													intent.putExtra(
															"coupon_price",
															fillCostBalancePayResult.data.coupon_price);
													intent.putExtra(
															"total_price",
															fillCostBalancePayResult.data.total_price);
													intent.putExtra(
															"from",
															getIntent()
																	.getStringExtra(
																			"from"));
													// The completion screen is started for a result so
													// that its RESULT_OK can close this screen through
													// the PAY_COMPLETE case in onActivityResult.
													startActivityForResult(
															intent,
															PAY_COMPLETE);
												}
											} else {
												MToast.show(fillCostBalancePayResult.data.msg);
											}
										} else {
											MToast.show(fillCostBalancePayResult.msg);
										}
									}

									@Override
									public void onMyError(VolleyError error) {

									}

								});
			}

			// 订单余额支付
			private void orderBalancePay(String vr_code) {
				// Unlike the supplementary-fee path, this sends the code in the "password" field
				// with an empty "status" and only the main order_id.
				Map<String, String> params = new HashMap<String, String>();
				params.put("oauth_token",
						SharedPreferenceUtils.getString("oauth_token", ""));
				params.put("oauth_token_secret", SharedPreferenceUtils
						.getString("oauth_token_secret", ""));
				params.put("password", vr_code);
				params.put("money", mAccount_payable.getText().toString());
				params.put("order_id", getIntent().getStringExtra("order_id"));
				params.put("status", "");

				VolleyRequest
						.stringRequestPost(
								getApplicationContext(),
								"https://www.shop.example/api_v1/Order/balance_pay", "",
								params, new VolleyInterface(
										getApplicationContext(),
										VolleyInterface.mListener,
										VolleyInterface.mErrorListener) {

									@Override
									public void onMySuccess(String response) {
										BalancePayResult balancePayResult = JsonUtils
												.parseJsonToBean(
														response,
														BalancePayResult.class);

										// Outcomes are handled exactly as in fillCostBalancePay:
										// any other status or result shows the server's message
										// and leaves the selection unchanged.
										if (balancePayResult.status
												.equals("1")) {
											if (balancePayResult.data.result
													.equals("1")) {
												if (weixin_pay) {
													payWeixin("5");
												} else if (zhifubao_pay) {
													getAlipay();
												} else {
													// 跳转到支付完成页面
													Intent intent = new Intent(
															OrderPayActivity.this,
															OrderPayCompletedActivity.class);
													intent.putExtra(
															"by_account",
															balancePayResult.data.by_account);
													intent.putExtra(
															"total_fee",
															balancePayResult.data.total_fee);
													intent.putExtra(
															"coupon_price",
															balancePayResult.data.coupon_price);
													intent.putExtra(
															"total_price",
															balancePayResult.data.total_price);
													intent.putExtra(
															"from",
															getIntent()
																	.getStringExtra(
																			"from"));
													startActivityForResult(
															intent,
															PAY_COMPLETE);
												}
											} else {
												MToast.show(balancePayResult.data.msg);
											}
										} else {
											MToast.show(balancePayResult.msg);
										}
									}

									@Override
									public void onMyError(VolleyError error) {

									}

								});
			}

		});
		builder.create().show();
	}

	// 检查是否设置支付密码
	@SuppressWarnings("unused")
	private void checkPayPwd() {
		// Asks the server whether a payment password is set. A result of "1" opens the password
		// dialog for the current balance part; any other result shows the prompt to set a
		// password.
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_token",
				SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret",
				SharedPreferenceUtils.getString("oauth_token_secret", ""));

		VolleyRequest.stringRequestPost(OrderPayActivity.this,
				"https://www.shop.example/api_v1/Oauth/check_ppwd", "", params,
				new VolleyInterface(OrderPayActivity.this,
						VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {
					@Override
					public void onMySuccess(String response) {
						CheckPayPwd checkPayPwd = JsonUtils.parseJsonToBean(
								response, CheckPayPwd.class);

						if (checkPayPwd.data.result.equals("1")) {
							showInputPaySecretDialog(mAccount_payable.getText()
									.toString());
						} else {
							showSetPaySecretDialog();
						}
					}

					@Override
					public void onMyError(VolleyError error) {

					}
				});
	}

	// 提示设置支付密码
	private void showSetPaySecretDialog() {
		// Shows the prompt with a negative button that only dismisses it.
		SetPaySecretDialog.Builder builder = new SetPaySecretDialog.Builder(
				OrderPayActivity.this);
		builder.setNegativeButton(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	// 取消订单
	private void showCancelOrderDialog() {
		// Confirming sends the cancel request and dismisses the dialog at once, without waiting
		// for the server's reply.
		CancelOrderDialog.Builder builder = new CancelOrderDialog.Builder(
				OrderPayActivity.this);
		builder.setPositiveButton(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				cancelOrder(getIntent().getStringExtra("order_id"));

				dialog.dismiss();
			}
		});
		builder.setNegativeButton(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// 取消订单网络请求
	private void cancelOrder(String order_id) {
		// Shared by the cancel-order dialog and by countdown expiry in initData, so both follow
		// the same success handling below.
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_token",
				SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret",
				SharedPreferenceUtils.getString("oauth_token_secret", ""));
		params.put("order_id", order_id);

		VolleyRequest.stringRequestPost(OrderPayActivity.this,
				"https://www.shop.example/api_v1/Order/cancel_order", "", params,
				new VolleyInterface(OrderPayActivity.this,
						VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {
					@Override
					public void onMySuccess(String response) {
						CancelOrderResult cancelOrderResult = JsonUtils
								.parseJsonToBean(response,
										CancelOrderResult.class);

						// On full success the screen closes with RESULT_OK, opening the order list
						// first when "from" is "0". A status of "1" with any other result shows
						// nothing and keeps the screen open.
						if (cancelOrderResult.status.equals("1")) {
							if (cancelOrderResult.data.result.equals("1")) {
								MToast.show(cancelOrderResult.data.msg);
								if (TextUtils.equals(getIntent()
										.getStringExtra("from"), "0"))// 来自订单列表，取消后跳转到订单列表
									startActivity(new Intent(
											OrderPayActivity.this,
											OrderActivity.class));
								setResult(RESULT_OK);
								finish();
							}
						} else {
							MToast.show(cancelOrderResult.msg);
						}
					}

					@Override
					public void onMyError(VolleyError error) {

					}
				});
	}

	/**
	 * 取消支付
	 */
	private void showCancelPayDialog() {
		// Confirming leaves the payment: it clears the saved WeChat trade number and cancels any
		// in-flight WeChat check request, then asks for user info and finishes whether that
		// request succeeds or fails.
		CancelPayDialog.Builder builder = new CancelPayDialog.Builder(
				OrderPayActivity.this);
		builder.setPositiveButton(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, int which) {
				SharedPreferenceUtils.saveString("wx_pay_out_trade_no", "");
				VolleySingleton.cancel("WX_PAY_RESULT");
				Map<String, String> params = new HashMap<String, String>();
				params.put("oauth_token",
						SharedPreferenceUtils.getString("oauth_token", ""));
				params.put("oauth_token_secret", SharedPreferenceUtils
						.getString("oauth_token_secret", ""));

				VolleyRequest.stringRequestPost(OrderPayActivity.this,
						"https://www.shop.example/api_v1/Vip/user_info", "", params,
						new VolleyInterface(OrderPayActivity.this,
								VolleyInterface.mListener,
								VolleyInterface.mErrorListener) {
							@Override
							public void onMySuccess(String response) {
								// The response body is not read; the request only decides when the
								// screen closes, and only on success does a "from" of "0" open the
								// order list.
								if (TextUtils.equals(getIntent()
										.getStringExtra("from"), "0"))// 来自订单列表，返回后跳转到订单列表
									startActivity(new Intent(
											OrderPayActivity.this,
											OrderActivity.class));
								dialog.dismiss();
								finish();
							}

							@Override
							public void onMyError(VolleyError error) {
								dialog.dismiss();
								finish();

							}
						});
			}
		});
		builder.setNegativeButton(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// 查询支付结果，未成功时重复查询
	private void getPaymentSuccessResultData(final String out_trade_no,
			final String type, final String tag) {
		// Each call posts one check request under the given tag. Any answer other than status "1"
		// with result "1", and any network error, schedules the same call again after 2000 ms. The
		// loop therefore runs until success, or until the tag is cancelled and mHandler is cleared
		// by the WeChat receiver or onDestroy.
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_token",
				SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret",
				SharedPreferenceUtils.getString("oauth_token_secret", ""));
		params.put("out_trade_no", out_trade_no);
		params.put("type", type);
		VolleyRequest.stringRequestPost(getApplicationContext(),
				"https://www.shop.example/api_v1/Public/check_pay", tag, params,
				new VolleyInterface(getApplicationContext(),
						VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {

					@Override
					public void onMySuccess(String response) {
						PayResults payResults = JsonUtils.parseJsonToBean(
								response, PayResults.class);
						if (TextUtils.equals(payResults.status, "1")) {
							if (TextUtils.equals(payResults.data.result, "1")) {
								// 跳转到支付完成页面
								Intent intent = new Intent(OrderPayActivity.this,
										OrderPayCompletedActivity.class);
								intent.putExtra("by_account",
										payResults.data.by_account);
								intent.putExtra("total_fee",
										payResults.data.total_fee);
								intent.putExtra("coupon_price",
										payResults.data.coupon_price);
								intent.putExtra("total_price",
										payResults.data.total_price);
								intent.putExtra("from",
										getIntent().getStringExtra("from"));
								startActivityForResult(intent, PAY_COMPLETE);
								// Clearing the saved trade number after success stops onResume
								// from starting a new loop when this screen shows again, for
								// example after the completion screen returns.
								SharedPreferenceUtils.saveString("wx_pay_out_trade_no",
										"");
							} else {
								retryPaymentCheck(out_trade_no, type, tag);
							}
						} else {
							retryPaymentCheck(out_trade_no, type, tag);
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						retryPaymentCheck(out_trade_no, type, tag);
					}
				});
	}

	/**
	 * The null check and nulling the field make a second call a no-op; payWeixin, the receiver
	 * itself and onDestroy all call this.
	 */
	private void unregisterWxPayResultReceiver() {
		if (mWxPayResultReceiver != null) {
			unregisterReceiver(mWxPayResultReceiver);
			mWxPayResultReceiver = null;
		}
	}

	/**
	 * Posts to mHandler rather than a timer so that removeCallbacksAndMessages(null) can drop
	 * pending retries; the runnable runs on the main thread.
	 */
	private void retryPaymentCheck(final String out_trade_no,
			final String type, final String tag) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getPaymentSuccessResultData(out_trade_no, type, tag);
			}
		}, 2000);
	}

	/**
	 * The "what" value for messages that carry the Alipay SDK's raw result string from the payment
	 * thread to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					PayResult payResult = new PayResult((String) msg.obj);
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();

					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						MToast.show("支付成功");
						// 账户余额支付+支付宝支付，查询支付结果
						if (balance_pay && zhifubao_pay) {
							// Even after SDK success, the server is asked to confirm using the
							// trade number saved by getAlipay: type "6" when a balance part was
							// paid first, and "1" for Alipay alone.
							getPaymentSuccessResultData(SharedPreferenceUtils
									.getString("ali_pay_out_trade_no", ""), "6",
									"ALI_PAY_RESULT");
						} else if (zhifubao_pay && !balance_pay) {// 支付宝支付
							getPaymentSuccessResultData(SharedPreferenceUtils
									.getString("ali_pay_out_trade_no", ""), "1",
									"ALI_PAY_RESULT");
						}
					} else {
						// "8000"代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							// Pending and failed results only show a toast; no polling starts for
							// them.
							MToast.show("支付结果确认中");

						} else {
							// 其他值判断为支付失败
							MToast.show("支付失败");
						}

					}
					break;
				}
				default:
					break;
			}
		}
	};

	// 获取支付宝订单信息并发起支付
	private void getAlipay() {
		// Requests a signed order string for the amount shown as other-payable. A "from" of "3"
		// bills the supplementary sub-order with type "4"; otherwise the main order is billed with
		// type "1". The returned trade number is saved before the SDK starts so the handler can
		// poll with it afterwards.
		Map<String, String> params = new HashMap<>();
		params.put("oauth_token",
				SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret",
				SharedPreferenceUtils.getString("oauth_token_secret", ""));
		params.put("price", mOther_payable.getText().toString());
		if (TextUtils.equals(getIntent().getStringExtra("from"), "3")) {// 补缴费用订单
			params.put("type", "4");
			params.put("order_id", getIntent().getStringExtra("sub_order_id"));
		} else {
			params.put("type", "1");
			params.put("order_id", getIntent().getStringExtra("order_id"));
		}

		VolleyRequest.stringRequestPost(getApplicationContext(),
				"https://www.shop.example/api_v1/Public/getRechargeOrder", "", params,
				new VolleyInterface(getApplicationContext(),
						VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {

					@Override
					public void onMySuccess(String response) {
						System.out.println("response:" + response);
						AlipayInfo alipayInfo = JsonUtils.parseJsonToBean(
								response, AlipayInfo.class);

						SharedPreferenceUtils.saveString("ali_pay_out_trade_no",
								alipayInfo.data.out_trade_no);

						payZhifubao(alipayInfo.data.string);
					}

					@Override
					public void onMyError(VolleyError error) {

					}
				});
	}

	/**
	 * 使用支付宝支付
	 *
	 * @param payInfo
	 */
	private void payZhifubao(final String payInfo) {
		// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and hands the
		// result string back to mHandler under SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(OrderPayActivity.this);
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 使用微信支付
	 */
	private void payWeixin(final String type) {
		// Stores the type for onResume, shows the loading dialog, and registers a new receiver for
		// the "WXPAYRESULT" action before requesting a prepay order. The old receiver is removed
		// first, so at most one is registered.
		mPay_type = type;
		showLoadingAnimDialog(OrderPayActivity.this);
		unregisterWxPayResultReceiver();

		mWxPayResultReceiver = new WXPayResultReceiver(type) {
			@Override
			public void onReceive(Context context, android.content.Intent intent) {
				// Reads the int "payResult" extra. For 0 it only shows success and leaves
				// confirmation to the polling that onResume starts. For -1 and -2 it cancels the
				// in-flight check, drops pending retries and clears the trade number so onResume
				// will not poll again.
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				int payResult = intent.getExtras().getInt("payResult");
				switch (payResult) {
					case 0:
						MToast.show("支付成功");
						break;
					case -1:
						MToast.show("支付失败");
						// 关闭查询服务端状态
						VolleySingleton.cancel("WX_PAY_RESULT");
						mHandler.removeCallbacksAndMessages(null);
						SharedPreferenceUtils.saveString("wx_pay_out_trade_no", "");
						break;
					case -2:
						MToast.show("支付取消");
						// 关闭查询服务端状态
						VolleySingleton.cancel("WX_PAY_RESULT");
						mHandler.removeCallbacksAndMessages(null);
						SharedPreferenceUtils.saveString("wx_pay_out_trade_no", "");
						break;
				}
				// 停止继续传递
				this.abortBroadcast();
				// abortBroadcast stops an ordered broadcast from reaching lower-priority
				// receivers. The receiver then unregisters itself, so each payment gets at most
				// one result here.
				unregisterWxPayResultReceiver();
			}
		};
		IntentFilter intentFilter = new IntentFilter("WXPAYRESULT");
		registerReceiver(mWxPayResultReceiver, intentFilter);

		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_token",
				SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret",
				SharedPreferenceUtils.getString("oauth_token_secret", ""));
		// Chooses the order the same way getAlipay does: a "from" of "3" pays the sub-order with
		// type "4", and anything else pays the main order with type "1".
		if (TextUtils.equals(getIntent().getStringExtra("from"), "3")) {
			params.put("order_id", getIntent().getStringExtra("sub_order_id"));
			params.put("type", "4");
		} else {
			params.put("order_id", getIntent().getStringExtra("order_id"));
			params.put("type", "1");
		}
		params.put("price", mOther_payable.getText().toString());
		// The "WEIXIN_PAY" tag lets the loading dialog's back key cancel this request while it is
		// pending.
		VolleyRequest.stringRequestPost(getApplicationContext(),
				"https://www.shop.example/api_v1/Public/unifiedorder", "WEIXIN_PAY", params,
				new VolleyInterface(getApplicationContext(),
						VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {

					@Override
					public void onMySuccess(String response) {
						// mRecharge is disabled while the WeChat request is built and sent, then
						// enabled again afterwards.
						mRecharge.setEnabled(false);
						UnifiedOrder unifiedOrder = JsonUtils.parseJsonToBean(
								response, UnifiedOrder.class);

						// 保存交易号，通过查询服务端获取交易结果状态
						SharedPreferenceUtils.saveString("wx_pay_out_trade_no",
								unifiedOrder.data.out_trade_no);

						// packageValue is the fixed "Sign=WXPay" value used by WeChat app
						// payments; the other fields come directly from the server's signed
						// response and must not be altered.
						PayReq request = new PayReq();
						request.appId = unifiedOrder.data.appid;
						request.partnerId = unifiedOrder.data.partnerid;
						request.prepayId = unifiedOrder.data.prepayid;
						request.packageValue = "Sign=WXPay";
						request.nonceStr = unifiedOrder.data.noncestr;
						request.timeStamp = unifiedOrder.data.timestamp;
						request.sign = unifiedOrder.data.sign;
						// The API object is created and registered with the server-supplied app id
						// just before sending. If WeChat is not installed, register2Weixin only
						// dismisses the loading dialog and shows a toast, and sendReq is still
						// called.
						register2Weixin(unifiedOrder.data.appid);
						mMsgApi.sendReq(request);
						mRecharge.setEnabled(true);

						if (mRecharge.isEnabled()) {
							if (mDialog.isShowing()) {
								// Dismisses the loading dialog 2000 ms after the request is sent,
								// on a Timer thread.
								new Timer().schedule(new TimerTask() {

									@Override
									public void run() {
										mDialog.dismiss();
									}
								}, 2000);
							}
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						// A failed unified-order request only closes the loading dialog and shows
						// a toast; no trade number is saved from it.
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
						MToast.show("支付失败");
					}
				});
	}

	// 显示加载动画
	private void showLoadingAnimDialog(Activity activity) {
		// Creates a new dialog on each call and stores it in mDialog, which the WeChat receiver
		// and callbacks dismiss. The back key cancels a pending "WEIXIN_PAY" request, and
		// returning false leaves the key to the dialog's normal handling.
		LoadingAnimDialog.Builder builder = new LoadingAnimDialog.Builder(
				activity);
		mDialog = builder.create();
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					VolleySingleton.getVolleySingleton(
							activity).getRequestQueue()
							.cancelAll("WEIXIN_PAY");
				}
				return false;
			}
		});
		mDialog.show();
	}

	// 微信注册
	private void register2Weixin(String appId) {
		// A new API object replaces mMsgApi on every payment; registration happens only when the
		// WeChat app is installed.
		mMsgApi = WXAPIFactory.createWXAPI(OrderPayActivity.this, appId);

		if (mMsgApi.isWXAppInstalled()) {
			mMsgApi.registerApp(appId);
		} else {

			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			MToast.show("您还没有安装微信");
		}
	}

	// 余额支付弹出输入密码框
	@SuppressLint("InflateParams")
	private void showInputPaySecretDialog(final String money) {
		// Sends the password as MD5(phone + MD5(pwd)), with the phone read from cached personal
		// info, so the plain password is not posted. It pays money from the balance through the
		// order endpoint and then continues like orderBalancePay.
		InputPaySecretDialog.Builder builder = new InputPaySecretDialog.Builder(
				OrderPayActivity.this);
		builder.setPositiveButton(new InputPaySecretDialog.Builder.ConfirmListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

			@Override
			public void refreshActivity(String pwd) {

				Map<String, String> params = new HashMap<String, String>();
				params.put("oauth_token",
						SharedPreferenceUtils.getString("oauth_token", ""));
				params.put("oauth_token_secret", SharedPreferenceUtils
						.getString("oauth_token_secret", ""));
				params.put("password", Md5Utils.string2MD5(getUserPhone()
						+ Md5Utils.string2MD5(pwd)));
				params.put("money", money);
				params.put("order_id", getIntent().getStringExtra("order_id"));
				params.put("status", "");

				VolleyRequest
						.stringRequestPost(
								getApplicationContext(),
								"https://www.shop.example/api_v1/Order/balance_pay", "",
								params, new VolleyInterface(
										getApplicationContext(),
										VolleyInterface.mListener,
										VolleyInterface.mErrorListener) {

									@Override
									public void onMySuccess(String response) {
										BalancePayResult balancePayResult = JsonUtils
												.parseJsonToBean(
														response,
														BalancePayResult.class);
										if (balancePayResult.status
												.equals("1")) {
											if (balancePayResult.data.result
													.equals("1")) {
												if (weixin_pay) {
													payWeixin("5");
												} else if (zhifubao_pay) {// 余额支付宝
													getAlipay();
												} else {
													// 跳转到支付完成页面
													Intent intent = new Intent(
															OrderPayActivity.this,
															OrderPayCompletedActivity.class);
													intent.putExtra(
															"by_account",
															balancePayResult.data.by_account);
													intent.putExtra(
															"total_fee",
															balancePayResult.data.total_fee);
													intent.putExtra(
															"coupon_price",
															balancePayResult.data.coupon_price);
													intent.putExtra(
															"total_price",
															balancePayResult.data.total_price);
													intent.putExtra(
															"from",
															getIntent()
																	.getStringExtra(
																			"from"));
													startActivityForResult(
															intent,
															PAY_COMPLETE);
												}
											} else {
												MToast.show(balancePayResult.data.msg);
											}
										} else {
											MToast.show(balancePayResult.msg);
										}
									}

									@Override
									public void onMyError(VolleyError error) {

									}

								});
			}
		});

		builder.setNegativeButton(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// 获取用户手机号码
	private String getUserPhone() {
		// Parses the cached "personal_info" JSON on each call and expects it to hold data.phone,
		// so the profile must have been cached before the password dialog is used.
		String personal_info = SharedPreferenceUtils.getString("personal_info",
				"");
		PersonalInfo personalInfo = JsonUtils.parseJsonToBean(personal_info,
				PersonalInfo.class);
		String phone = personalInfo.data.phone;
		return phone;
	}

	// 客服电话
	protected void showCustomerServiceDialog() {

		CustomerServiceDialog.Builder builder = new CustomerServiceDialog.Builder(
				OrderPayActivity.this);
		builder.setPositiveButton(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the dialer with the number cached under "phone_400"; ACTION_DIAL only
				// pre-fills the number, so no call permission is needed.
				String number = SharedPreferenceUtils.getString("phone_400", "");
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + number));
				startActivity(intent);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a recharge or completion screen closed any other way changes
		// nothing here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case RECHARGE_NOW:// 去充值界面充值返回
					// Expects the new balance as the "account" extra; the balance row is clickable
					// only while that balance is above zero.
					mAccount.setText(data.getStringExtra("account"));
					if (Double.valueOf(mAccount.getText().toString()) > 0) {
						mBalance_pay.setClickable(true);
					} else {
						mBalance_pay.setClickable(false);
					}
					// A balance that now covers the total switches to balance alone, as initData
					// does, and clears the other-payable amount.
					if (Double.valueOf(mAccount.getText().toString()) >= Double
							.valueOf(mTotal_money.getText().toString())) {
						mAccount_payable.setText(getIntent().getStringExtra(
								"total_money"));
						mOther_payable.setText("0.00");
						balance_pay = true;
						weixin_pay = false;
						zhifubao_pay = false;
						mBalance_pay_selected
								.setImageResource(R.drawable.pay_balance_check_press);
						mWeixin_selected
								.setImageResource(R.drawable.pay_balance_check_unpress);
						mZhifubao_selected
								.setImageResource(R.drawable.pay_balance_check_unpress);
					} else {
						mAccount.setText(data.getStringExtra("account"));
						// If the balance is still short and balance was selected, its part grows
						// to the new balance: total 50.00 and a new balance of 40.00 give (5000 -
						// 4000)/100 = 10.0, shown as "10.00". Otherwise the balance part shows
						// 0.00 and the other-payable text is left as it was.
						if (balance_pay) {
							mAccount_payable.setText(data
									.getStringExtra("account"));
							other_payable = (Double.valueOf(getIntent()
									.getStringExtra("total_money")) * 100 - (Double
									.valueOf(data.getStringExtra("account")) * 100)) / 100;
							mOther_payable.setText(df.format(other_payable)
									+ "");
						} else {
							mAccount_payable.setText("0.00");
						}
					}
					break;
				// The completion screen's RESULT_OK closes this screen with RESULT_OK as well,
				// passing success back to whichever screen opened it.
				case PAY_COMPLETE:
					// 如果支付成功
					setResult(RESULT_OK);
					finish();
					break;
			}
		}
	}

}
