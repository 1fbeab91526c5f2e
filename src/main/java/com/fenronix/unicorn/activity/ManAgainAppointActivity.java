/*
 * Shows a repeat-booking screen for one craftsman and studio, built from a JSON string passed in
 * the starting intent and parsed into an AgainAppointBean. Tapping the time row or checkbox
 * fetches the craftsman's calendar from the server and opens a selection dialog, and confirming
 * there stores the chosen time and its date and hour indices in fields. The next button checks
 * that a time was chosen and that the user is logged in, then posts the booking and forwards the
 * server's reply with the studio and craftsman details to ConfirmProjectActivity. The time
 * controls are made unclickable while a calendar request or dialog is open and are re-enabled when
 * it ends.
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
import com.fenronix.unicorn.bean.AgainAppointBean;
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

public class ManAgainAppointActivity extends SwipeBackActivity implements View.OnClickListener {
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
	/**
	 * Time string from the last confirmed dialog selection; it stays null until a time is
	 * confirmed, and commit refuses to post while it is empty.
	 */
	private String mAppoint_time;
	private AgainAppointBean mManAppoint;
	private CheckBox mCheckAppoint;
	/**
	 * mDate and mHour are handed to the dialog builder on every open, so the last confirmed date
	 * and hour go with it; before any confirm they are 0 and -1.
	 */
	private int mDate=0;
	private int mHour=-1;
	private String mJson;
	/**
	 * c_id, s_id and level are copied from the parsed bean in initData, so they stay null if
	 * parsing failed.
	 */
	private String c_id;
	private String s_id;
	private String level;
	/**
	 * Pixel sizes read from dimension resources, used for the horizontal padding and the requested
	 * size of each service icon.
	 */
	private int padding;
	private int imageSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_man_appoint);
		// initView must run first, because initData reads the view fields it assigns.
		initView();
		initData();
	}
	private void initView() {
		mBack=(ImageButton) findViewById(R.id.ib_activity_studio_appointment_back);
		findViewById(R.id.rl_fragment_unicorn_phone).setOnClickListener(this);
		mStudio_icon=(ImageView) findViewById(R.id.iv_activity_studio_appointment_studio_icon);
		mStudio_name=(TextView) findViewById(R.id.tv_activity_studio_appointment_studio_name);
		mService=(LinearLayout) findViewById(R.id.ll_activity_appointment_studio_service);
		mAddress=(TextView) findViewById(R.id.tv_activity_studio_appointment_studio_address);
		mMan_icon=(ImageView) findViewById(R.id.iv_activity_studio_appointment_man_icon);
		mMan_name=(TextView) findViewById(R.id.tv_activity_appointment_man_name);
		mPraise=(TextView) findViewById(R.id.tv_activity_appointment_man_praise);
		mLevel=(ImageView) findViewById(R.id.rb_activity_appointment_man_stars);
		mPrice=(TextView) findViewById(R.id.tv_activity_appointment_man_price);
		mSelect_time=(RelativeLayout) findViewById(R.id.rl_activity_studio_appointment_appoint_time);
		mSelected_time=(TextView) findViewById(R.id.tv_activity_studio_appointment_appoint_time);
		mNext=(RelativeLayout) findViewById(R.id.rl_activity_studio_appointment_next);
		mCheckAppoint=(CheckBox) findViewById(R.id.checkbox_time);
		// The checkbox shares the time row's click branch, so tapping either one starts the
		// calendar request.
		mCheckAppoint.setOnClickListener(this);
		
	}
	private void initData() {
		padding = getResources().getDimensionPixelSize(R.dimen.x6);
		imageSize=getResources().getDimensionPixelSize(R.dimen.x48);
		mBack.setOnClickListener(this);
		mJson=getIntent().getStringExtra("json");
		// If parsing yields null, the views stay unfilled and the time row and next button get no
		// click listeners.
		mManAppoint=JsonUtils.parseJsonToBean(mJson, AgainAppointBean.class);
		if (mManAppoint!=null) {
			ImageLoader.ImageListener studioImageListener=ImageLoader.getImageListener(mStudio_icon, 0, 0);
			VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader().get(mManAppoint.data.studio.cover, studioImageListener);
			mStudio_name.setText(mManAppoint.data.studio.name);
			// Clears the layout's existing children so that exactly one icon per service URL is
			// shown.
			mService.removeAllViews();
			for (int i = 0; i < mManAppoint.data.studio.service.size(); i++) {
				ImageView imageView=new ImageView(this);
				ImageLoader.ImageListener imageListener=ImageLoader.getImageListener(imageView, 0, 0);
				// Each service icon is requested at no more than imageSize pixels in width and
				// height.
				VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader().get(mManAppoint.data.studio.service.get(i), imageListener,imageSize,imageSize);
				imageView.setPadding(padding, 0, padding, 0);
				mService.addView(imageView);
			}

			// District and street address are joined with no separator; the same joined string is
			// sent on to the confirm screen.
			mAddress.setText(mManAppoint.data.studio.district+mManAppoint.data.studio.address);
			ImageLoader.ImageListener manImageListener=ImageLoader.getImageListener(mMan_icon, 0, 0);
			VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader().get(mManAppoint.data.craftsman.photo, manImageListener);
			mMan_name.setText(mManAppoint.data.craftsman.nickname);
			// Builds the praise label from fixed Chinese text around the count; for a count of 12
			// the label reads "好评12个".
			mPraise.setText("好评"+mManAppoint.data.craftsman.praise+"个");
			level = mManAppoint.data.craftsman.level;
			ImageLevel.setImageLevel(mLevel, level);
			mPrice.setText(mManAppoint.data.craftsman.tonsure_price);
			c_id=mManAppoint.data.craftsman.c_id;
			s_id=mManAppoint.data.studio.s_id;
			mSelect_time.setOnClickListener(this);
			mNext.setOnClickListener(this);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_fragment_unicorn_phone:
			showCustomerServiceDialog();
			break;
		case R.id.ib_activity_studio_appointment_back:
			finish();
			break;
		case R.id.rl_activity_studio_appointment_appoint_time:
		case R.id.checkbox_time:
			// Both controls are disabled so repeated taps cannot start several calendar requests;
			// they are re-enabled by the dialog's confirm button, its dismiss listener, or the
			// request's error callback.
			mCheckAppoint.setClickable(false);
			mSelect_time.setClickable(false);
			getAppointCalendar(mManAppoint.data.craftsman.c_id);
			break;
		case R.id.rl_activity_studio_appointment_next:
			// commit runs only when Tools.notClick() returns false.
			if (!Tools.notClick()) {
				commit();	
			}
			break;
		default:
			break;
		}
	}
	private void commit() {
		if (TextUtils.isEmpty(mAppoint_time)) {
			MToast.show("请选择预约时间");
		}else {
			// Without the stored login flag the user is sent to LoginActivity and nothing is
			// posted; the next button must be tapped again after logging in.
			boolean mBoolean_login=SharedPreferenceUtils.getBoolean("is_login", false);
			if (!mBoolean_login) {
				startActivity(new Intent(this, LoginActivity.class));
			}else {
				Map<String, String> params=new HashMap<>();
				// Missing preferences are sent as empty strings, and oh_id and project are always
				// sent empty from this screen.
				params.put("city", SharedPreferenceUtils.getString("user_chioce_city_id", ""));
				params.put("c_id", c_id);
				params.put("oh_id", "");
				params.put("project", "");
				// The dialog's time string is converted by Tools.appointTime for the request,
				// while the unconverted string is what goes to the confirm screen.
				params.put("appoint_time", Tools.appointTime(mAppoint_time));
				params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
				params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
				VolleyRequest.stringRequestPost(getApplicationContext(), "https://www.salon.example/api_v1/Bespeak/serverount", "", params, new VolleyInterface(getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
					@Override
					public void onMySuccess(String result) {
						LogUtils.e("res", result);
						Intent intent=new Intent(ManAgainAppointActivity.this, ConfirmProjectActivity.class);
						intent.putExtra("json", result);
						intent.putExtra("man_name", mManAppoint.data.craftsman.nickname);
						intent.putExtra("c_id", mManAppoint.data.craftsman.c_id);
						intent.putExtra("studio_name", mManAppoint.data.studio.name);
						intent.putExtra("s_id", mManAppoint.data.studio.s_id);
						intent.putExtra("man_level", level);
						intent.putExtra("appoint_time", mAppoint_time);
						intent.putExtra("studio_address", mManAppoint.data.studio.district+mManAppoint.data.studio.address);
						startActivity(intent);
					}
					@Override
					public void onMyError(VolleyError error) {
					}
				});
			}
		}
	}
	private void showSelectAppointTimeDialog(String json) {
		SelectAppointTimeDialog.Builder mBuilder=new SelectAppointTimeDialog.Builder(this, json,mDate,mHour,0);
		// All three callbacks are left empty, so only the confirm listener changes any state here.
		mBuilder.setItemClickListener(new SelectAppointTimeDialog.Builder.ExchangeOthersListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
			@Override
			public void exchangeOthers(String month, int date, int hour) {
			}
		});
		mBuilder.setConfirmButton(new SelectAppointTimeDialog.Builder.ConfirmListener() {
			@Override
			public void refreshActivity(String time, int date, int hour) {
				mCheckAppoint.setButtonDrawable(R.drawable.appoint_check_green);
				mDate=date;
				mHour=hour;
				mAppoint_time=time;
				mSelected_time.setText("已选择"+time.substring(0, 5)+" "+time.substring(5)+"，恭候您到来");
				// Clearing the compound drawables removes the prompt icon once a time has been
				// chosen.
				mSelected_time.setCompoundDrawables(null, null, null, null);
			}
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The confirm button re-enables the time controls before dismissing the dialog.
				mCheckAppoint.setClickable(true);
				mSelect_time.setClickable(true);
				dialog.dismiss();
			}
		});
		SelectAppointTimeDialog mDialog=mBuilder.create();
		// Also covers closing the dialog without the confirm button, such as by the back key, so
		// the controls never stay locked.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mCheckAppoint.setClickable(true);
				mSelect_time.setClickable(true);
			}
		});
		mDialog.show();
	}
	/**
	 * Posts the craftsman id with an empty g_id; on success the raw response is handed to the
	 * dialog, and on error the time controls are unlocked again.
	 */
	private void getAppointCalendar(String c_id) {
		Map<String, String>params=new HashMap<>();
		params.put("c_id", c_id);
		params.put("g_id", "");
		VolleySingleton.getVolleySingleton(this).StringPost("http://www.salon.example/api_v1/Bespeak/calendar_android", "",params , 
				new VolleySingleton.CallBack() {
			@Override
			public void runOnUiThread(String result) {
				showSelectAppointTimeDialog(result);
			}
		}, new VolleySingleton.CallBack() {
			@Override
			public void runOnUiThread(String result) {
				mCheckAppoint.setClickable(true);
				mSelect_time.setClickable(true);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	protected void showCustomerServiceDialog() {
		CustomerServiceDialog.Builder mBuilder = new CustomerServiceDialog.Builder(this);
		// ACTION_DIAL opens the dialer with the stored service number filled in and leaves placing
		// the call to the user.
		mBuilder.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String number=SharedPreferenceUtils.getString("phone_400", "");
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:"+number));
				startActivity(intent);
				dialog.dismiss();
			}
		});
		mBuilder.setNegativeButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling only closes the dialog.
				dialog.dismiss();
			}
		});
		mBuilder.create().show();
	}	
}
