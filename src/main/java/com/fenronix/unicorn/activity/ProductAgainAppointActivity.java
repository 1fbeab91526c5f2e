/*
 * Shows a screen for booking a product again: a JSON extra is parsed into AgainAppointBean and
 * pre-fills the product, studio and craftsman, and the user can change the studio, the craftsman
 * and the time before submitting. Changing the studio posts a recommendStudio request and opens
 * SelectStudioActivity (request 100); its result refreshes the studio and then setMan fetches a
 * recommended craftsman for it. SelectManActivity (request 101) replaces the craftsman directly,
 * and the time comes from a calendar request shown in SelectAppointTimeDialog. The fields s_id,
 * c_id, mAppoint_time, level and nickname hold the current selection, and commit reads them to
 * post the appointment and open ConfirmProjectActivity2. Switching to a different craftsman clears
 * any chosen time through clearAppointTime.
 */
package com.fenronix.unicorn.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.AgainAppointBean;
import com.fenronix.unicorn.bean.ProductAppoint;
import com.fenronix.unicorn.bean.RecommendMan;
import com.fenronix.unicorn.dialog.CustomerServiceDialog;
import com.fenronix.unicorn.dialog.SelectAppointTimeDialog;
import com.fenronix.unicorn.dialog.SelectAppointTimeDialog.Builder;
import com.fenronix.unicorn.dialog.SelectAppointTimeDialog.Builder.ExchangeOthersListener;
import com.fenronix.unicorn.global.ImageLoaderOptions;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.ImageLevel;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.LogUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;
import com.fenronix.unicorn.volley.VolleySingleton;
import com.fenronix.unicorn.volley.VolleySingleton.CallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class ProductAgainAppointActivity extends SwipeBackActivity implements OnClickListener{
	private ImageButton mBack;
	private ImageView mProductPic,mMan_icon,mStudio_icon,mLevel,mCheckAppoint;
	private TextView mProductName,mTvProductLabel,mStudio_name,mMan_name,mPraise,mAddress,mPrice,mSelected_time;
	private RelativeLayout mSelect_studio,mSelect_man,mSelect_time,mNext;
	private LinearLayout mService;
	/**
	 * Pixel sizes read from dimens in initData; each studio service icon is loaded at imageSize
	 * square with padding on its left and right.
	 */
	private int padding, imageSize;
	/**
	 * s_id and c_id are the selected studio and craftsman ids sent in every request. ot_id starts
	 * as "1" and is never reassigned in this class, so the non-empty checks on it in commit always
	 * pass.
	 */
	private String mJson, level,nickname,s_id,c_id,mStudioName,ot_id = "1",mAppoint_time;
	private AgainAppointBean mAppointBean;
	/**
	 * Last day index and hour picked in the time dialog, passed back in to preselect them when it
	 * reopens; clearAppointTime resets them to 0 and -1.
	 */
	private int mDate = 0, mHour = -1;// 时间dialog
	private boolean isLogin;
	/**
	 * District followed directly by address, shown on screen and forwarded to the confirm screen.
	 */
	private String studioAddress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_appoint);
		// initView must run first because initData sets text and listeners on the views it looks
		// up.
		initView();
		initData();
	}
	/**
	 * Looks up all views; only the phone row and the check image get listeners here, and the rest
	 * are wired in initData once the bean is parsed.
	 */
	private void initView() {
		mBack = (ImageButton) findViewById(R.id.ib_activity_appointment_back);
		findViewById(R.id.rl_fragment_unicorn_phone).setOnClickListener(this);
		mProductPic = (ImageView) findViewById(R.id.iv_activity_product_appointment_icon1);
		mProductName = (TextView) findViewById(R.id.tv_activity_product_appointment_studio_name1);
		mTvProductLabel = (TextView) findViewById(R.id.tv_appoint_product_label);
		mSelect_studio = (RelativeLayout) findViewById(R.id.rl_activity_appointment_step_studio);
		mStudio_icon = (ImageView) findViewById(R.id.iv_activity_appointment_studio_icon);
		mStudio_name = (TextView) findViewById(R.id.tv_activity_appointment_studio_name);
		mService = (LinearLayout) findViewById(R.id.ll_activity_appointment_studio_service);
		mAddress = (TextView) findViewById(R.id.tv_activity_appointment_studio_address);
		mSelect_man = (RelativeLayout) findViewById(R.id.rl_activity_appointment_step_man);
		mMan_icon = (ImageView) findViewById(R.id.iv_activity_appointment_man_icon);
		mMan_name = (TextView) findViewById(R.id.tv_activity_appointment_man_name);
		mPraise = (TextView) findViewById(R.id.tv_activity_appointment_man_praise);
		mLevel = (ImageView) findViewById(R.id.rb_activity_appointment_man_stars);
		mPrice = (TextView) findViewById(R.id.tv_activity_appointment_man_price);
		mSelect_time = (RelativeLayout) findViewById(R.id.rl_activity_appointment_appoint_time);
		mSelected_time = (TextView) findViewById(R.id.tv_activity_appointment_appoint_time);
		mCheckAppoint = (ImageView) findViewById(R.id.checkbox_appointtime);
		mCheckAppoint.setOnClickListener(this);
		// The gray check means no time is chosen yet; it turns green once a time is picked and
		// back to gray in clearAppointTime.
		mCheckAppoint.setImageResource(R.drawable.appoint_check_gray);
		mNext = (RelativeLayout) findViewById(R.id.rl_activity_appointment_next);
	}
	/**
	 * Fills the screen from the "json" intent extra; the parsed bean is kept in mAppointBean
	 * because goods.item_id, goods.g_id and goods.name are read again by every later request.
	 */
	private void initData() {
		padding = getResources().getDimensionPixelSize(R.dimen.x6);
		imageSize = getResources().getDimensionPixelSize(R.dimen.x48);
		mJson = getIntent().getStringExtra("json");
		mAppointBean = JsonUtils.parseJsonToBean(mJson, AgainAppointBean.class);
		LogUtils.e("json ", mJson);
		mBack.setOnClickListener(this);
		ImageLoader.getInstance().displayImage(mAppointBean.data.goods.cover, mProductPic, ImageLoaderOptions.default_options);
		mProductName.setText(mAppointBean.data.goods.name);
		mTvProductLabel.setText(mAppointBean.data.goods.label);
		mSelect_studio.setOnClickListener(this);
		ImageLoader.getInstance().displayImage(mAppointBean.data.studio.cover, mStudio_icon, ImageLoaderOptions.default_options);
		mStudioName = mAppointBean.data.studio.name;
		mStudio_name.setText(mStudioName);
		// Clears old icons, then adds one ImageView per service URL, loaded through the Volley
		// image loader; 0 for both default and error resources means no placeholder is shown.
		mService.removeAllViews();
		for (int i = 0; i < mAppointBean.data.studio.service.size(); i++) {
			ImageView imageView = new ImageView(this);
			ImageListener imageListener = com.android.volley.toolbox.ImageLoader.getImageListener(imageView, 0,0);
			VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader()
					.get(mAppointBean.data.studio.service.get(i), imageListener, imageSize, imageSize);
			imageView.setPadding(padding, 0, padding, 0);
			mService.addView(imageView);
		}
		studioAddress = new StringBuilder(String.valueOf(mAppointBean.data.studio.district))
				.append(mAppointBean.data.studio.address).toString();
		mAddress.setText(studioAddress);
		s_id = mAppointBean.data.studio.s_id;
		mSelect_man.setOnClickListener(this);
		ImageLoader.getInstance().displayImage(mAppointBean.data.craftsman.photo, mMan_icon, ImageLoaderOptions.default_options);
		nickname = mAppointBean.data.craftsman.nickname;
		mMan_name.setText(nickname);
		// Praise count is wrapped as "好评N个", the same format used wherever the craftsman is
		// replaced.
		mPraise.setText("好评" + mAppointBean.data.craftsman.praise + "个");
		level = mAppointBean.data.craftsman.level;
		ImageLevel.setImageLevel(mLevel, level);
		// The price is trimmed before display here and in every other place that sets mPrice.
		mPrice.setText(mAppointBean.data.craftsman.tonsure_price.trim());
		c_id = mAppointBean.data.craftsman.c_id;
		mSelect_time.setOnClickListener(this);
		mNext.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Tools.notClick is checked before any branch, so a tap it rejects is dropped for every
		// clickable view.
		if(Tools.notClick())//忽略过快的重复点击
			return;
		switch (v.getId()) {
		case R.id.rl_fragment_unicorn_phone:
			showCustomerServiceDialog();
			break;
		case R.id.rl_activity_appointment_step_man:
			selectMan();
			break;
		case R.id.ib_activity_appointment_back:
			finish();
			break;
		case R.id.rl_activity_appointment_step_studio:
			selectStudio();
			break;
		case R.id.checkbox_appointtime:
		case R.id.rl_activity_appointment_appoint_time:
			// Both time controls are disabled until the calendar request ends, so repeated taps
			// can't start several requests or dialogs; getAppointCalendar, the dialog buttons and
			// its dismiss listener turn them back on.
			mCheckAppoint.setClickable(false);
			mSelect_time.setClickable(false);
			getAppointCalendar(c_id);
			break;
		case R.id.rl_activity_appointment_next:
			commit();
			break;
		}
	}
	/**
	 * Opens the craftsman picker with the current studio, goods and craftsman ids; its result
	 * arrives in onActivityResult under request code 101.
	 */
	private void selectMan() {
		Intent intent = new Intent(this, SelectManActivity.class);
		intent.putExtra("s_id", s_id);
		intent.putExtra("item_id", mAppointBean.data.goods.item_id);
		intent.putExtra("g_id", mAppointBean.data.goods.g_id);
		intent.putExtra("c_id", c_id);
		startActivityForResult(intent, 101);
	}
	// 时间
	private void showSelectAppointTimeDialog(final String resultJson) {
		Builder builder = new SelectAppointTimeDialog.Builder(this,resultJson, mDate,mHour, 1);
		builder.setItemClickListener(new ExchangeOthersListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
					public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					}
					@Override
					public void exchangeOthers(final String timeString, int date, int hour) {
						mAppoint_time = timeString;
						mDate = date;
						mHour = hour;
						// The time string is split after its fifth character with a space added,
						// so a value like "abcdefg" shows as "abcde fg"; strings shorter than five
						// characters would make substring throw.
						mSelected_time.setText("已选择" + timeString.substring(0, 5)+ " "+ timeString.substring(5) + "，恭候您到来");
						mSelected_time.setCompoundDrawables(null, null, null, null);
						mCheckAppoint.setImageResource(R.drawable.appoint_check_green);
						// The substitute request sends the same split time string and the current
						// studio and goods, with city and location read from shared preferences.
						Map<String, String> params = new HashMap<String, String>();
						params.put("item_id", mAppointBean.data.goods.item_id);
						params.put("time", 
								new StringBuilder(String.valueOf(timeString.substring(0, 5)))
								.append(" ").append(timeString.substring(5)).toString());
						params.put("city", SharedPreferenceUtils.getString("user_chioce_city_id", ""));
						params.put("lng", SharedPreferenceUtils.getString("locaton_lng", ""));
						params.put("lat", SharedPreferenceUtils.getString("locaton_lat", ""));
						params.put("g_id", mAppointBean.data.goods.g_id);
						params.put("s_id", s_id);
						VolleyRequest.stringRequestPost(ProductAgainAppointActivity.this,
								"http://www.salon-booking.example/api_v1/Bespeak/substitute","",params,
								new VolleyInterface(ProductAgainAppointActivity.this,VolleyInterface.mListener,VolleyInterface.mErrorListener) {
									@Override
									public void onMySuccess(String result) {
										ProductAppoint changeMan = JsonUtils.parseJsonToBean(result, ProductAppoint.class);
										// Replaces the craftsman only when parsing succeeded,
										// status is "1" and data is present; otherwise the
										// previous craftsman stays. The chosen time is kept, since
										// the substitute was requested for it.
										if(changeMan!=null && TextUtils.equals(changeMan.status, "1") && changeMan.data != null){
											ProductAppoint.DataBean.BarberBean barber = changeMan.data.barber;
											ImageLoader.getInstance().displayImage(barber.photo, mMan_icon, ImageLoaderOptions.default_options);
											nickname = barber.nickname;
											mMan_name.setText(nickname);
											mPraise.setText("好评" + barber.praise + "个");
											level = barber.level;
											ImageLevel.setImageLevel(mLevel, level);
											mPrice.setText(barber.tonsure_price.trim());
											c_id = barber.c_id;
										}
									}
									@Override
									public void onMyError(VolleyError error) {
									}
								});
					}
				});
		builder.setConfirmButton(new Builder.ConfirmListener() {
			// Confirm path: stores the time and day/hour like exchangeOthers but keeps the current
			// craftsman.
			public void refreshActivity(String timeString, int date, int hour) {
					mAppoint_time = timeString;
					mDate = date;
					mHour = hour;
					mSelected_time.setText("已选择" + timeString.substring(0, 5)+ " "+ timeString.substring(5) + "，恭候您到来");
					mSelected_time.setCompoundDrawables(null, null, null, null);
					mCheckAppoint.setImageResource(R.drawable.appoint_check_green);
			}
			public void onClick(DialogInterface dialog, int which) {
					// Re-enables the time controls before dismissing; the dismiss listener does
					// the same, so every close path restores them.
					mCheckAppoint.setClickable(true);
					mSelect_time.setClickable(true);
					dialog.dismiss();
			}
		});
		SelectAppointTimeDialog dialog = builder.create();
		// Whatever way the dialog closes, both time controls become clickable again.
		dialog.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				mSelect_time.setClickable(true);
				mCheckAppoint.setClickable(true);
			}
		});
		dialog.show();
	}
	/**
	 * Needs a craftsman first: with an empty c_id it shows a toast and re-enables the controls at
	 * once. Otherwise it posts c_id and g_id; success opens the dialog with the raw response and
	 * failure only re-enables the controls.
	 */
	private void getAppointCalendar(String c_id) {
		if (TextUtils.isEmpty(c_id)) {
			MToast.show("请选择手艺人");
			mCheckAppoint.setClickable(true);
			mSelect_time.setClickable(true);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("c_id", c_id);
			params.put("g_id", mAppointBean.data.goods.g_id);
			VolleySingleton.getVolleySingleton(this).StringPost("http://www.salon-booking.example/api_v1/Bespeak/calendar_android", "", params, 
					new CallBack() {
						@Override
						public void runOnUiThread(String result) {
							showSelectAppointTimeDialog(result);
						}
					},new CallBack() {
						@Override
						public void runOnUiThread(String result) {
							mCheckAppoint.setClickable(true);
							mSelect_time.setClickable(true);
						}
					});
		}
	}
	/**
	 * Fetches recommended studios for the current city, location and item before opening the
	 * studio picker, passing the raw response along; on error nothing opens.
	 */
	private void selectStudio() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("city", SharedPreferenceUtils.getString("user_chioce_city_id", ""));
		params.put("lng", SharedPreferenceUtils.getString("locaton_lng", ""));
		params.put("lat", SharedPreferenceUtils.getString("locaton_lat", ""));
		params.put("item_id", mAppointBean.data.goods.item_id);
		VolleyRequest.stringRequestPost(getApplicationContext(),"http://www.salon-booking.example/api_v1/Bespeak/recommendStudio","",params,
				new VolleyInterface(this,VolleyInterface.mListener,VolleyInterface.mErrorListener) {
					@Override
					public void onMySuccess(String result) {
						Intent intent = new Intent(ProductAgainAppointActivity.this,SelectStudioActivity.class);
						intent.putExtra("recommendStudio", result);
						intent.putExtra("item_id", mAppointBean.data.goods.item_id);
						intent.putExtra("s_id", s_id);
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
		// Cancelled or failed pickers change nothing.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 100:
			ImageListener listener = com.android.volley.toolbox.ImageLoader.getImageListener(mStudio_icon, 0, 0);
			VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader()
					.get(data.getStringExtra("cover"), listener);
			// The assignment inside setText also updates mStudioName, which commit forwards as
			// studio_name.
			mStudio_name.setText(mStudioName = data.getStringExtra("name"));
			s_id = data.getStringExtra("s_id");
			mService.removeAllViews();
			for (int i = 0; i < data.getStringArrayListExtra("services").size(); i++) {
				ImageView imageView = new ImageView(this);
				ImageListener imageListener = com.android.volley.toolbox.ImageLoader.getImageListener(imageView, 0,0);
				VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader()
						.get(data.getStringArrayListExtra("services").get(i), imageListener, imageSize, imageSize);
				imageView.setPadding(padding, 0, padding, 0);
				mService.addView(imageView);
			}
			studioAddress = new StringBuilder(String.valueOf(data.getStringExtra("district")))
					.append(data.getStringExtra("address")).toString();
			mAddress.setText(studioAddress);
			// After a studio change the craftsman is refreshed from the server for the new s_id;
			// that call may also clear the chosen time.
			setMan();
			break;
		case 101:
			if (!c_id.equals(data.getStringExtra("c_id"))) {
				clearAppointTime();
			}
			ImageLoader.getInstance().displayImage(data.getStringExtra("photo"), mMan_icon,ImageLoaderOptions.default_options);
			nickname = data.getStringExtra("nickname");
			mMan_name.setText(nickname);
			mPraise.setText("好评" + data.getStringExtra("praise") + "个");
			level = data.getStringExtra("level");
			ImageLevel.setImageLevel(mLevel, level);
			mPrice.setText(data.getStringExtra("price").trim());
			c_id = data.getStringExtra("c_id");
			break;
		}
	}
	/**
	 * Requests craftsmen recommended for tomorrow at the current studio and takes the first entry.
	 * Here the city preference falls back to a fixed id instead of the empty string used
	 * elsewhere.
	 */
	private void setMan() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("s_id", s_id);
		map.put("item_id", mAppointBean.data.goods.item_id);
		map.put("day", "tomorrow");
		map.put("g_id", mAppointBean.data.goods.g_id);
		map.put("city", SharedPreferenceUtils.getString("user_chioce_city_id", "110100"));
		VolleySingleton.post("http://www.salon-booking.example/api_v1/Bespeak/recommendBarber", map, new CallBack() {
			@Override
			public void runOnUiThread(String result) {
				RecommendMan recommendMan = JsonUtils.parseJsonToBean(result,RecommendMan.class);
				if (recommendMan != null && TextUtils.equals("1", recommendMan.status) && recommendMan.data != null && recommendMan.data.size() > 0) {
					RecommendMan.DataBean man = recommendMan.data.get(0);
					ImageLoader.getInstance().displayImage(man.photo, mMan_icon,ImageLoaderOptions.default_options);
					nickname = man.nickname;
					mMan_name.setText(nickname);
					mPraise.setText("好评" + man.praise + "个");
					level = man.level;
					ImageLevel.setImageLevel(mLevel, level);
					mPrice.setText(man.tonsure_price.trim());
					// Compared before c_id is reassigned below; keeping the same craftsman keeps
					// the chosen time.
					if (!TextUtils.equals(c_id, man.c_id)) {
						clearAppointTime();
					}
					c_id = man.c_id;
				}
			}
		}, new CallBack() {
			@Override
			public void runOnUiThread(String result) {
				// On failure the craftsman is blanked and c_id set to "", so getAppointCalendar
				// and commit refuse until another craftsman is chosen.
				ImageLoader.getInstance().displayImage("", mMan_icon,ImageLoaderOptions.default_options);
				nickname = "";
				mMan_name.setText(nickname);
				mPraise.setText("");
				level = "0";
				ImageLevel.setImageLevel(mLevel, level);
				mPrice.setText("");
				c_id = "";
			}
		}, "productagain");
	}
	/**
	 * Offers to call customer service; the positive button opens the dialer with the number stored
	 * under "phone_400", and ACTION_DIAL leaves placing the call to the user.
	 */
	protected void showCustomerServiceDialog() {
		CustomerServiceDialog.Builder builder = new CustomerServiceDialog.Builder(
				this);
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String number = SharedPreferenceUtils
						.getString("phone_400", "");
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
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
	/** 换了手艺人：清除已选的预约时间 */
	private void clearAppointTime() {
		// Resets the dialog seed to its initial state (day 0, hour -1) and empties mAppoint_time,
		// so commit will ask for a time again.
		mDate = 0;
		mHour = -1;
		mAppoint_time = "";
		mSelected_time.setText("选择预约时间");
		Drawable img_time = getResources().getDrawable(R.drawable.appoint_time_btn_icon_schedule);
		// setCompoundDrawables draws nothing without bounds, so the icon is sized first: 29 units
		// scaled by the app's width and height rates.
		img_time.setBounds(0, 0, (int) (29.0 * UnicornApplication.WIDTH_RATE),
				(int) (29.0 * UnicornApplication.HEIGHT_RATE));
		mSelected_time.setCompoundDrawables(img_time, null, null, null);
		mCheckAppoint.setImageResource(R.drawable.appoint_check_gray);
	}
	private void commit() {
		// Checks run in order: craftsman, then time, then login; each failure stops the submit,
		// and the login case only opens LoginActivity without resubmitting afterwards.
		if (TextUtils.isEmpty(c_id)) {
			MToast.show("请选择手艺人");
			return;
		}
		if (TextUtils.isEmpty(mAppoint_time)) {
			MToast.show("请选择预约时间");
			return;
		}
		isLogin = SharedPreferenceUtils.getBoolean("is_login", false);
		if (!isLogin) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("city",SharedPreferenceUtils.getString("user_chioce_city_id", ""));
		params.put("c_id", c_id);
		if (!TextUtils.isEmpty(ot_id))
			params.put("ot_id", ot_id);
		params.put("g_id", mAppointBean.data.goods.g_id);
		params.put("oh_id", "");
		params.put("project", "");
		// The stored time string is converted by Tools.appointTime before sending, while the
		// unconverted string is forwarded to the confirm screen.
		params.put("appoint_time", Tools.appointTime(mAppoint_time));
		// OAuth token and secret come from shared preferences; an empty string is sent when none
		// is stored.
		params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
		VolleyRequest.stringRequestPost(getApplicationContext(),"https://www.salon-booking.example/api_v1/Bespeak/serverount","",params,
						new VolleyInterface(getApplicationContext(),VolleyInterface.mListener,VolleyInterface.mErrorListener) {
							@Override
							public void onMySuccess(String result) {
								// On success the raw response and the whole current selection are
								// passed on, so the confirm screen needs no further lookup from
								// this one.
								Intent intent = new Intent(ProductAgainAppointActivity.this,ConfirmProjectActivity2.class); 
								intent.putExtra("json", result);
								intent.putExtra("c_id", c_id);
								intent.putExtra("g_id", mAppointBean.data.goods.g_id);
								intent.putExtra("studio_name", mStudioName);
								intent.putExtra("s_id", s_id);
								intent.putExtra("man_level", level);
								intent.putExtra("appoint_time", mAppoint_time);
								intent.putExtra("studio_address", studioAddress);
								intent.putExtra("g_id", mAppointBean.data.goods.g_id);
								intent.putExtra("project_name", mAppointBean.data.goods.name);
								if (!TextUtils.isEmpty(ot_id))
									intent.putExtra("ot_id", ot_id);
								startActivity(intent);
							}
							@Override
							public void onMyError(VolleyError error) {
								
							}
						});
	}
}
