/*
 * Shows and edits the signed-in user's profile: avatar, nickname and gender, plus a read-only
 * phone number and level. On create it sizes the layout from UnicornApplication's rate factors,
 * wires listeners, then posts the stored OAuth token pair to load the profile. That response seeds
 * each original value (photo_url, nickname, sex) and its *_modify copy. Edits change only the
 * *_modify copies. A new avatar goes through camera or gallery, then a crop activity, a token
 * fetch and an upload, whose returned key becomes photo_url_modify. Save sends only the values
 * that differ from the originals and returns the nickname to the caller on success.
 */
package com.fenronix.unicorn.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.ModifyGender;
import com.fenronix.unicorn.bean.ModifyNickname;
import com.fenronix.unicorn.bean.ModifyPersonalInfo;
import com.fenronix.unicorn.bean.ModifyPhotoResult;
import com.fenronix.unicorn.bean.PersonalInfo;
import com.fenronix.unicorn.bean.QiNiuToken;
import com.fenronix.unicorn.dialog.ModifyPhotoDialog;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.NetworkUtils;
import com.fenronix.unicorn.utils.PhotoUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.RoundedImageView;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;
import com.fenronix.unicorn.volley.VolleySingleton;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Swipe-back screen that handles its own clicks; the three original/modified string pairs below
 * are the state that savePersonalInfo compares.
 */
