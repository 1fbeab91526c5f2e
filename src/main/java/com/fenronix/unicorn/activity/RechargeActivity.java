/*
 * Runs the recharge screen. It shows the amount from the "money" intent extra and lets the user
 * pick WeChat Pay (pay_method 0, the default) or Alipay (1). It then asks the server for an order,
 * hands that order to the chosen payment SDK, and polls check_pay until the server confirms. The
 * WeChat path goes payWeixin, then the unifiedorder request, then sendReq. The result comes back
 * through the WXPAYRESULT broadcast, and onResume starts the check. The Alipay path goes
 * getAlipay, then payZhifubao on a worker thread, then mHandler, then the check. The pending trade
 * number lives in SharedPreferences, and mHandler carries both Alipay results and delayed retries.
 */
package com.fenronix.unicorn.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.DynamicDrawableSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.alipay.PayResult;
import com.fenronix.unicorn.bean.AlipayInfo;
import com.fenronix.unicorn.bean.PayResults;
import com.fenronix.unicorn.bean.UnifiedOrder;
import com.fenronix.unicorn.dialog.CustomerServiceDialog;
import com.fenronix.unicorn.dialog.LoadingAnimDialog;
import com.fenronix.unicorn.dialog.RechargeSuccessDialog;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.receiver.WXPayResultReceiver;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.NetworkUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;
import com.fenronix.unicorn.volley.VolleySingleton;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives clicks for the back icon, the phone text, the two payment rows and the recharge button,
 * all dispatched by view id in onClick.
 */
