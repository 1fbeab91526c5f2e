/*
 * Shows a booking screen for one person at a studio, filled from a JSON string passed in the
 * starting intent. Picking a time fetches a calendar from the server and opens
 * SelectAppointTimeDialog. The confirmed choice is stored in mAppoint_time, mDate and mHour.
 * Tapping next posts the booking and opens ConfirmProjectActivity with the server response plus
 * details copied from the parsed ManAppoint. While a calendar request or the dialog is open, the
 * time row and checkbox are made unclickable. They become clickable again on request failure, on a
 * dialog button or on dismissal.
 */
package com.fenronix.unicorn.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.ManAppoint;
import com.fenronix.unicorn.dialog.CustomerServiceDialog;
import com.fenronix.unicorn.dialog.SelectAppointTimeDialog;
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

import java.util.HashMap;
import java.util.Map;

public class ManAppointActivity extends SwipeBackActivity implements View.OnClickListener {
	/**
	 * Horizontal padding in pixels put on each side of every service icon, read from a dimension
	 * resource in initData.
	 */
	private int padding;
	/**
	 * Pixel bound passed as both max width and max height when decoding each service icon.
	 */
	private int imageSize;
	private ImageButton mBack;
	private ImageView mStudio_icon;
	private TextView mStudio_name;
	private LinearLayout mService;
	private TextView mAddress;
	private ImageView mMan_icon;
	private TextView mMan_name;
	private TextView mPraise;
	private ImageView mLevel;
	private TextView mPrice;
	private RelativeLayout mSelect_time;
	private TextView mSelected_time;
	private RelativeLayout mNext;
	private ManAppoint mManAppoint;
	/**
	 * Read from the starting intent and only forwarded unchanged to ConfirmProjectActivity.
	 */
	private String ot_id;
	private String mJson;
	private String c_id;
	private String s_id;
	/**
	 * Stays null until the time dialog confirms, and commit refuses to send while it is empty.
	 */
	private String mAppoint_time;
	/**
	 * mDate and mHour hold the last confirmed selection and are handed back to the dialog so it
	 * reopens there; mHour starts at -1 until a time is confirmed.
	 */
	private int mDate = 0;
	private int mHour = -1;
	private CheckBox mCheckAppoint;
	/**
	 * Copied from the parsed data so it can be forwarded with the booking.
	 */
	private String level;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_man_appoint);
		// initView must run first because initData sets text and listeners on the views it looks
		// up.
		initView();
		initData();
	}

	private void initView() {
		mBack = (ImageButton) findViewById(R.id.ib_activity_studio_appointment_back);
		// The phone row is not kept in a field; only its click listener is needed, which opens the
		// customer service dialog.
		findViewById(R.id.rl_fragment_unicorn_phone).setOnClickListener(this);
		mStudio_icon = (ImageView) findViewById(R.id.iv_activity_studio_appointment_studio_icon);
		mStudio_name = (TextView) findViewById(R.id.tv_activity_studio_appointment_studio_name);
		mService = (LinearLayout) findViewById(R.id.ll_activity_appointment_studio_service);
		mAddress = (TextView) findViewById(R.id.tv_activity_studio_appointment_studio_address);
		mMan_icon = (ImageView) findViewById(R.id.iv_activity_studio_appointment_man_icon);
		mMan_name = (TextView) findViewById(R.id.tv_activity_appointment_man_name);
		mPraise = (TextView) findViewById(R.id.tv_activity_appointment_man_praise);
		mLevel = (ImageView) findViewById(R.id.rb_activity_appointment_man_stars);
		mPrice = (TextView) findViewById(R.id.tv_activity_appointment_man_price);
		mSelect_time = (RelativeLayout) findViewById(R.id.rl_activity_studio_appointment_appoint_time);
		mSelected_time = (TextView) findViewById(R.id.tv_activity_studio_appointment_appoint_time);
		mNext = (RelativeLayout) findViewById(R.id.rl_activity_studio_appointment_next);
		mCheckAppoint = (CheckBox) findViewById(R.id.checkbox_time);
		// The checkbox shares the time row's click path, so tapping either one requests the
		// calendar.
		mCheckAppoint.setOnClickListener(this);
	}

	private void initData() {
		padding = getResources().getDimensionPixelSize(R.dimen.x6);
		imageSize = getResources().getDimensionPixelSize(R.dimen.x48);

		mBack.setOnClickListener(this);
		Intent intent = getIntent();
		ot_id = intent.getStringExtra("ot_id");

		mJson = intent.getStringExtra("json");
		// Every later line dereferences mManAppoint.data and data.studio, so the "json" extra must
		// parse into a ManAppoint with both present.
		mManAppoint = JsonUtils.parseJsonToBean(mJson, ManAppoint.class);
		// Passing 0 for the default and error resources means the view keeps its current image
		// while loading or on failure.
		ImageLoader.ImageListener listener1 = ImageLoader.getImageListener(mStudio_icon, 0, 0);
		VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader()
				.get(mManAppoint.data.studio.cover, listener1);
		mStudio_name.setText(mManAppoint.data.studio.name);
		// Clears any existing children so the row holds exactly one ImageView per service URL; for
		// example, 3 URLs give 3 icons.
		mService.removeAllViews();
		for (int i = 0; i < mManAppoint.data.studio.service.size(); i++) {
			ImageView iv = new ImageView(this);
			ImageLoader.ImageListener listener2 = ImageLoader.getImageListener(iv, 0, 0);
			VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader()
					.get(mManAppoint.data.studio.service.get(i), listener2, imageSize, imageSize);
			iv.setPadding(padding, 0, padding, 0);
			mService.addView(iv);
		}
		// District and address are joined with no separator, and the same string is forwarded at
		// commit time.
		mAddress.setText(mManAppoint.data.studio.district + mManAppoint.data.studio.address);
		ImageLoader.ImageListener listener3 = ImageLoader.getImageListener(mMan_icon, 0, 0);
		VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader()
				.get(mManAppoint.data.photo, listener3);
		mMan_name.setText(mManAppoint.data.nickname);
		mPraise.setText("好评" + mManAppoint.data.praise + "个");
		level = mManAppoint.data.level;
		ImageLevel.setImageLevel(mLevel, level);
		mPrice.setText(mManAppoint.data.tonsure_price);
		c_id = mManAppoint.data.c_id;
		s_id = mManAppoint.data.studio.s_id;

		// Registered only after the data is parsed, so neither the calendar request nor commit can
		// run before mManAppoint is set.
		mSelect_time.setOnClickListener(this);
		mNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (Tools.notClick())
			return;
		switch (v.getId()) {
		case R.id.rl_fragment_unicorn_phone:
			showCustomerServiceDialog();
			break;
		case R.id.ib_activity_studio_appointment_back:
			finish();
			break;
		case R.id.rl_activity_studio_appointment_appoint_time:
		case R.id.checkbox_time:
			// Both controls are disabled so a second calendar request cannot start while one is
			// pending.
			mCheckAppoint.setClickable(false);
			mSelect_time.setClickable(false);
			getAppointCalendar(mManAppoint.data.c_id);
			break;
		case R.id.rl_activity_studio_appointment_next:
			commit();
			break;
		default:
			break;
		}
	}

	private void commit() {
		if (TextUtils.isEmpty(mAppoint_time)) {
			MToast.show("请选择预约时间");
			return;
		}
		// When not logged in, the user is sent to the login screen and nothing is posted; they
		// must tap next again after logging in.
		boolean is_loin = SharedPreferenceUtils.getBoolean("is_login", false);
		if (!is_loin) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("city", SharedPreferenceUtils.getString("user_chioce_city_id", ""));
		params.put("c_id", c_id);
		// oh_id and project are sent as empty strings.
		params.put("oh_id", "");
		params.put("project", "");
		LogUtils.e("c_id ", c_id);
		// The server gets the time after passing through Tools.appointTime, while the raw display
		// string is what gets forwarded at 188.
		params.put("appoint_time", Tools.appointTime(mAppoint_time));
		params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
		VolleyRequest.stringRequestPost(getApplicationContext(), "https://www.service.example/api_v1/Bespeak/serverount", "", params,
				new VolleyInterface(getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
					@Override
					public void onMySuccess(String result) {
						LogUtils.e("res", result);
						// The raw response body goes to ConfirmProjectActivity as "json", along
						// with the person, studio and time details from this screen.
						Intent intent = new Intent(ManAppointActivity.this, ConfirmProjectActivity.class);
						intent.putExtra("json", result);
						intent.putExtra("man_name", mManAppoint.data.nickname);
						intent.putExtra("c_id", mManAppoint.data.c_id);
						intent.putExtra("studio_name", mManAppoint.data.studio.name);
						intent.putExtra("s_id", mManAppoint.data.studio.s_id);
						intent.putExtra("man_level", level);
						intent.putExtra("appoint_time", mAppoint_time);
						intent.putExtra("ot_id", ot_id);
						LogUtils.e("Man  appoint  ot_id", "   " + ot_id);
						intent.putExtra("studio_address", mManAppoint.data.studio.district + mManAppoint.data.studio.address);
						startActivity(intent);
					}

					@Override
					public void onMyError(VolleyError error) {

					}
				});
	}

	private void showSelectAppointTimeDialog(String json) {
		// Passing the previous mDate and mHour lets the dialog open on the last confirmed
		// selection.
		SelectAppointTimeDialog.Builder selectAppointTimeBuilder = new SelectAppointTimeDialog.Builder(this, json, mDate,
				mHour, 0);
		selectAppointTimeBuilder.setItemClickListener(new SelectAppointTimeDialog.Builder.ExchangeOthersListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}

			@Override
			public void exchangeOthers(String tv_appoint_time, int p, int p2) {

			}
		});
		selectAppointTimeBuilder.setConfirmButton(new SelectAppointTimeDialog.Builder.ConfirmListener() {

			@Override
			public void refreshActivity(String tv_appoint_time, int date, int h) {
				// Only the confirm listener changes state; this swaps the checkbox to the green
				// drawable to mark that a time is chosen.
				mCheckAppoint.setButtonDrawable(R.drawable.appoint_check_green);
				mDate = date;
				mHour = h;
				mAppoint_time = tv_appoint_time;
				// The time string needs at least 5 characters or substring throws; with 11
				// characters, the first 5 and the last 6 are joined by a space.
				mSelected_time.setText("已选择" + tv_appoint_time.substring(0, 5) + " " + tv_appoint_time.substring(5) + "，恭候您到来");
				mSelected_time.setCompoundDrawables(null, null, null, null);
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog's button re-enables both controls before dismissing.
				mSelect_time.setClickable(true);
				mCheckAppoint.setClickable(true);
				dialog.dismiss();
			}
		});
		SelectAppointTimeDialog selectAppointTimeDialog = selectAppointTimeBuilder.create();
		// Also re-enables the controls when the dialog is closed any other way, such as back or an
		// outside tap.
		selectAppointTimeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				mSelect_time.setClickable(true);
				mCheckAppoint.setClickable(true);
			}
		});
		selectAppointTimeDialog.show();
	}

	/**
	 * The parameter shadows the field of the same name; onClick passes mManAppoint.data.c_id, the
	 * same value initData stored in the field.
	 */
	private void getAppointCalendar(String c_id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("c_id", c_id);
		params.put("g_id", "");
		VolleySingleton.getVolleySingleton(this).StringPost("http://www.service.example/api_v1/Bespeak/calendar_android", "", params,
				new VolleySingleton.CallBack() {

					@Override
					public void runOnUiThread(String result) {
						// The response body is given unparsed to the dialog builder.
						showSelectAppointTimeDialog(result);
					}
				}, new VolleySingleton.CallBack() {

					@Override
					public void runOnUiThread(String result) {
						// On failure no dialog is shown, so the controls disabled in onClick are
						// released here instead.
						mCheckAppoint.setClickable(true);
						mSelect_time.setClickable(true);
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 联系客服对话框
	 */
	protected void showCustomerServiceDialog() {
		CustomerServiceDialog.Builder builder = new CustomerServiceDialog.Builder(this);
		builder.setPositiveButton(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The number comes from shared preferences; if none is stored, the dialer opens
				// with just "tel:" and an empty number.
				String phone_400 = SharedPreferenceUtils.getString("phone_400", "");
				Intent intent = new Intent();
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call itself.
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + phone_400));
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

}