public class PersonalInfoActivity extends SwipeBackActivity implements View.OnClickListener {
	private ImageView mIv_back;
	private TextView mSave;
	private RelativeLayout mRl_photo;
	private RoundedImageView mRiv_photo;
	private EditText mEt_nickname;
	private RadioGroup mRg_gender;
	private RadioButton mRb_man;
	private RadioButton mRb_woman;
	private TextView mTv_phone;
	private TextView mTv_level;
	private TextView mTv_level_info;
	private Button mBt_level_state;
	/**
	 * Last cropped avatar, set in onActivityResult and shown once its upload succeeds; getData
	 * also shows it instead of the server image if a crop finished before the profile arrived.
	 */
	private Bitmap mImageBitmap;
	/**
	 * Shared by the avatar view size (scaled by FONT_SIZE_RATE), the image loader's maximum decode
	 * size and the crop output size in getCropImageIntent.
	 */
	private static final int ICON_SIZE = 100;
	/**
	 * Target file for the camera, set in doTakePhoto and read back when the CAMERA_WITH_DATA
	 * result arrives, because the capture intent writes the image to this file and not into the
	 * result data.
	 */
	private File mCurrentPhotoFile;
	// Request codes for activity results
	private static final int CAMERA_WITH_DATA = 0;
	private static final int PHOTO_PICKED_WITH_DATA = 1;
	/**
	 * The two crop codes are kept apart so onActivityResult can read the bitmap differently for a
	 * camera crop and a gallery crop.
	 */
	private static final int CAMERA_CROP_RESULT = 2;
	private static final int PHOTO_CROP_RESULT = 3;
	/**
	 * Holds the parsed token response; mKey receives its domain and mToken its upload token, both
	 * read later by upload.
	 */
	private QiNiuToken mQiNiuToken;
	private String mKey;
	private String mToken;
	/**
	 * Edited values start as "" while the originals start as null, so a save before the profile
	 * loads finds every pair unequal (TextUtils.equals(null, "") is false) and sends "" for each
	 * field anyway.
	 */
	private String photo_url_modify = "";
	private String nickname_modify = "";
	private String sex_modify = "";
	/**
	 * Server values from getData, used only as the baseline that savePersonalInfo compares
	 * against.
	 */
	private String photo_url;
	private String nickname;
	private String sex;
	private PersonalInfo mPersonalInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		// Views must be looked up before initData attaches listeners to them, and getData runs
		// last so its callback can fill views that already exist.
		initView();
		initData();
		getData();
	}

	/**
	 * Every size is a design unit times a rate factor, truncated to int; for example, with
	 * HEIGHT_RATE 1.5 the title bar becomes 88 * 1.5 = 132 px.
	 */
	private void initView() {
		RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_activity_personal_info_title);
		// This cast holds because the title bar's parent is a RelativeLayout; a different parent
		// would throw ClassCastException here.
		android.widget.RelativeLayout.LayoutParams rl_title_params = (LayoutParams) rl_title.getLayoutParams();
		rl_title_params.height = (int) (88 * UnicornApplication.HEIGHT_RATE);
		rl_title.setLayoutParams(rl_title_params);

		mIv_back = (ImageView) findViewById(R.id.iv_activity_personal_info_back);
		android.widget.RelativeLayout.LayoutParams iv_back_params = (LayoutParams) mIv_back.getLayoutParams();
		iv_back_params.width = (int) (98 * UnicornApplication.WIDTH_RATE);
		mIv_back.setLayoutParams(iv_back_params);
		mIv_back.setPadding((int) (28 * UnicornApplication.WIDTH_RATE), (int) (22 * UnicornApplication.HEIGHT_RATE), 0,
				(int) (22 * UnicornApplication.HEIGHT_RATE));

		TextView tv_title = (TextView) findViewById(R.id.tv_activity_personal_info_title);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * UnicornApplication.FONT_SIZE_RATE);

		mSave = (TextView) findViewById(R.id.tv_activity_personal_info_save);
		mSave.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * UnicornApplication.FONT_SIZE_RATE);
		mSave.setPadding((int) (28 * UnicornApplication.WIDTH_RATE), 0, (int) (28 * UnicornApplication.WIDTH_RATE), 0);

		mRl_photo = (RelativeLayout) findViewById(R.id.rl_activity_personal_info_photo);
		android.widget.RelativeLayout.LayoutParams rl_photo_params = (LayoutParams) mRl_photo.getLayoutParams();
		rl_photo_params.height = (int) (150 * UnicornApplication.HEIGHT_RATE);
		mRl_photo.setLayoutParams(rl_photo_params);

		TextView tv_photo = (TextView) findViewById(R.id.tv_activity_personal_info_photo);
		android.widget.RelativeLayout.LayoutParams tv_photo_params = (LayoutParams) tv_photo.getLayoutParams();
		tv_photo_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
		tv_photo.setLayoutParams(tv_photo_params);
		tv_photo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		ImageView iv_more = (ImageView) findViewById(R.id.iv_activity_personal_info_more);
		android.widget.RelativeLayout.LayoutParams iv_more_params = (LayoutParams) iv_more.getLayoutParams();
		iv_more_params.width = (int) (12 * UnicornApplication.WIDTH_RATE);
		iv_more_params.height = (int) (22 * UnicornApplication.HEIGHT_RATE);
		iv_more_params.setMargins(0, 0, (int) (28 * UnicornApplication.WIDTH_RATE), 0);
		iv_more.setLayoutParams(iv_more_params);

		mRiv_photo = (RoundedImageView) findViewById(R.id.riv_activity_personal_info_photo);
		android.widget.RelativeLayout.LayoutParams riv_photo_params = (LayoutParams) mRiv_photo.getLayoutParams();
		// Width and height both use FONT_SIZE_RATE, so the avatar stays square whatever the
		// screen's aspect ratio.
		riv_photo_params.width = (int) (ICON_SIZE * UnicornApplication.FONT_SIZE_RATE);
		riv_photo_params.height = (int) (ICON_SIZE * UnicornApplication.FONT_SIZE_RATE);
		riv_photo_params.setMargins(0, 0, (int) (20 * UnicornApplication.WIDTH_RATE), 0);
		mRiv_photo.setLayoutParams(riv_photo_params);
		mRiv_photo.setCornerRadius((int) (10 * UnicornApplication.FONT_SIZE_RATE));

		RelativeLayout rl_nickname = (RelativeLayout) findViewById(R.id.rl_activity_personal_info_nickname);
		android.widget.RelativeLayout.LayoutParams rl_nickname_params = (LayoutParams) rl_nickname.getLayoutParams();
		rl_nickname_params.height = (int) (130 * UnicornApplication.HEIGHT_RATE);
		rl_nickname.setLayoutParams(rl_nickname_params);

		TextView tv_nickname = (TextView) findViewById(R.id.tv_activity_personal_info_nickname);
		android.widget.RelativeLayout.LayoutParams tv_nickname_params = (LayoutParams) tv_nickname.getLayoutParams();
		tv_nickname_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
		tv_nickname.setLayoutParams(tv_nickname_params);
		tv_nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		mEt_nickname = (EditText) findViewById(R.id.et_activity_personal_info_nickname);
		android.widget.RelativeLayout.LayoutParams et_nickname_params = (LayoutParams) mEt_nickname.getLayoutParams();
		et_nickname_params.setMargins((int) (188 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
		mEt_nickname.setLayoutParams(et_nickname_params);
		mEt_nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		RelativeLayout rl_gender = (RelativeLayout) findViewById(R.id.rl_activity_personal_info_gender);
		android.widget.RelativeLayout.LayoutParams rl_gender_params = (LayoutParams) rl_gender.getLayoutParams();
		rl_gender_params.height = (int) (130 * UnicornApplication.HEIGHT_RATE);
		rl_gender.setLayoutParams(rl_gender_params);

		TextView tv_gender = (TextView) findViewById(R.id.tv_activity_personal_info_gender);
		android.widget.RelativeLayout.LayoutParams tv_gender_params = (LayoutParams) tv_gender.getLayoutParams();
		tv_gender_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
		tv_gender.setLayoutParams(tv_gender_params);
		tv_gender.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		mRg_gender = (RadioGroup) findViewById(R.id.rg_activity_personal_info_gender);
		android.widget.RelativeLayout.LayoutParams rg_gender_params = (LayoutParams) mRg_gender.getLayoutParams();
		rg_gender_params.setMargins((int) (188 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
		mRg_gender.setLayoutParams(rg_gender_params);

		mRb_man = (RadioButton) findViewById(R.id.rb_activity_personal_info_man);
		// setCompoundDrawables draws a drawable only within the bounds already set on it, so
		// setBounds must come first; the square size uses one rate for both sides.
		Drawable rb_man_btn = getResources().getDrawable(R.drawable.selector_single_choice);
		rb_man_btn.setBounds(0, 0, (int) (26 * UnicornApplication.FONT_SIZE_RATE), (int) (26 * UnicornApplication.FONT_SIZE_RATE));
		mRb_man.setCompoundDrawables(rb_man_btn, null, null, null);
		mRb_man.setCompoundDrawablePadding((int) (12 * UnicornApplication.FONT_SIZE_RATE));
		mRb_man.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);
		
		mRb_woman = (RadioButton) findViewById(R.id.rb_activity_personal_info_woman);
		// The woman button sits inside the RadioGroup, so its params are RadioGroup.LayoutParams
		// and not the RelativeLayout type used elsewhere.
		android.widget.RadioGroup.LayoutParams rb_woman_params = (android.widget.RadioGroup.LayoutParams) mRb_woman.getLayoutParams();
		rb_woman_params.setMargins((int) (88 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
		mRb_woman.setLayoutParams(rb_woman_params);
		// Fetched again instead of reusing rb_man_btn, so each button has its own drawable
		// instance and bounds.
		Drawable rb_woman_btn = getResources().getDrawable(R.drawable.selector_single_choice);
		rb_woman_btn.setBounds(0, 0, (int) (26 * UnicornApplication.FONT_SIZE_RATE), (int) (26 * UnicornApplication.FONT_SIZE_RATE));
		mRb_woman.setCompoundDrawables(rb_woman_btn, null, null, null);
		mRb_woman.setCompoundDrawablePadding((int) (12 * UnicornApplication.FONT_SIZE_RATE));
		mRb_woman.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);
		
		RelativeLayout rl_phone = (RelativeLayout) findViewById(R.id.rl_activity_personal_info_phone);
		android.widget.RelativeLayout.LayoutParams rl_phone_params = (LayoutParams) rl_phone.getLayoutParams();
		rl_phone_params.height = (int) (130 * UnicornApplication.HEIGHT_RATE);
		rl_phone.setLayoutParams(rl_phone_params);

		TextView tv_phone_hint = (TextView) findViewById(R.id.tv_activity_personal_info_phone_hint);
		android.widget.RelativeLayout.LayoutParams tv_phone_hint_params = (LayoutParams) tv_phone_hint.getLayoutParams();
		tv_phone_hint_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
		tv_phone_hint.setLayoutParams(tv_phone_hint_params);
		tv_phone_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		mTv_phone = (TextView) findViewById(R.id.tv_activity_personal_info_phone);
		android.widget.RelativeLayout.LayoutParams tv_phone_params = (LayoutParams) mTv_phone.getLayoutParams();
		tv_phone_params.setMargins((int) (188 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
		mTv_phone.setLayoutParams(tv_phone_params);
		mTv_phone.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);
		
		RelativeLayout rl_level = (RelativeLayout) findViewById(R.id.rl_activity_personal_info_level);
		android.widget.RelativeLayout.LayoutParams rl_level_params = (LayoutParams) rl_level.getLayoutParams();
		rl_level_params.height = (int) (130 * UnicornApplication.HEIGHT_RATE);
		rl_level.setLayoutParams(rl_level_params);

		TextView tv_level_hint = (TextView) findViewById(R.id.tv_activity_personal_info_level_hint);
		android.widget.RelativeLayout.LayoutParams tv_level_hint_params = (LayoutParams) tv_level_hint.getLayoutParams();
		tv_level_hint_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
		tv_level_hint.setLayoutParams(tv_level_hint_params);
		tv_level_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

		mTv_level = (TextView) findViewById(R.id.tv_activity_personal_info_level);
		android.widget.RelativeLayout.LayoutParams tv_level_params = (LayoutParams) mTv_level.getLayoutParams();
		// Width and height share FONT_SIZE_RATE, keeping the level badge square.
		tv_level_params.width = (int) (48 * UnicornApplication.FONT_SIZE_RATE);
		tv_level_params.height = (int) (48 * UnicornApplication.FONT_SIZE_RATE);
		tv_level_params.setMargins((int) (188 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
		mTv_level.setLayoutParams(tv_level_params);
		mTv_level.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * UnicornApplication.FONT_SIZE_RATE);

		mTv_level_info = (TextView) findViewById(R.id.tv_activity_personal_info_level_info);
		android.widget.RelativeLayout.LayoutParams tv_level_info_params = (LayoutParams) mTv_level_info.getLayoutParams();
		tv_level_info_params.setMargins((int) (30 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
		mTv_level_info.setLayoutParams(tv_level_info_params);
		mTv_level_info.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * UnicornApplication.FONT_SIZE_RATE);
		
		mBt_level_state = (Button) findViewById(R.id.bt_activity_personal_info_level_state);
		android.widget.RelativeLayout.LayoutParams bt_level_state_params = (LayoutParams) mBt_level_state.getLayoutParams();
		bt_level_state_params.width = (int) (124 * UnicornApplication.WIDTH_RATE);
		bt_level_state_params.height = (int) (44 * UnicornApplication.HEIGHT_RATE);
		bt_level_state_params.setMargins(0, 0, (int) (28 * UnicornApplication.WIDTH_RATE), 0);
		mBt_level_state.setLayoutParams(bt_level_state_params);
		mBt_level_state.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * UnicornApplication.FONT_SIZE_RATE);
	}

	private void initData() {
		mIv_back.setOnClickListener(this);
		mSave.setOnClickListener(this);
		mRl_photo.setOnClickListener(this);
		mBt_level_state.setOnClickListener(this);
		
		// The nickname field starts unfocused, and the focus listener below hides its cursor until
		// the user taps into it.
		mEt_nickname.clearFocus();
		mEt_nickname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Show the cursor only while the field has focus
				if (hasFocus) {
					mEt_nickname.setCursorVisible(true);
				} else {
					mEt_nickname.setCursorVisible(false);
				}
			}
		});

		mEt_nickname.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps nickname_modify in step with the field; the setText call in getData fires
				// this too, writing the same value the callback has just copied.
				nickname_modify = s.toString();
			}
		});
		// Maps the checked button to the server's gender code; setChecked in getData fires this
		// with the loaded value, so sex_modify stays equal to sex until the user picks the other
		// button.
		mRg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 1: male, 2: female
				if (checkedId == mRb_man.getId()) {
					sex_modify = "1";
				} else if (checkedId == mRb_woman.getId()) {
					sex_modify = "2";
				}
			}
		});
	}
	/**
	 * Posts the token pair read from SharedPreferenceUtils (each defaulting to ""); a parse
	 * failure, a missing data object or a network error shows a toast and closes the screen.
	 */
	private void getData() {
		Map<String, String> params=new HashMap<String,String>();
		params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));

		VolleyRequest.stringRequestPost(this, "https://www.appserver.example/api_v1/Vip/user_info", "", params, new VolleyInterface(this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
			@Override
			public void onMySuccess(String response) {
				mPersonalInfo = JsonUtils.parseJsonToBean(response, PersonalInfo.class);
				if (mPersonalInfo == null || mPersonalInfo.data == null) {
					MToast.show("加载失败");
					finish();
					return;
				}
				// Each modify copy starts equal to its original, so an untouched field compares
				// equal on save and goes out as "".
				photo_url = mPersonalInfo.data.photo;
				photo_url_modify = photo_url;
				nickname = mPersonalInfo.data.nickname;
				nickname_modify = nickname;
				sex = mPersonalInfo.data.sex;
				sex_modify = sex;
				
				// A crop can finish before this response arrives; in that case the local bitmap is
				// kept rather than being replaced by the server image.
				if (mImageBitmap != null) {
					mRiv_photo.setImageBitmap(mImageBitmap);
				} else {
					// The listener shows no placeholder or error image (0, 0), and the loader
					// limits the decoded image to ICON_SIZE by ICON_SIZE.
					ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(mRiv_photo, 0, 0);
					VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader().get(photo_url, imageListener, ICON_SIZE, ICON_SIZE);
				}
				mEt_nickname.setText(nickname);
				mTv_phone.setText(mPersonalInfo.data.phone);
				// A level value of 3, for example, shows as "V3".
				mTv_level.setText("V" + mPersonalInfo.data.level);
				if (!TextUtils.isEmpty(mPersonalInfo.data.level_info)) {
					mTv_level_info.setText(mPersonalInfo.data.level_info);
				}else {
					mTv_level_info.setText("");
				}
				// If sex is neither "1" nor "2", no button is checked; a later pick then sets
				// sex_modify to a code that differs from sex, so it is sent on save.
				if ("1".equals(sex)) {
					mRb_man.setChecked(true);
				} else if ("2".equals(sex)) {
					mRb_woman.setChecked(true);
				}

			}

			@Override
			public void onMyError(VolleyError error) {
				MToast.show("加载失败");
				finish();
			}
		});
	}

	/**
	 * Sends one nickname change; on status "1" the result carries the field's current text,
	 * otherwise it carries the argument. Any parsed response sets RESULT_OK and closes the screen
	 * (with an empty intent if parsing failed), and a network error closes it without a result.
	 */
	private void modifyNickname(final String nickname){
		Map<String, String> params=new HashMap<String,String>();
		params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
		params.put("nickname", nickname);

		VolleyRequest.stringRequestPost(getApplicationContext(), "https://www.appserver.example/api_v1/Vip/modify_name", "", params, new VolleyInterface(getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
			@Override
			public void onMySuccess(String response) {
				ModifyNickname modifyNickName=JsonUtils.parseJsonToBean(response, ModifyNickname.class);
				Intent intent=new Intent();
				if (modifyNickName != null) {
					if (TextUtils.equals(modifyNickName.status, "1")) {
						intent.putExtra("nickname", mEt_nickname.getText().toString());
						if (modifyNickName.data != null) {
							MToast.show(modifyNickName.data.msg);
						}
					}else {
						intent.putExtra("nickname", nickname);
						MToast.show(modifyNickName.msg);
					}
					
				}
				setResult(Activity.RESULT_OK, intent);
				finish();
			}

			@Override
			public void onMyError(VolleyError error) {
				finish();
			}
		});
	}
	
	/**
	 * Sends a photo URL on its own; the local bitmap replaces the avatar only when both status and
	 * data.result are "1", and a network error is ignored.
	 */
	private void modifyPhoto(final String uri){
		Map<String, String> params=new HashMap<String,String>();
		params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
		params.put("photo", uri);

		VolleyRequest.stringRequestPost(getApplicationContext(), "https://www.appserver.example/api_v1/Vip/modify_head", "", params, new VolleyInterface(getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
			@Override
			public void onMySuccess(String response) {
				ModifyPhotoResult modifyPhotoResult=JsonUtils.parseJsonToBean(response, ModifyPhotoResult.class);
				if (modifyPhotoResult.status.equals("1")) {
					if (modifyPhotoResult.data.result.equals("1")) {
						mRiv_photo.setImageBitmap(mImageBitmap);
					}
					MToast.show(modifyPhotoResult.data.msg);
					setResult(Activity.RESULT_OK);
				}else {
					MToast.show(modifyPhotoResult.msg);
				}
			}

			@Override
			public void onMyError(VolleyError error) {
			}
		});
	}
	
	/**
	 * Sends only the gender code and shows the server's message; unlike modifyNickname it neither
	 * sets a result nor closes the screen.
	 */
	private void modifyGender(final String sex){
		Map<String, String> params=new HashMap<String,String>();
		params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
		params.put("sex", sex);

		VolleyRequest.stringRequestPost(getApplicationContext(), "https://www.appserver.example/api_v1/Vip/modify_sex", "", params, new VolleyInterface(getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
			@Override
			public void onMySuccess(String response) {
				ModifyGender modifyGender=JsonUtils.parseJsonToBean(response, ModifyGender.class);
				if (modifyGender != null) {
					if (TextUtils.equals(modifyGender.status, "1")) {
						if (modifyGender.data != null) {
							MToast.show(modifyGender.data.msg);
						}
					}else {
						MToast.show(modifyGender.msg);
					}
					
				}
			}

			@Override
			public void onMyError(VolleyError error) {
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_activity_personal_info_back:
			finish();
			break;
		case R.id.tv_activity_personal_info_save:
			// A true result from Tools.notClick suppresses the action, which guards the save,
			// photo and level buttons against repeated taps.
			if (!Tools.notClick()) {
				savePersonalInfo();
			}
			break;
		case R.id.rl_activity_personal_info_photo:
			if (!Tools.notClick()) {
				showModifyPhotoDialog();
			}
			break;

		case R.id.bt_activity_personal_info_level_state:
			if (!Tools.notClick()) {
				// The level screen opens only when NetworkUtils reports a connection; otherwise
				// the tap does nothing.
				if (NetworkUtils.isNetworkAvailable()) {
					Intent intent=new Intent(this,LevelStateActivity.class);
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}
	private void savePersonalInfo() {

		// Read again from the field so the value sent matches what is on screen even if the
		// watcher's copy is stale.
		nickname_modify = mEt_nickname.getText().toString();
		
		// Unchanged fields are sent as empty strings
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
		// For example, if the nickname was "Ann" and is now "Anna" and gender stayed "1", the
		// request carries nickname "Anna", sex "" and photo "".
		if (TextUtils.equals(photo_url, photo_url_modify)) {
			params.put("photo", "");
		}else {
			params.put("photo", photo_url_modify);
		}
		
		if (TextUtils.equals(nickname, nickname_modify)) {
			params.put("nickname", "");
		}else {
			params.put("nickname", nickname_modify);
		}
		
		if (TextUtils.equals(sex, sex_modify)) {
			params.put("sex", "");
		}else {
			params.put("sex", sex_modify);
		}
		
		// Outcomes: status "1" with data.result "1" shows the message, returns the nickname and
		// closes; status "1" with any other result leaves the screen open and silent; any other
		// status shows the message and closes without setting a result; a request failure shows a
		// toast and keeps the screen open.
		VolleySingleton.getVolleySingleton(this).StringPost("https://www.appserver.example/api_v1/Vip/modify_all", "", params, new VolleySingleton.CallBack() {
			@Override
			public void runOnUiThread(String result) {
				ModifyPersonalInfo modifyPersonalInfo = JsonUtils.parseJsonToBean(result, ModifyPersonalInfo.class);
				if (modifyPersonalInfo != null) {
					if (TextUtils.equals(modifyPersonalInfo.status, "1")) {
						if (modifyPersonalInfo.data != null) {
							if (TextUtils.equals(modifyPersonalInfo.data.result, "1")) {
								MToast.show(modifyPersonalInfo.data.msg);
								
								Intent intent = new Intent();
								intent.putExtra("nickname", nickname_modify);
								setResult(Activity.RESULT_OK, intent);
								
								finish();
							}
						}
					}else {
						MToast.show(modifyPersonalInfo.msg);
						finish();
					}

				}
			}
		}, new VolleySingleton.CallBack() {
			@Override
			public void runOnUiThread(String result) {
				MToast.show("保存失败");
			}
		});
	}
	/**
	 * Builds the avatar source chooser: the first button opens the camera, the second the gallery,
	 * the third only dismisses. Each button dismisses the dialog before acting.
	 */
	private void showModifyPhotoDialog() {
		ModifyPhotoDialog.Builder builder = new ModifyPhotoDialog.Builder(this);
		builder.setCameraButton("\u62cd\u7167", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				doTakePhoto();
			}
		});
		builder.setAlbumButton("\u4ece\u76f8\u518c\u9009\u62e9", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				doPickPhotoFromGallery();
			}
		});
		builder.setNegativeButton("\u53d6\u6d88",  new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	
		builder.create().show(); 
	}
	
	protected void doPickPhotoFromGallery() {
		try {
			Intent intent = getPhotoPickIntent();
			// When no app handles the pick intent, startActivityForResult throws
			// ActivityNotFoundException and a toast is shown instead.
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			MToast.show("\u624b\u673a\u4e2d\u65e0\u53ef\u7528\u7684\u56fe\u7247");
		}
	}

	public static Intent getPhotoPickIntent() {

		// Picks from the shared external image collection; the chosen item comes back as the
		// result's data URI.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		return intent;
	}

	protected void doTakePhoto() {
		try {
			// Launch camera to take photo
			File photoDirs = new File(Environment.getExternalStorageDirectory() + "/DCIM/Photo");
			if (!photoDirs.exists()) {
				photoDirs.mkdirs();
			}
			mCurrentPhotoFile = new File(photoDirs, PhotoUtils.getRandomFileName());

			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			MToast.show("\u624b\u673a\u4e2d\u65e0\u53ef\u7528\u7684\u56fe\u7247");
		}
	}

	public static Intent getTakePickIntent(File f) {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera writes the full image to the file, and the result
		// intent need not carry it.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));

		return intent;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-OK result, such as a cancelled camera or crop, is ignored and the current avatar
		// stays.
		if (resultCode == RESULT_OK) {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			switch (requestCode) {
			// Capture and pick only start a crop; the crop results are what trigger the upload.
			case CAMERA_WITH_DATA:
				doCropPhoto(mCurrentPhotoFile);
				break;
			case PHOTO_PICKED_WITH_DATA:
				Uri uri = data.getData();
				startPhotoZoom(uri);
				break;
			case CAMERA_CROP_RESULT:
				// A loading placeholder shows during the upload; it is replaced by the bitmap on
				// success or by the last known photo via showUploadFailed.
				mRiv_photo.setImageDrawable(getResources().getDrawable(R.drawable.personal_photo_loading));
				// The camera crop reads the bitmap straight from the "data" extra that
				// return-data=true asks for.
				mImageBitmap = data.getParcelableExtra("data");
				if (mImageBitmap == null) {
					showUploadFailed();
					break;
				}
				mImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				uploadImageToQiNiu(Bitmap2Bytes(mImageBitmap));
				break;
			case PHOTO_CROP_RESULT:
				mRiv_photo.setImageDrawable(getResources().getDrawable(R.drawable.personal_photo_loading));
				Bundle extras = data.getExtras();
				if (extras != null) {
					mImageBitmap = extras.getParcelable("data");
				}
				// extras is checked as well because when it is null mImageBitmap still holds the
				// previous crop and would otherwise be uploaded again.
				if (mImageBitmap == null || extras == null) {
					showUploadFailed();
					break;
				}
				mImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				uploadImageToQiNiu(Bitmap2Bytes(mImageBitmap));
				break;
			}

		}
	}
	/**
	 * Every upload starts by fetching a fresh token, and the encoded bytes are handed through to
	 * the upload step.
	 */
	private void uploadImageToQiNiu(byte[] bytes) {
		getQiNiuToken(bytes);
	}
	/**
	 * Reloads the avatar from photo_url_modify, which holds the server photo or the last
	 * successful upload, so a failure never leaves the loading placeholder showing.
	 */
	private void showUploadFailed() {
		MToast.show("上传失败");
		ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(mRiv_photo, 0, 0);
		VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader().get(photo_url_modify, imageListener, ICON_SIZE, ICON_SIZE);
	}
	/**
	 * Must finish before upload, which reads the mKey and mToken fields this callback sets; a bad
	 * response or network error ends the chain with showUploadFailed.
	 */
	private void getQiNiuToken(final byte[] bytes){
		VolleyRequest.stringRequestGet(getApplicationContext(), "http://www.appserver.example/api_v1/Public/getToken", "", new VolleyInterface(getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
			@Override
			public void onMySuccess(String response) {
				mQiNiuToken = JsonUtils.parseJsonToBean(response, QiNiuToken.class);
				if (mQiNiuToken == null || mQiNiuToken.data == null) {
					showUploadFailed();
					return;
				}
				mKey = mQiNiuToken.data.domain;
				mToken = mQiNiuToken.data.uptoken;
				upload(bytes);
			}
			@Override
			public void onMyError(VolleyError error) {
				showUploadFailed();
			}
		});
	}
	private void upload(final byte[] bytes){
		// Stores the bytes under a random name ending in ".png", authorised by mToken; the final
		// null means no upload options are given.
		UploadManager uploadManager = new UploadManager();
		uploadManager.put(bytes, PhotoUtils.getRandomFileName()+".png", mToken, new UpCompletionHandler() {

			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				// The upload counts as failed when the library reports no response, no info or a
				// status that is not OK.
				if (response == null || info == null || !info.isOK()) {
					showUploadFailed();
					return;
				}
				try {
					String url = (String) response.get("key");
					// The domain and key are joined with no separator, so mKey must end with its
					// own; a domain "img/" and key "a.png" give "img/a.png". The new URL reaches
					// the server only when the user saves.
					photo_url_modify=mKey+url;
					mRiv_photo.setImageBitmap(mImageBitmap);
				} catch (JSONException e) {
					// If the response lacks a "key", the exception is only printed, and
					// photo_url_modify keeps its previous value.
					e.printStackTrace();
				}
			}
		}, null);
	}
	/**
	 * Encodes as PNG, which is lossless, so the quality value 100 has no effect; the result is the
	 * encoded file bytes, not raw pixels.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
	protected void doCropPhoto(File f) {
		try {
			// Registers the new capture file with the media scanner so other apps can find it; the
			// crop is launched straight away without waiting for the scan.
			MediaScannerConnection.scanFile(PersonalInfoActivity.this, new String[] { f.getAbsolutePath() }, null, null);
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, CAMERA_CROP_RESULT);
		} catch (Exception e) {
			MToast.show("\u624b\u673a\u4e2d\u65e0\u53ef\u7528\u7684\u56fe\u7247");
		}
	}

	/**
	 * Asks for a 1:1 crop scaled to ICON_SIZE by ICON_SIZE, with return-data=true so the bitmap
	 * comes back in the result's "data" extra.
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", ICON_SIZE);
		intent.putExtra("outputY", ICON_SIZE);
		intent.putExtra("return-data", true);
		return intent;
	}
	/**
	 * Uses the same crop extras as getCropImageIntent (100 equals ICON_SIZE) but the
	 * PHOTO_CROP_RESULT code, so the result is read through getExtras.
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_CROP_RESULT);
	}
}