public class RechargeActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private ImageView mIv_back;
	private TextView mTv_phone, mMoney;
	private RelativeLayout mWeixin, mZhifubao;
	private ImageView mWeixin_selected, mZhifubao_selected;
	private Button mRecharge;
	private WXPayResultReceiver mWxPayResultReceiver;// 微信支付结果回调接收器

	private IWXAPI mMsgApi;// 通过WXAPIFactory工厂，获取IWXAPI的实例,用来发送消息至微信，需调用IWXMsg.registerApp将应用注册到微信
	/**
	 * Created only by showLoadingAnimDialog, which runs on the WeChat path. The receiver,
	 * register2Weixin and the unifiedorder callbacks all read it, so they rely on payWeixin having
	 * run first.
	 */
	private LoadingAnimDialog mDialog;
	/**
	 * onClick sets only 0 (WeChat) or 1 (Alipay), and the recharge button switches on these two
	 * values.
	 */
	private int pay_method = 0;
	/**
	 * Gives at least one integer digit and exactly two decimals, e.g. 3 becomes "3.00" and 0.5
	 * becomes "0.50".
	 */
	private DecimalFormat df = new DecimalFormat("######0.00");
	/**
	 * The message "what" the Alipay worker thread uses to post its raw result string to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is the unparsed string that PayTask.pay returned in payZhifubao.
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();// 同步返回需要验证的信息

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					MToast.show("支付成功");
					// Verifies with the server using the trade number saved by getAlipay. Type "1"
					// is sent for Alipay, while the WeChat path sends mPay_type "2".
					getPaymentSuccessResultData(SharedPreferenceUtils.getString(
							"ali_recharge_out_trade_no", ""), "1",
							"ALI_RECHARGE_RESULT");
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						MToast.show("支付结果确认中");
					} else {
						// 其他值就可以判断为支付失败
						MToast.show("支付失败");
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};
	/**
	 * Set to "2" by payWeixin; a non-empty value tells onResume that a WeChat payment was started.
	 */
	private String mPay_type = "";

	/**
	 * Posts the credentials and trade number to check_pay under the given request tag, so
	 * onDestroy can cancel it by tag. It counts as paid only when both status and data.result are
	 * "1". Any other reply or a network error schedules the same check again 2 seconds later, with
	 * no retry limit. Polling stops only on success, on a WeChat failure or cancel broadcast, or
	 * in onDestroy.
	 */
	private void getPaymentSuccessResultData(final String out_trade_no,
			final String type, final String tag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_token",
				SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret",
				SharedPreferenceUtils.getString("oauth_token_secret", ""));
		params.put("out_trade_no", out_trade_no);
		params.put("type", type);
		VolleyRequest.stringRequestPost(getApplicationContext(),
				"https://www.unicorn.example/api_v1/Public/check_pay", tag, params,
				new VolleyInterface(getApplicationContext(),
						VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {

					@Override
					public void onMySuccess(String result) {
						PayResults payResults = JsonUtils.parseJsonToBean(
								result, PayResults.class);
						if (TextUtils.equals(payResults.status, "1")) {
							if (TextUtils.equals(payResults.data.result, "1")) {
								// The dialog's dismiss listener finishes the activity, so a
								// confirmed payment ends this screen.
								showRechargeSuccessDialog(result);
								// Clearing the stored trade number stops onResume from querying
								// again for an order already confirmed.
								if (TextUtils.equals(tag,
										"WX_RECHARGE_RESULT")) {// 微信支付回调验证
									SharedPreferenceUtils.saveString(
											"wx_recharge_out_trade_no", "");
								} else if (TextUtils.equals(tag,
										"ALI_RECHARGE_RESULT")) {// 支付宝支付成功回调接口
									SharedPreferenceUtils.saveString(
											"ali_recharge_out_trade_no", "");
								}
							} else {
								retryPaymentCheck(out_trade_no, type,
										tag);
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
	 * The null check lets this run from onReceive, onMyError, payWeixin and onDestroy in any order
	 * without unregistering twice.
	 */
	private void unregisterWxPayResultReceiver() {
		if (mWxPayResultReceiver != null) {
			unregisterReceiver(mWxPayResultReceiver);
			mWxPayResultReceiver = null;
		}
	}

	/**
	 * Posting through mHandler rather than a Timer lets removeCallbacksAndMessages(null) drop
	 * pending retries, both on destroy and when WeChat reports failure or cancel.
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
	 * mess is the raw check_pay JSON response, passed straight to the dialog builder.
	 */
	private void showRechargeSuccessDialog(String mess) {
		RechargeSuccessDialog.Builder builder = new RechargeSuccessDialog.Builder(
				RechargeActivity.this, mess);
		builder.setPositiveButton(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		RechargeSuccessDialog dialog = builder.create();
		// Any dismissal, whether by the button or otherwise, reports RESULT_OK to the caller and
		// closes the activity.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				RechargeActivity.this.setResult(RESULT_OK);
				RechargeActivity.this.finish();
			}
		});
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		// initView must run first, because initData uses the view fields it assigns.
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		// Runs on every return to the foreground, including coming back from the WeChat app. It
		// checks only after a WeChat payment (type "2") that has a stored trade number.
		if (!TextUtils.isEmpty(mPay_type)) {// 微信支付回调查询支付结果
			if (TextUtils.equals(mPay_type, "2")) {
				if (!TextUtils.isEmpty(SharedPreferenceUtils.getString(
						"wx_recharge_out_trade_no", ""))) {
					getPaymentSuccessResultData(SharedPreferenceUtils
							.getString("wx_recharge_out_trade_no", ""),
							mPay_type, "WX_RECHARGE_RESULT");
				}
			}
		}
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Cancelling both tags and the handler queue ensures no check or retry fires after
		// destruction. Only the WeChat trade number is cleared here; the Alipay one stays stored.
		VolleySingleton.cancel("WX_RECHARGE_RESULT");// 取消微信回调查询订单
		VolleySingleton.cancel("ALI_RECHARGE_RESULT");
		mHandler.removeCallbacksAndMessages(null);
		unregisterWxPayResultReceiver();
		SharedPreferenceUtils.saveString("wx_recharge_out_trade_no", "");
		super.onDestroy();
	}

	/**
	 * Requests an Alipay order with an empty request tag, so onDestroy's tag cancels do not reach
	 * it. It saves out_trade_no before launching the SDK, because the SDK_PAY_FLAG handler reads
	 * it back to verify. Errors are ignored, so nothing is shown on failure.
	 */
	private void getAlipay() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_token",
				SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret",
				SharedPreferenceUtils.getString("oauth_token_secret", ""));
		// The "type" extra must be present, since the equals calls below would throw on null.
		// Types other than "2" or "3" send no order_id at all.
		params.put("price", getIntent().getStringExtra("money"));
		params.put("type", getIntent().getStringExtra("type"));
		if (getIntent().getStringExtra("type").equals("2")) {// type为2时不传订单id值
			params.put("order_id", "");
		} else if (getIntent().getStringExtra("type").equals("3")) {
			params.put("order_id", getIntent().getStringExtra("rc_id"));
		}
		VolleyRequest.stringRequestPost(getApplicationContext(),
				"https://www.unicorn.example/api_v1/Public/getRechargeOrder", "", params,
				new VolleyInterface(getApplicationContext(),
						VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {

					@Override
					public void onMySuccess(String result) {
						AlipayInfo alipayInfo = JsonUtils.parseJsonToBean(
								result, AlipayInfo.class);
						SharedPreferenceUtils.saveString(
								"ali_recharge_out_trade_no",
								alipayInfo.data.out_trade_no);
						payZhifubao(alipayInfo.data.string);
					}

					@Override
					public void onMyError(VolleyError error) {

					}
				});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Every size is a fixed value times a UnicornApplication rate; for example, a HEIGHT_RATE
		// of 1.5 turns the 88 title height into 132 px.
		RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_activity_recharge_title);
		RelativeLayout.LayoutParams rl_title_params = (RelativeLayout.LayoutParams) rl_title
				.getLayoutParams();
		rl_title_params.height = (int) (88.0 * UnicornApplication.HEIGHT_RATE);
		rl_title.setLayoutParams(rl_title_params);

		mIv_back = (ImageView) findViewById(R.id.iv_activity_recharge_back);
		RelativeLayout.LayoutParams ib_back_params = (RelativeLayout.LayoutParams) mIv_back
				.getLayoutParams();
		ib_back_params.width = (int) (98.0 * UnicornApplication.WIDTH_RATE);
		mIv_back.setLayoutParams(ib_back_params);
		mIv_back.setPadding(
				(int) (28.0 * UnicornApplication.WIDTH_RATE),
				(int) (22.0 * UnicornApplication.HEIGHT_RATE),
				0,
				(int) (22.0 * UnicornApplication.HEIGHT_RATE));

		TextView tv_title = (TextView) findViewById(R.id.tv_activity_recharge_title);
		// COMPLEX_UNIT_PX makes the size raw pixels, so FONT_SIZE_RATE alone does the scaling,
		// with no density conversion.
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34.0f
				* UnicornApplication.FONT_SIZE_RATE);

		mTv_phone = (TextView) findViewById(R.id.tv_activity_recharge_phone);
		RelativeLayout.LayoutParams tv_phone_params = (RelativeLayout.LayoutParams) mTv_phone
				.getLayoutParams();
		tv_phone_params.setMargins(0, 0,
				(int) (28.0 * UnicornApplication.WIDTH_RATE), 0);
		mTv_phone.setLayoutParams(tv_phone_params);
		mTv_phone.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34.0f
				* UnicornApplication.FONT_SIZE_RATE);

		ImageView iv_phone = (ImageView) findViewById(R.id.iv_activity_recharge_phone);
		RelativeLayout.LayoutParams iv_phone_params = (RelativeLayout.LayoutParams) iv_phone
				.getLayoutParams();
		iv_phone_params.width = (int) (20.0 * UnicornApplication.WIDTH_RATE);
		iv_phone_params.height = (int) (25.0 * UnicornApplication.HEIGHT_RATE);
		iv_phone_params.setMargins(0,
				0, (int) (6.0 * UnicornApplication.WIDTH_RATE), 0);
		iv_phone.setLayoutParams(iv_phone_params);

		mMoney = (TextView) findViewById(R.id.tv_activity_recharge_money);

		mWeixin = (RelativeLayout) findViewById(R.id.rl_activity_recharge_weixin);
		mZhifubao = (RelativeLayout) findViewById(R.id.rl_activity_recharge_zhifubao);
		mWeixin_selected = (ImageView) findViewById(R.id.iv_activity_recharge_weixin);
		mZhifubao_selected = (ImageView) findViewById(R.id.iv_activity_recharge_zhifubao);
		mRecharge = (Button) findViewById(R.id.bt_activity_recharge_recharge);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mIv_back.setOnClickListener(this);
		mTv_phone.setOnClickListener(this);
		// Draws the money icon at a rate-scaled size, aligned to the text baseline, in place of
		// the characters it spans.
		DynamicDrawableSpan imgspan = new DynamicDrawableSpan(
				DynamicDrawableSpan.ALIGN_BASELINE) {
			@Override
			public Drawable getDrawable() {
				Drawable drawable = getResources().getDrawable(
						R.drawable.balance_mybalance_icon_money2);
				drawable.setBounds(0, 0,
						(int) (23.0 * UnicornApplication.WIDTH_RATE),
						(int) (35.0 * UnicornApplication.HEIGHT_RATE));
				return drawable;
			}
		};
		// The label is four characters followed by four spaces, so the amount starts at index 8.
		// Double.valueOf throws if the "money" extra is missing or not a number.
		String balamce = "充值金额    "
				+ df.format(Double.valueOf(getIntent().getStringExtra("money")));
		SpannableString spanText = new SpannableString(balamce);
		// Indices 0 to 4 cover the four-character label in the small size.
		spanText.setSpan(new AbsoluteSizeSpan((int) (30.0f * UnicornApplication.FONT_SIZE_RATE)),
				0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Indices 5 and 6, two of the spaces, are drawn as the icon; indices 4 and 7 stay as gaps
		// around it.
		spanText.setSpan(imgspan, 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Index 8 to the end covers the amount; for "12.5" the text is "12.50", the string length
		// is 13, and the span is 8 to 13.
		spanText.setSpan(new AbsoluteSizeSpan((int) (58.0f * UnicornApplication.FONT_SIZE_RATE)),
				8, balamce.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mMoney.setText(spanText);
		mWeixin.setOnClickListener(this);
		mZhifubao.setOnClickListener(this);
		mRecharge.setOnClickListener(this);
		// Matches the initial pay_method of 0 so the WeChat row shows as chosen, the same images
		// onClick sets for that row.
		if (pay_method == 0) {
			mWeixin_selected
					.setImageResource(R.drawable.rechargebalance_payway_chose_press);
			mZhifubao_selected
					.setImageResource(R.drawable.rechargebalance_payway_chose_unpress);
		}
	}

	/**
	 * The appId comes from the unifiedorder response. When WeChat is missing it closes the loading
	 * dialog and shows a notice instead of registering.
	 */
	private void register2Weixin(String appId) {
		mMsgApi = WXAPIFactory.createWXAPI(this, appId);
		if (mMsgApi.isWXAppInstalled()) {
			mMsgApi.registerApp(appId);
		} else {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			MToast.show("您还没有安装微信");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_activity_recharge_back:
			finish();
			break;
		case R.id.tv_activity_recharge_phone:
			if (!Tools.notClick())
				showCustomerServiceDialog();
			break;
		case R.id.rl_activity_recharge_weixin:
			mWeixin_selected
					.setImageResource(R.drawable.rechargebalance_payway_chose_press);
			mZhifubao_selected
					.setImageResource(R.drawable.rechargebalance_payway_chose_unpress);
			pay_method = 0;
			break;
		case R.id.rl_activity_recharge_zhifubao:
			mWeixin_selected
					.setImageResource(R.drawable.rechargebalance_payway_chose_unpress);
			mZhifubao_selected
					.setImageResource(R.drawable.rechargebalance_payway_chose_press);
			pay_method = 1;
			break;
		case R.id.bt_activity_recharge_recharge:
			if (!Tools.notClick())
				switch (pay_method) {
				case 0:// 微信支付
					// With no network the click does nothing here; the check is repeated per
					// method.
					if (NetworkUtils.isNetworkAvailable())
						payWeixin("2");
					break;
				case 1:// 支付宝支付
					if (NetworkUtils.isNetworkAvailable())
						getAlipay();
					break;
				}
			break;
		default:
			break;
		}
	}

	/**
	 * Records the pay type for onResume, shows the loading dialog and replaces any earlier
	 * receiver with a one-shot one for "WXPAYRESULT". It then requests a unified order tagged
	 * WEIXIN_RECHARGE, which the dialog's back key can cancel.
	 */
	private void payWeixin(final String type) {
		mPay_type = type;
		showLoadingAnimDialog(RechargeActivity.this);
		unregisterWxPayResultReceiver();
		mWxPayResultReceiver = new WXPayResultReceiver(type) {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// 0 shows success and leaves confirmation to the onResume check. -1 and -2 stop
				// all checking. Any other value only closes the dialog and unregisters.
				int payResult = intent.getExtras().getInt("payResult");
				switch (payResult) {
				case 0:
					MToast.show("支付成功");
					break;
				case -1:
					MToast.show("支付失败");
					// Cancels the in-flight check, drops queued retries and clears the trade
					// number, so onResume will not start a new check.
					VolleySingleton
							.cancel("WX_RECHARGE_RESULT");
					mHandler.removeCallbacksAndMessages(null);
					SharedPreferenceUtils.saveString(
							"wx_recharge_out_trade_no", "");
					break;
				case -2:
					MToast.show("支付取消");
					VolleySingleton
					.cancel("WX_RECHARGE_RESULT");
					mHandler.removeCallbacksAndMessages(null);
					SharedPreferenceUtils.saveString(
							"wx_recharge_out_trade_no", "");
					break;
				}
				this.abortBroadcast();// 有序广播的截断阻止广播到其他应用中
				// The receiver removes itself after one result, so each payWeixin call handles
				// exactly one broadcast.
				unregisterWxPayResultReceiver();
			}
		};
		// The action string must match the one used to send the WeChat result broadcast.
		IntentFilter intentFilter = new IntentFilter("WXPAYRESULT");
		registerReceiver(mWxPayResultReceiver, intentFilter);
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_token",
				SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret",
				SharedPreferenceUtils.getString("oauth_token_secret", ""));
		params.put("type", getIntent().getStringExtra("type"));
		if (getIntent().getStringExtra("type").equals("2")) {// type为2时不传订单id值
			params.put("order_id", "");
		} else if (getIntent().getStringExtra("type").equals("3")) {
			params.put("order_id", getIntent().getStringExtra("rc_id"));
		}
		params.put("price", getIntent().getStringExtra("money"));
		VolleyRequest.stringRequestPost(getApplicationContext(),
				"https://www.unicorn.example/api_v1/Public/unifiedorder", "WEIXIN_RECHARGE", params,
				new VolleyInterface(getApplicationContext(),
						VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {

					@Override
					public void onMySuccess(String result) {
						mRecharge.setEnabled(false);
						UnifiedOrder unifiedOrder = JsonUtils.parseJsonToBean(
								result, UnifiedOrder.class);
						// Stored before sendReq, so that when the user returns from WeChat,
						// onResume finds the trade number to verify.
						SharedPreferenceUtils.saveString(
								"wx_recharge_out_trade_no",
								unifiedOrder.data.out_trade_no);
						// Every field but packageValue is copied from the server's signed
						// response; packageValue is the fixed value "Sign=WXPay".
						final PayReq request = new PayReq();
						request.appId = unifiedOrder.data.appid;
						request.partnerId = unifiedOrder.data.partnerid;
						request.prepayId = unifiedOrder.data.prepayid;
						request.packageValue = "Sign=WXPay";
						request.nonceStr = unifiedOrder.data.noncestr;
						request.timeStamp = unifiedOrder.data.timestamp;
						request.sign = unifiedOrder.data.sign;
						register2Weixin(unifiedOrder.data.appid);
						mMsgApi.sendReq(request);// 向微信发起支付调取
						mRecharge.setEnabled(true);
						if (mRecharge.isEnabled()) {
							if (mDialog.isShowing()) {
								// Keeps the loading dialog up for 2 seconds after the request is
								// sent to WeChat.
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
						// On a failed order request the receiver is unregistered, so no broadcast
						// is handled for this attempt.
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
						unregisterWxPayResultReceiver();
						MToast.show("支付失败");
					}
				});
	}

	/**
	 * Each call builds a new dialog and replaces mDialog. Only the first back-key event cancels
	 * the WEIXIN_RECHARGE request, and returning false still lets the dialog handle the key
	 * normally.
	 */
	private void showLoadingAnimDialog(final Activity activity) {
		LoadingAnimDialog.Builder builder = new LoadingAnimDialog.Builder(activity);
		mDialog = builder.create();
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					VolleySingleton.getVolleySingleton(activity)
							.getRequestQueue().cancelAll("WEIXIN_RECHARGE");
				}
				return false;
			}
		});
		mDialog.show();
	}

	/**
	 * 调用支付宝支付
	 */
	private void payZhifubao(final String payInfo) {
		// PayTask.pay blocks until Alipay finishes, so it runs on a new thread, and its result
		// string goes to mHandler for handling on the UI thread.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(RechargeActivity.this);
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
	 * The positive button opens the dialer with the number stored under "phone_400", and
	 * ACTION_DIAL only fills in the number without placing the call. An empty stored value gives
	 * just "tel:".
	 */
	private void showCustomerServiceDialog() {
		CustomerServiceDialog.Builder builder = new CustomerServiceDialog.Builder(
				this);
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String number = SharedPreferenceUtils.getString("phone_400", "");
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + number));
				RechargeActivity.this.startActivity(intent);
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
