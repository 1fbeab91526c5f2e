/*
 * Runs a phone-number login screen: the user enters a mobile number, requests an SMS code, then
 * submits the number and code to sign in. initView scales the layout by the application's width,
 * height and font rates, and initData wires the click handlers. Requesting a code needs a stored
 * uuid; when none is stored, obtainLocation posts device and location data, saves the returned
 * uuid and only then requests the code. A successful login stores the OAuth token pair and the
 * is_login flag, fetches the user profile into preferences, and finishes with result code 1000.
 * Fields mPhoneNum and picCode carry the number and the optional picture code between these
 * asynchronous steps.
 */
package com.fenronix.unicorn.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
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
import com.fenronix.unicorn.DisclaimerActivity;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.LocationBean;
import com.fenronix.unicorn.bean.LoginResult;
import com.fenronix.unicorn.bean.Vr_codeResult;
import com.fenronix.unicorn.dialog.PicVrcodeDialog;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.CountDownButtonHelper;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.LogUtils;
import com.fenronix.unicorn.utils.NetworkUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;
import com.fenronix.unicorn.volley.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends SwipeBackActivity implements View.OnClickListener {

	private EditText mEt_phone_number;
	private EditText mEt_vrcode;
	private Button mBt_vrcode;
	private Button mBt_confirm;
	/**
	 * Last number read in onClick; the uuid path and the picture-code dialog later request the SMS
	 * code for this value rather than reading the input field again.
	 */
	private String mPhoneNum;
	private String mVerificationCode;
	private LinearLayout mLl_disclaimer;
	/**
	 * Text typed in the picture-code dialog; it stays null until then and is sent as an empty
	 * string in both the code request and the login request.
	 */
	private String picCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		initData();

	}

	/**
	 * Each size, margin and padding is a fixed design value multiplied by a UnicornApplication
	 * rate and truncated by the int cast; for example, with a HEIGHT_RATE of 1.5 the title bar
	 * height 88 becomes 132 pixels. Text sizes use COMPLEX_UNIT_PX, so the scaled numbers are
	 * taken as raw pixels rather than sp.
	 */
	private void initView() {
		//标题
		RelativeLayout rl_title = (RelativeLayout) findViewById(R.id
				.rl_activity_login_title);
		RelativeLayout.LayoutParams rl_title_params = (RelativeLayout
				.LayoutParams) rl_title.getLayoutParams();
		rl_title_params.height = (int) (88 * UnicornApplication.HEIGHT_RATE);
		// Setting the modified params back makes the view request a new layout with the changed
		// height.
		rl_title.setLayoutParams(rl_title_params);
		ImageView mIv_cancel = (ImageView) findViewById(R.id
				.iv_activity_login_cancel);
		RelativeLayout.LayoutParams ib_cancel_params = (RelativeLayout
				.LayoutParams) mIv_cancel.getLayoutParams();
		ib_cancel_params.width = (int) (98 * UnicornApplication.WIDTH_RATE);
		mIv_cancel.setLayoutParams(ib_cancel_params);
		mIv_cancel.setPadding(
				(int) (28 * UnicornApplication.WIDTH_RATE),
				(int) (22 * UnicornApplication.HEIGHT_RATE),
				0,
				(int) (22 * UnicornApplication.HEIGHT_RATE));
		// The cancel image shares this activity as its listener; onClick finishes the screen for
		// its id.
		mIv_cancel.setOnClickListener(this);
		TextView mtv_title = (TextView) findViewById(R.id
				.tv_activity_login_title);
		mtv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 *UnicornApplication
				.FONT_SIZE_RATE);
		//输入手机
		RelativeLayout rl_phone = (RelativeLayout) findViewById(R.id
				.rl_activity_login_phone);
		RelativeLayout.LayoutParams rl_phone_params = (RelativeLayout
				.LayoutParams) rl_phone.getLayoutParams();
		rl_phone_params.height = (int) (150 *UnicornApplication.HEIGHT_RATE);
		rl_phone.setLayoutParams(rl_phone_params);
		mEt_phone_number = (EditText) findViewById(R.id.et_activity_login_phone);
		RelativeLayout.LayoutParams mEt_phone_number_params = (RelativeLayout
				.LayoutParams) mEt_phone_number.getLayoutParams();
		mEt_phone_number_params.setMargins((int)(56* UnicornApplication.WIDTH_RATE),0,0,0);
		mEt_phone_number.setLayoutParams(mEt_phone_number_params);
		mEt_phone_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 *UnicornApplication
				.FONT_SIZE_RATE);
		//输入验证码
		RelativeLayout rl_vrcode = (RelativeLayout) findViewById(R.id
				.rl_activity_login_vrcode);
		RelativeLayout.LayoutParams rl_vrcode_params = (RelativeLayout
				.LayoutParams) rl_vrcode.getLayoutParams();
		rl_vrcode_params.height = (int) (150 *UnicornApplication.HEIGHT_RATE);
		rl_vrcode.setLayoutParams(rl_vrcode_params);
		mEt_vrcode = (EditText) findViewById(R.id.et_activity_login_vrcode);
		RelativeLayout.LayoutParams et_vrcode_params = (RelativeLayout
				.LayoutParams) mEt_vrcode.getLayoutParams();
		et_vrcode_params.setMargins((int)(56* UnicornApplication.WIDTH_RATE),0,0,0);
		mEt_vrcode.setLayoutParams(et_vrcode_params);
		mEt_vrcode.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 *UnicornApplication
				.FONT_SIZE_RATE);
		mBt_vrcode = (Button) findViewById(R.id.bt_activity_login_vrcode);
		mBt_vrcode.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 *UnicornApplication
				.FONT_SIZE_RATE);
		mBt_confirm = (Button) findViewById(R.id.bt_activity_login_confirm);
		RelativeLayout.LayoutParams bt_confirm_params = (RelativeLayout
				.LayoutParams) mBt_confirm.getLayoutParams();
		bt_confirm_params.height = (int) (80 *UnicornApplication.HEIGHT_RATE);
		bt_confirm_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE),
				(int) (30 * UnicornApplication.HEIGHT_RATE), (int) (28 * UnicornApplication
						.WIDTH_RATE),
				0);
		mBt_confirm.setLayoutParams(bt_confirm_params);
		mBt_confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38 *UnicornApplication
				.FONT_SIZE_RATE);
		//最下方提示
		mLl_disclaimer = (LinearLayout) findViewById(R.id
				.ll_activity_login_disclaimer);
		RelativeLayout.LayoutParams ll_disclaimer_params = (RelativeLayout
				.LayoutParams) mLl_disclaimer.getLayoutParams();
		ll_disclaimer_params.setMargins(0,(int)(40* UnicornApplication
				.HEIGHT_RATE),0,0);
		mLl_disclaimer.setLayoutParams(ll_disclaimer_params);
		TextView tv_disclaimer_hint1 = (TextView) findViewById(R.id
				.tv_activity_login_hint1);
		tv_disclaimer_hint1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 *
				UnicornApplication.FONT_SIZE_RATE);
		TextView tv_disclaimer_hint2 = (TextView) findViewById(R.id
				.tv_activity_login_hint2);
		tv_disclaimer_hint2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 *
				UnicornApplication.FONT_SIZE_RATE);
		TextView tv_disclaimer_hint3 = (TextView) findViewById(R.id
				.tv_activity_login_hint3);
		tv_disclaimer_hint3.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 *
				UnicornApplication.FONT_SIZE_RATE);

	}

	private void initData() {
		// This activity is the single listener for the code button, confirm button and disclaimer
		// row, so onClick dispatches on the view id.
		mBt_vrcode.setOnClickListener(this);
		mBt_confirm.setOnClickListener(this);
		mEt_phone_number.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {
				if (s.length() == 11) {

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mLl_disclaimer.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// Each branch validates its input and shows a toast and returns early on the first
		// failure, so no request is sent for bad input.
		switch (v.getId()) {
			case R.id.iv_activity_login_cancel:
				finish();
				break;
			case R.id.bt_activity_login_vrcode:
				mPhoneNum = mEt_phone_number.getText().toString();
				if (TextUtils.isEmpty(mPhoneNum)) {
					MToast.show("请输入您的手机号码");
					return;
				}
				boolean isFit = judgePhoneNums(mPhoneNum);//验证电话号码是否合法
				if (!isFit) {
					MToast.show("手机号码有误，请核对后重新输入");
					return;
				}
				// With no network the request is skipped without a message.
				if (NetworkUtils.isNetworkAvailable()) {
					// The SMS request needs the server-issued uuid; obtainLocation fetches and
					// stores it and then calls getVerificationCode itself, so returning here does
					// not lose the tap.
					if (TextUtils.isEmpty(SharedPreferenceUtils.getString("uuid", ""))) {
						//如果没有uuid，先获取uuid
						obtainLocation();
						return;
					}
					getVerificationCode(mPhoneNum);
				}
				break;
			case R.id.bt_activity_login_confirm:
				mPhoneNum = mEt_phone_number.getText().toString();
				// No separate empty check is needed here because judgePhoneNums returns false for
				// an empty string.
				boolean isFit_ = judgePhoneNums(mPhoneNum);//验证电话号码是否合法
				if (!isFit_) {
					MToast.show("手机号码有误，请核对后重新输入");
					return;
				}
				mVerificationCode = mEt_vrcode.getText().toString();
				if (TextUtils.isEmpty(mVerificationCode)) {
					MToast.show("请输入验证码");
					return;
				}
				if (NetworkUtils.isNetworkAvailable()) {
					// Disabled before the request so repeated taps do not send duplicate logins;
					// both the success and error callbacks in login re-enable it. When the network
					// check fails the button is never disabled.
					mBt_confirm.setClickable(false);
					login(mPhoneNum, mVerificationCode);
				}
				break;
			case R.id.ll_activity_login_disclaimer:
				// Opens the disclaimer screen on top of this one; login state is untouched.
				startActivity(new Intent(LoginActivity.this,DisclaimerActivity.class));
				break;
		}

	}

	/**
	 * 图片验证码对话框
	 */
	private void showPicVrcodeDialog() {
		// The dialog is shown first so its ImageView exists before getPicCode loads the first
		// image into it. The refresh callback reloads the image, and a non-empty entry is stored
		// in picCode before the SMS code is requested again for mPhoneNum; an empty entry is
		// ignored.
		PicVrcodeDialog.Builder builder = new PicVrcodeDialog.Builder(this);
		builder.create().show();
		getPicCode(builder.getIvCode());
		builder.setVrCodeListener(new PicVrcodeDialog.VrCodeListener() {
			@Override
			public void refreshCode(ImageView ivCode) {
				getPicCode(ivCode);
			}

			@Override
			public void getUserInputCode(String userInputCode) {
				if (!TextUtils.isEmpty(userInputCode)) {
					picCode = userInputCode;
					getVerificationCode(mPhoneNum);
				}
			}
		});
	}

	/**
	 * 获取验证码
	 */
	public void getVerificationCode(String phoneNumber) {
		// Posts the number, the stored uuid, the picture code and a type of login to the SMS
		// endpoint under the verification_code_tag request tag.
		Map<String, String> params = new HashMap<>();
		params.put("phone", phoneNumber);
		params.put("uuid", SharedPreferenceUtils.getString("uuid", ""));
		// Replaced with an empty string so the parameter map never holds a null value.
		if (picCode == null) {
			picCode = "";
		}
		params.put("code", picCode);
		params.put("type", "login");

		VolleyRequest.stringRequestPost(getApplicationContext(),
				"https://www.unicorn-host.example/api_v1/Oauth/api_get_sms",
				"verification_code_tag", params, new VolleyInterface(getApplicationContext(),
						VolleyInterface.mListener, VolleyInterface.mErrorListener) {
					@Override
					public void onMySuccess(String response) {
						Vr_codeResult vr_codeResult = JsonUtils
								.parseJsonToBean(response, Vr_codeResult.class);
						// A status of "1" means success; TextUtils.equals also treats a missing
						// status as failure, in which case the server's msg is shown.
						if (!TextUtils.equals("1", vr_codeResult.status)) {
							MToast.show(vr_codeResult.msg);
						} else {
							//获取验证码成功
							countdown();
							MToast.show(vr_codeResult.data.message);

						}
					}

					@Override
					public void onMyError(VolleyError error) {

					}
				});

	}

	private void countdown() {
		// The button is made unclickable while the helper counts down; the finish callback
		// restores the label and clickability, so a second code cannot be requested mid-countdown.
		CountDownButtonHelper helper = new CountDownButtonHelper(mBt_vrcode, "", 59, 1);
		mBt_vrcode.setClickable(false);
		helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
			@Override
			public void finish() {
				mBt_vrcode.setText("获取验证码");
				mBt_vrcode.setClickable(true);
			}

		});
		helper.start();
	}

	/**
	 * Downloads the image on a new thread, because Android does not allow network I/O on the main
	 * thread. Only a 200 response reaches setPicCode; other status codes and I/O errors leave the
	 * image as it was, and the connection is closed in finally either way.
	 */
	public void getNetWorkBitMap(final String picurl, final ImageView iv) {
		synchronized (String.class) {
			new Thread() {
				@Override
				public void run() {
					URL url = null;
					HttpURLConnection uc = null;
					try {
						url = new URL(picurl);

						uc = (HttpURLConnection) url.openConnection();
						uc.connect();
						int code = uc.getResponseCode();
						if (code == 200) {
							InputStream is = uc.getInputStream();

							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							byte[] bytes = new byte[1024];

							int length;
							// Reads the whole body in 1024-byte chunks into memory, since
							// decodeByteArray needs the complete image at once.
							while ((length = is.read(bytes)) != -1) {
								bos.write(bytes, 0, length);
							}
							byte[] by = bos.toByteArray();
							bos.close();
							is.close();

							setPicCode(by, iv);

						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (uc != null) {
							uc.disconnect();
						}
					}
				}
			}.start();
		}
	}

	private void setPicCode(final byte[] by, final ImageView iv) {
		// Views may only be changed on the UI thread, so decoding and display are posted there
		// from the download thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// decodeByteArray returns null when the bytes are not a supported image format.
				Bitmap bitmap = BitmapFactory.decodeByteArray(by, 0, by.length);
				iv.setImageBitmap(bitmap);


			}
		});

	}

	private void getPicCode(final ImageView iv) {
		// Asks the server for the picture-code image address tied to the stored uuid; on status
		// "1" the address in data.images is handed to getNetWorkBitMap to fill the given
		// ImageView.
		Map<String, String> params = new HashMap<>();
		params.put("uuid", SharedPreferenceUtils.getString("uuid", ""));
		VolleyRequest.stringRequestPost(getApplicationContext(),
				"http://www.unicorn-host.example/api_v1/Oauth/login",
				"", params, new VolleyInterface(
						getApplicationContext(), VolleyInterface.mListener, VolleyInterface
						.mErrorListener) {
					@Override
					public void onMySuccess(String response) {
						LogUtils.e("ivCode :", response);
						Vr_codeResult picCodeBean = JsonUtils.parseJsonToBean(response,
								Vr_codeResult.class);
						if (TextUtils.equals(picCodeBean.status, "1")) {
							getNetWorkBitMap(picCodeBean.data.images, iv);

						}
					}

					@Override
					public void onMyError(VolleyError error) {

					}
				});

	}

	private void login(String phoneNum, String verificationCode) {
		// Sends the number, SMS code, uuid, picture code and the stored um_device_token in one
		// POST.
		Map<String, String> params = new HashMap<>();
		params.put("phone", phoneNum);
		params.put("vrcode", verificationCode);
		params.put("uuid", SharedPreferenceUtils.getString("uuid", ""));
		// TextUtils.isEmpty covers null as well, so the code parameter is always a string.
		if (TextUtils.isEmpty(picCode)) {
			picCode = "";
		}
		params.put("code", picCode);
		params.put("device_tokens", SharedPreferenceUtils.getString("um_device_token", ""));
		VolleyRequest.stringRequestPost(getApplicationContext(),
				"https://www.unicorn-host.example/api_v1/Oauth/login_with_vrcode",
				"", params, new VolleyInterface(
						getApplicationContext(), VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {
					@Override
					public void onMySuccess(String result) {
						mBt_confirm.setClickable(true);
						LoginResult loginResult = JsonUtils.parseJsonToBean(result,
								LoginResult.class);
						// Any status other than "1" shows the server's message and leaves the user
						// on this screen to retry.
						if (!loginResult.status.equals("1")) {
							MToast.show(loginResult.msg);
						} else {
							// The tokens are saved before getAndSavePersonalInfo runs because that
							// request reads them back from preferences.
							SharedPreferenceUtils.saveBoolean("is_login", true);
							SharedPreferenceUtils.saveString("oauth_token", loginResult.data
									.oauth_token);
							SharedPreferenceUtils.saveString("oauth_token_secret", loginResult
									.data.oauth_token_secret);
									/* 登陆成功后，请求个人信息并保存在本地*/
							getAndSavePersonalInfo();
						}

					}

					@Override
					public void onMyError(VolleyError error) {
						mBt_confirm.setClickable(true);
					}
				});
	}

	private void getAndSavePersonalInfo() {
		// Posts the saved token pair to the user-info endpoint. On success the raw response is
		// stored under personal_info and the caller receives result code 1000 before the screen
		// closes; on error the screen stays open.
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret", SharedPreferenceUtils.getString
				("oauth_token_secret", ""));
		VolleyRequest.stringRequestPost(LoginActivity.this,
				"https://www.unicorn-host.example/api_v1/Vip/user_info",
				"", params, new VolleyInterface(
						LoginActivity.this, VolleyInterface.mListener, VolleyInterface
						.mErrorListener) {
					@Override
					public void onMySuccess(String result) {
						SharedPreferenceUtils.saveString("personal_info", result);
						Intent intent = new Intent();
						setResult(1000, intent);
						LoginActivity.this.finish();


					}

					@Override
					public void onMyError(VolleyError error) {

					}
				});
	}


	/**
	 * 判断手机号码是否合理
	 */
	private boolean judgePhoneNums(String phoneNums) {
		// True only when the string is exactly 11 characters and matches isMobileNo; for example
		// 13812345678 passes, while 12812345678 fails on its second digit and a 10-digit number
		// fails the length check.
		if (isMatchLength(phoneNums, 11)) {
			if (isMobileNo(phoneNums)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断一个字符串的位数
	 */
	private boolean isMatchLength(String str, int length) {
		// An empty string is rejected first; otherwise the length must equal the given count
		// exactly.
		if (str.isEmpty()) {
			return false;
		} else {
			return str.length() == length ? true : false;
		}
	}

	/**
	 * 验证手机格式
	 */
	private boolean isMobileNo(String phoneNums) {
		String telRegex = "[1][345789]\\d{9}";//"[1]"代表第1位为数字1，"[345789]"代表第二位可以为3、4、5、7、8、9，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		// Null and empty input return false before matches is reached.
		if (TextUtils.isEmpty(phoneNums)) {
			return false;
		} else {
			// String.matches requires the whole string to match, so extra characters before or
			// after the digits fail.
			return phoneNums.matches(telRegex);
		}
	}


	/**
	 * 上传当前位置到服务器，获取配置（uuid和服务器返回的城市）.<br>
	 */
	private void obtainLocation() {
		// Collects the cached latitude and longitude, device id, Wi-Fi MAC address, OS release,
		// device model and any saved tokens and uuid, and posts them to the locations endpoint.
		HashMap<String, String> map = new HashMap<String, String>();
		String lat = SharedPreferenceUtils.getString("locaton_lat", "");
		String lng = SharedPreferenceUtils.getString("locaton_lng", "");
		map.put("lat", lat);
		map.put("lng", lng);

		// 设备号
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission; an empty or null id is sent as an
		// empty string.
		String imei = TelephonyMgr.getDeviceId();
		if (TextUtils.isEmpty(imei)) {
			imei = "";
		}
		// MAC
		WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
		String mac = wm.getConnectionInfo().getMacAddress();
		// A null or empty address is likewise sent as an empty string so the map holds no null
		// value.
		if (TextUtils.isEmpty(mac)) {
			mac = "";
		}

		map.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		map.put("oauth_token_secret", SharedPreferenceUtils.getString
				("oauth_token_secret", ""));
		map.put("mac", mac);
		map.put("version", android.os.Build.VERSION.RELEASE);
		map.put("os", "0");
		map.put("imei", imei);
		map.put("uuid", SharedPreferenceUtils.getString("uuid", ""));
		map.put("type", android.os.Build.MODEL);

		VolleySingleton.post("https://www.unicorn-host.example/api_v1/Index/locations", map,
				new VolleySingleton.CallBack() {
					@Override
					public void runOnUiThread(String result) {
						// The raw reply is stored under location even when it is empty.
						SharedPreferenceUtils.saveString("location", result);
						// Only a non-empty reply is parsed; the area id, uuid and call-center
						// number are stored, and the code request then resumes for mPhoneNum.
						if (!TextUtils.isEmpty(result)) {

							LocationBean bean = JsonUtils.parseJsonToBean(result, LocationBean.class);
							SharedPreferenceUtils.saveString("user_chioce_city_id", bean.data
									.location.area_id + "");
							SharedPreferenceUtils.saveString("uuid", bean.data.uuid);
							SharedPreferenceUtils.saveString("phone_400", bean.data.callcenter);
							SharedPreferenceUtils.saveBoolean("start", false);//是否已经获取过最近位置标志位
							getVerificationCode(mPhoneNum);

						}
					}
				}, new VolleySingleton.CallBack() {
					@Override
					public void runOnUiThread(String result) {

					}
				}, "unicornfragment");
	}

}
