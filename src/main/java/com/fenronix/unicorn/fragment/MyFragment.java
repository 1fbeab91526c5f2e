/*
 * Runs the account screen: on setup it shows either a login prompt or the signed-in user's
 * profile, according to the stored "is_login" flag. The profile comes from a user_info POST that
 * sends the stored OAuth token pair. The menu rows open other activities, or open LoginActivity
 * when nobody is signed in. A new avatar goes from the camera or gallery to a 130x130 crop, then
 * to PNG bytes, an upload token request, a Qiniu upload and finally a modify_head request, with
 * each step started from the previous step's callback. Two broadcast receivers, registered only
 * between onStart and onStop, switch badge icons from global flags.
 */
package com.fenronix.unicorn.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.SettingActivity;
import com.fenronix.unicorn.activity.BalanceActivity;
import com.fenronix.unicorn.activity.CollectionActivity;
import com.fenronix.unicorn.activity.DiscountActivity;
import com.fenronix.unicorn.activity.HairFileActivity;
import com.fenronix.unicorn.activity.InvoiceActivity;
import com.fenronix.unicorn.activity.LoginActivity;
import com.fenronix.unicorn.activity.MessageActivity;
import com.fenronix.unicorn.activity.OrderActivity;
import com.fenronix.unicorn.activity.PersonalInfoActivity;
import com.fenronix.unicorn.activity.SuggestActivity;
import com.fenronix.unicorn.bean.ModifyPhotoResult;
import com.fenronix.unicorn.bean.PersonalInfo;
import com.fenronix.unicorn.bean.QiNiuToken;
import com.fenronix.unicorn.dialog.ModifyPhotoDialog;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.receiver.NewMessageReceiver;
import com.fenronix.unicorn.receiver.NewVersionReceiver;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.NetworkUtils;
import com.fenronix.unicorn.utils.PhotoUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.RoundedImageView;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;
import com.fenronix.unicorn.volley.VolleySingleton;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle callbacks, click handling and activity results all share the fields below, so the
 * photo flow keeps its state here between asynchronous steps.
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so each must
	 * stay distinct.
	 */
	private static final int CAMERA_WITH_DATA = 0;
	private static final int PHOTO_PICKED_WITH_DATA = 1;
	private static final int CAMERA_CROP_RESULT = 2;
	private static final int PHOTO_CROP_RESULT = 3;
	private static final int SETTING_LOGOUT = 4;
	private static final int LOGIN = 5;
	private static final int PERSONAL_INFO = 6;

	/**
	 * Serves both as the crop output size in pixels and as the base avatar size scaled by
	 * FONT_SIZE_RATE, e.g. a rate of 1.5 gives a 195 px view.
	 */
	private static final int ICON_SIZE = 130;

	private ImageView mSetting;

	private RelativeLayout mUnlogin;
	private RelativeLayout mLogined;

	private Button mLogin;
	private ImageView mMore;

	private RoundedImageView mPhoto;
	private TextView mNickname;
	private TextView mLevel;
	private TextView mIntegral;
	private WebView mContent;
	private ImageView mIv_message;

	private RelativeLayout order,message,balance,collection,hairfile,discount,invoice,suggest;

	private PersonalInfo mPersonalInfo;

	private QiNiuToken mQiNiuToken;
	/**
	 * Set by the token callback: mKey holds the returned domain that prefixes the uploaded key,
	 * and mToken is the upload token passed to UploadManager.put.
	 */
	private String mKey;
	private String mToken;
	/**
	 * The camera writes its full image here; onActivityResult reads it back to start the crop, so
	 * it must be set before the camera activity starts.
	 */
	private File mCurrentPhotoFile;//照相机的Temp文件
	/**
	 * Latest cropped avatar; modifyPhoto displays it on success, and showUserInfo shows it once in
	 * place of the remote photo before clearing it.
	 */
	private Bitmap mImageBitmap;
	
	@Override
	public View initView() {
		// Inflated with no parent; initData looks up every child view in the returned view, so
		// this must run first.
		view=View.inflate(context, R.layout.fragment_my, null);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public void initData() {

		RelativeLayout rl_title=(RelativeLayout) view.findViewById(R.id.rl_fragment_my_title);
		RelativeLayout.LayoutParams rl_title_params=(RelativeLayout.LayoutParams) rl_title.getLayoutParams();
		// Scales a base height of 88 by HEIGHT_RATE, truncated to int; a rate of 1.5 gives 132 px.
		rl_title_params.height=(int)(88.0*UnicornApplication.HEIGHT_RATE);
		rl_title.setLayoutParams(rl_title_params);

		TextView tv_title=(TextView) view.findViewById(R.id.tv_fragment_my_title);
		// Raw pixel units mean no sp scaling is applied, so 34 times FONT_SIZE_RATE is the final
		// size, e.g. 51 px at a rate of 1.5.
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, UnicornApplication.FONT_SIZE_RATE*34);

		mSetting=(ImageView) view.findViewById(R.id.iv_fragment_my_setting);
		mSetting.setOnClickListener(this);

		order=(RelativeLayout) view.findViewById(R.id.rl_fragment_my_order);
		order.setOnClickListener(this);

		mIv_message=(ImageView) view.findViewById(R.id.iv_fragment_my_message);
		message=(RelativeLayout) view.findViewById(R.id.rl_fragment_my_message);
		message.setOnClickListener(this);

		balance=(RelativeLayout) view.findViewById(R.id.rl_fragment_my_balance);
		balance.setOnClickListener(this);

		collection=(RelativeLayout) view.findViewById(R.id.rl_fragment_my_collection);
		collection.setOnClickListener(this);

		hairfile=(RelativeLayout) view.findViewById(R.id.rl_fragment_my_hairfile);
		hairfile.setOnClickListener(this);

		discount=(RelativeLayout) view.findViewById(R.id.rl_fragment_my_discount);
		discount.setOnClickListener(this);

		invoice=(RelativeLayout) view.findViewById(R.id.rl_fragment_my_invoice);
		invoice.setOnClickListener(this);

		suggest=(RelativeLayout) view.findViewById(R.id.rl_fragment_my_suggest);
		suggest.setOnClickListener(this);

		mUnlogin=(RelativeLayout) view.findViewById(R.id.rl_fragment_my_unlogin);
		mLogined=(RelativeLayout) view.findViewById(R.id.rl_fragment_my_logined);
		// The whole signed-in header is clickable and opens the personal info screen.
		mLogined.setOnClickListener(this);

		mLogin=(Button) view.findViewById(R.id.bt_fragment_my_login);
		mLogin.setOnClickListener(this);

		mMore=(ImageView) view.findViewById(R.id.iv_fragment_my_more);
		mMore.setOnClickListener(this);

		mPhoto=(RoundedImageView) view.findViewById(R.id.riv_fragment_my_photo);
		mNickname=(TextView) view.findViewById(R.id.tv_fragment_my_username);
		mLevel=(TextView) view.findViewById(R.id.tv_fragment_my_level);
		mIntegral=(TextView) view.findViewById(R.id.tv_fragment_my_integral);
		mContent=(WebView) view.findViewById(R.id.wv_fragment_my_content);
		// Scripts are allowed because the WebView later loads the url field from the profile
		// response.
		mContent.getSettings().setJavaScriptEnabled(true);

		// Runs last because it touches views that were only looked up above.
		showUserInfo();
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onPageStart("MyFragment"); //统计页面
		MobclickAgent.onResume(getActivity());  //统计时长
		super.onResume();
		
		// The badge is refreshed on every resume, but only for signed-in users: icon1 when
		// MESSAGE_HAS_READ is true, icon2 otherwise.
		if(SharedPreferenceUtils.getBoolean("is_login", false)){
			if(UnicornApplication.MESSAGE_HAS_READ){
				mIv_message.setImageDrawable(getResources().getDrawable(R.drawable.personal_message1_icon));
			}else{
				mIv_message.setImageDrawable(getResources().getDrawable(R.drawable.personal_message2_icon));
			}
		}
	}
	
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("MyFragment"); //统计页面
		MobclickAgent.onPause(getActivity());  //统计时长
		super.onPause();
	}

	@Override
	public void onStart() {

		//注册接收新消息广播
		IntentFilter filter1=new IntentFilter("NEW_MESSAGE");
		// Both registrations are paired with the unregister calls in onStop, so the receivers only
		// fire while the fragment is started.
		getActivity().registerReceiver(mNewMessageReceiver, filter1);

		//注册接收新版本广播
		IntentFilter filter2=new IntentFilter("NEW_VERSION");
		getActivity().registerReceiver(mNewVersionReceiver, filter2);

		super.onStart();
	}

	@Override
	public void onStop() {
		if(mNewMessageReceiver!=null) getActivity().unregisterReceiver(mNewMessageReceiver);
		if(mNewVersionReceiver!=null) getActivity().unregisterReceiver(mNewVersionReceiver);
		super.onStop();
	}

	/**
	 * Re-reads the global MESSAGE_HAS_READ flag rather than the intent's contents, applying the
	 * same icon choice as onResume.
	 */
	private NewMessageReceiver mNewMessageReceiver=new NewMessageReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(UnicornApplication.MESSAGE_HAS_READ){
				mIv_message.setImageDrawable(getResources().getDrawable(R.drawable.personal_message1_icon));
			}else{
				mIv_message.setImageDrawable(getResources().getDrawable(R.drawable.personal_message2_icon));
			}
			super.onReceive(context, intent);
		}
	};

	/**
	 * Uses the new-version icon (icon2) when HAS_NEW_VERSION is set and the plain icon (icon1)
	 * otherwise; opening settings resets it to plain in onClick.
	 */
	private NewVersionReceiver mNewVersionReceiver=new NewVersionReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(UnicornApplication.HAS_NEW_VERSION){
				mSetting.setImageDrawable(getResources().getDrawable(R.drawable.personal_setting_icon2));
			}else{
				mSetting.setImageDrawable(getResources().getDrawable(R.drawable.personal_setting_icon1));
			}
		}
	};

	/**
	 * Called from initData and again after the settings screen, the personal info screen or a
	 * result code of 1000, so signing out or editing is reflected. Missing tokens are sent as
	 * empty strings. A failed parse leaves the panel unchanged, and the error callback does
	 * nothing.
	 */
	public void showUserInfo(){
		if(SharedPreferenceUtils.getBoolean("is_login", false)){

			// INVISIBLE rather than GONE keeps both panels' layout space, and an invisible panel
			// also takes no clicks.
			mUnlogin.setVisibility(View.INVISIBLE);
			mLogined.setVisibility(View.VISIBLE);

			Map<String, String> params=new HashMap<String, String>();
			params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
			params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));

			// The second callback is the error path and is empty, so a failed request keeps
			// whatever the views showed before.
			VolleySingleton.getVolleySingleton(context).StringPost("https://www.salon.example/api_v1/Vip/user_info", "", params, new VolleySingleton.CallBack() {

				@Override
				public void runOnUiThread(String result) {
					mPersonalInfo=JsonUtils.parseJsonToBean(result, PersonalInfo.class);
					if(mPersonalInfo!=null){

						//设置头像
						RelativeLayout.LayoutParams photo_params=(RelativeLayout.LayoutParams) mPhoto.getLayoutParams();
						// Width and height both come from 130 times FONT_SIZE_RATE, e.g. 260 px at
						// a rate of 2.0, which keeps the avatar square.
						photo_params.width=(int) (ICON_SIZE*UnicornApplication.FONT_SIZE_RATE);
						photo_params.height=(int) (ICON_SIZE*UnicornApplication.FONT_SIZE_RATE);
						mPhoto.setLayoutParams(photo_params);

						// A just-cropped bitmap wins over the server photo for one refresh;
						// clearing it makes the next refresh load from the URL again.
						if(mImageBitmap!=null){
							mPhoto.setImageBitmap(mImageBitmap);
							mImageBitmap=null;
						}else{
							// Zero resource ids mean Volley sets no placeholder while loading and
							// no error image, so the view keeps its current image until the
							// download arrives.
							ImageLoader.ImageListener imageListener=ImageLoader.getImageListener(mPhoto, 0, 0);
							VolleySingleton.getVolleySingleton(context).getImageLoader().get(mPersonalInfo.data.photo, imageListener);
						}

						mNickname.setText(mPersonalInfo.data.nickname);
						// The level is shown with a "V" prefix, e.g. 3 becomes "V3".
						mLevel.setText("V"+mPersonalInfo.data.level);
						mIntegral.setText("积分："+mPersonalInfo.data.integral);
						mContent.loadUrl(mPersonalInfo.data.url);

					}
				}
			}, new VolleySingleton.CallBack() {

				@Override
				public void runOnUiThread(String result) {
				}
			});

		}else{

			mUnlogin.setVisibility(View.VISIBLE);
			mLogined.setVisibility(View.INVISIBLE);

		}
	}

	@Override
	public void onClick(View v) {
		// Most rows share one guard: nothing happens when Tools.notClick() returns true or no
		// network is available; otherwise the target opens if signed in, or LoginActivity opens
		// with the LOGIN code.
		switch(v.getId()){
		case R.id.iv_fragment_my_setting:
			if(!Tools.notClick()){
				// Resets only the icon to the plain version; HAS_NEW_VERSION itself is not changed
				// here.
				mSetting.setImageDrawable(getResources().getDrawable(R.drawable.personal_setting_icon1));
				Intent intent=new Intent(context,SettingActivity.class);
				startActivityForResult(intent, SETTING_LOGOUT);
			}
			break;
		case R.id.bt_fragment_my_login:
			if(!Tools.notClick()){
				Intent login=new Intent(context, LoginActivity.class);
				// Only the login button sends "is_login" as false; the row fallbacks below start
				// LoginActivity without extras.
				login.putExtra("is_login", false);
				startActivityForResult(login, LOGIN);
			}
			break;
		case R.id.rl_fragment_my_logined:
			// No is_login check here because this header is visible only after a sign-in.
			if(!Tools.notClick()&&NetworkUtils.isNetworkAvailable()){
				Intent info=new Intent(context, PersonalInfoActivity.class);
				startActivityForResult(info,PERSONAL_INFO);
			}
			break;
		case R.id.iv_fragment_my_more:
			if(!Tools.notClick()&&NetworkUtils.isNetworkAvailable()){
				// Unlike the header tap, this fetches the profile first and hands its JSON to the
				// next screen.
				getPersonalInfo();
			}
			break;
		case R.id.rl_fragment_my_order:
			if(!Tools.notClick()&&NetworkUtils.isNetworkAvailable()){
				if(SharedPreferenceUtils.getBoolean("is_login", false)){
					Intent order=new Intent(context,OrderActivity.class);
					startActivity(order);
				}else{
					Intent login=new Intent(context, LoginActivity.class);
					startActivityForResult(login, LOGIN);
				}
			}
			break;
		case R.id.rl_fragment_my_message:
			if(!Tools.notClick()&&NetworkUtils.isNetworkAvailable()){
				if(SharedPreferenceUtils.getBoolean("is_login", false)){
					Intent message=new Intent(context,MessageActivity.class);
					startActivity(message);
				}else{
					Intent login=new Intent(context, LoginActivity.class);
					startActivityForResult(login, LOGIN);
				}
			}
			break;
		case R.id.rl_fragment_my_balance:
			if(!Tools.notClick()&&NetworkUtils.isNetworkAvailable()){
				if(SharedPreferenceUtils.getBoolean("is_login", false)){
					Intent balance=new Intent(context,BalanceActivity.class);
					startActivity(balance);
				}else{
					Intent login=new Intent(context, LoginActivity.class);
					startActivityForResult(login, LOGIN);
				}
			}
			break;
		case R.id.rl_fragment_my_collection:
			if(!Tools.notClick()&&NetworkUtils.isNetworkAvailable()){
				if(SharedPreferenceUtils.getBoolean("is_login", false)){
					Intent collection=new Intent(context,CollectionActivity.class);
					startActivity(collection);
				}else{
					Intent login=new Intent(context, LoginActivity.class);
					startActivityForResult(login, LOGIN);
				}
			}
			break;
		case R.id.rl_fragment_my_hairfile:
			if(!Tools.notClick()&&NetworkUtils.isNetworkAvailable()){
				if(SharedPreferenceUtils.getBoolean("is_login", false)){
					Intent hairfile=new Intent(context,HairFileActivity.class);
					startActivity(hairfile);
				}else{
					Intent login=new Intent(context, LoginActivity.class);
					startActivityForResult(login, LOGIN);
				}
			}
			break;
		case R.id.rl_fragment_my_discount:
			if(!Tools.notClick()&&NetworkUtils.isNetworkAvailable()){
				if(SharedPreferenceUtils.getBoolean("is_login", false)){
					Intent discount=new Intent(context,DiscountActivity.class);
					startActivity(discount);
				}else{
					Intent login=new Intent(context, LoginActivity.class);
					startActivityForResult(login, LOGIN);
				}
			}
			break;
		case R.id.rl_fragment_my_invoice:
			if(!Tools.notClick()&&NetworkUtils.isNetworkAvailable()){
				if(SharedPreferenceUtils.getBoolean("is_login", false)){
					Intent invoice=new Intent(context,InvoiceActivity.class);
					startActivity(invoice);
				}else{
					Intent login=new Intent(context, LoginActivity.class);
					startActivityForResult(login, LOGIN);
				}
			}
			break;
		case R.id.rl_fragment_my_suggest:
			if(!Tools.notClick()&&NetworkUtils.isNetworkAvailable()){
				if(SharedPreferenceUtils.getBoolean("is_login", false)){
					Intent suggest=new Intent(context,SuggestActivity.class);
					startActivity(suggest);
				}else{
					Intent login=new Intent(context, LoginActivity.class);
					startActivityForResult(login, LOGIN);
				}
			}
			break;
		default:
			break;
		}	
	}

	/**
	 * Sends the same user_info request as showUserInfo, but passes the raw response string as the
	 * "json" extra. On error nothing opens, and onActivityResult refreshes the view when
	 * PERSONAL_INFO returns OK.
	 */
	private void getPersonalInfo(){
		Map<String, String> params=new HashMap<String, String>();
		params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));

		VolleyRequest.stringRequestPost(context,"https://www.salon.example/api_v1/Vip/user_info", "", params, new VolleyInterface(context, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
			@Override
			public void onMySuccess(String result) {
				Intent info=new Intent(context, PersonalInfoActivity.class);
				info.putExtra("json", result);
				startActivityForResult(info, PERSONAL_INFO);
			}

			@Override
			public void onMyError(VolleyError error) {
			}
		});
	}

	/**
	 * Each button dismisses the dialog before acting, so the camera or gallery starts with the
	 * dialog already closed.
	 */
	private void showModifyPhotoDialog(){
		ModifyPhotoDialog.Builder builder=new ModifyPhotoDialog.Builder(getActivity());
		builder.setCameraButton("拍照", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				doTakePhoto();
			}
		});
		builder.setAlbumButton("从相册选择", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				doPickPhotoFromGallery();
			}
		});	
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 拍照获取图片
	 *
	 */
	protected void doTakePhoto() {
		// Creates DCIM/Photo on external storage if missing, then gives the camera a random file
		// name through EXTRA_OUTPUT. The image therefore lands in mCurrentPhotoFile rather than in
		// the result intent.
		try {
			// 用于保存调用相机拍照后所生成的文件
			File file = new File(Environment.getExternalStorageDirectory()+"/DCIM/Photo");
			if(!file.exists()){
				file.mkdirs();
			}
			mCurrentPhotoFile = new File(file, PhotoUtils.getRandomFileName());
			final Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			MToast.show("手机中无可用的图片");
		}
	}

	private Intent getTakePickIntent(File f){
		Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	 * 从相册选择图片
	 */
	protected void doPickPhotoFromGallery() {
		try {
			final Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			MToast.show("手机中无可用的图片");
		}
	}

	/**
	 * 获取到本地的图片
	 *
	 * @return
	 */
	public static Intent getPhotoPickIntent() {
		// The picked image's content URI comes back via data.getData() and feeds startPhotoZoom.
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		return intent;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK continues the chain; the custom result code 1000 refreshes the profile
		// whatever the request code was.
		if (resultCode == Activity.RESULT_OK) {

			final ByteArrayOutputStream baos = new ByteArrayOutputStream();

			switch(requestCode){
			// Camera and gallery results each lead to a crop with its own request code, and both
			// crop results come back as a bitmap in the "data" extra because return-data is true.
			case CAMERA_WITH_DATA:
				doCropPhoto(mCurrentPhotoFile);
				break;

			case PHOTO_PICKED_WITH_DATA:
				startPhotoZoom(data.getData());
				break;

			case CAMERA_CROP_RESULT:
				// The crop was asked for 130x130 output, which keeps the bitmap small enough to
				// travel inside the result intent.
				mImageBitmap=(Bitmap) data.getParcelableExtra("data");
				mImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

				uploadImageToQiNiu(Bitmap2Bytes(mImageBitmap));
				break;

			case PHOTO_CROP_RESULT:
				Bundle extras = data.getExtras();
				// Only the gallery crop path checks for missing extras before reading the bitmap.
				if (extras != null) {
					mImageBitmap = extras.getParcelable("data");
					mImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

					uploadImageToQiNiu(Bitmap2Bytes(mImageBitmap));
				}
				break;

			// After settings or the personal info screen, the profile is rebuilt, and the
			// signed-out panel appears if is_login was cleared.
			case SETTING_LOGOUT:
				showUserInfo();
				break;

			case PERSONAL_INFO:
				showUserInfo();
				break;

			}
		}else if(resultCode==1000){
			showUserInfo();
		}
	}
	
	
	/**
	 * The bytes are stored before the token request starts because the token's success callback,
	 * not this method, starts the upload.
	 */
	private void uploadImageToQiNiu(byte[] datas) {
		mUploadData=datas;
		getQiNiuToken();
	}

	/**
	 * Holds the PNG bytes between the token request and the upload call.
	 */
	private byte[] mUploadData;
	
	
	private void getQiNiuToken(){
		// On success, a response that does not parse or lacks data stops the chain silently; the
		// error callback is empty too.
		VolleyRequest.stringRequestGet(context, "http://www.salon.example/api_v1/Public/getToken", "", new VolleyInterface(context, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
			
			@Override
			public void onMySuccess(String result) {
				mQiNiuToken=JsonUtils.parseJsonToBean(result, QiNiuToken.class);
				if(mQiNiuToken==null||mQiNiuToken.data==null){
					return;
				}
				// The domain is later joined to the uploaded key by plain concatenation, with no
				// separator added, to form the photo URL.
				mKey=mQiNiuToken.data.domain;
				mToken=mQiNiuToken.data.uptoken;
				upload(mUploadData);
			}
			
			@Override
			public void onMyError(VolleyError error) {
			}
		});
		
	}
	
	/**
	 * A fresh UploadManager is built per upload. The key is a random name plus ".png", and the
	 * last argument passes null upload options.
	 */
	private void upload(byte[] datas) {
	    UploadManager uploadManager = new UploadManager();
	    
	    String key=PhotoUtils.getRandomFileName()+".png";
	    uploadManager.put(datas, key, mToken,
	            new UpCompletionHandler() {
	                @Override
	                public void complete(String key, ResponseInfo info, JSONObject response) {
	                    // info.error中包含了错误信息，可打印调试
	                    if (response == null) {
	                        // A null response ends the flow with no message; by the existing note,
	                        // info.error explains why.
	                        return;
	                    }
	                    try {
							// The key echoed by the upload response is appended to mKey to give
							// the URL sent to modify_head.
							String url=(String) response.get("key");
							modifyPhoto(mKey+url);
						} catch (JSONException e) {
							e.printStackTrace();
						}
	                }
	            }, null);
	}
	
	/**
	 * Posts the token pair plus the new photo URL. A status of "1" means the request was handled,
	 * and data.result of "1" means the photo changed, in which case the cropped bitmap is shown.
	 * Otherwise the top-level msg is toasted.
	 */
	private void modifyPhoto(String uri){
		Map<String, String> params=new HashMap<String, String>();
		params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
		params.put("photo", uri);

		VolleyRequest.stringRequestPost(context,"https://www.salon.example/api_v1/Vip/modify_head", "", params, new VolleyInterface(context, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
			@Override
			public void onMySuccess(String result) {
				ModifyPhotoResult mModifyPhotoResult=JsonUtils.parseJsonToBean(result, ModifyPhotoResult.class);
				if(mModifyPhotoResult.status.equals("1")){
					if(mModifyPhotoResult.data.result.equals("1")){
						mPhoto.setImageBitmap(mImageBitmap);
					}
					MToast.show(mModifyPhotoResult.data.msg);
				}else{
					MToast.show(mModifyPhotoResult.msg);
				}
			}

			@Override
			public void onMyError(VolleyError error) {
			}
		});
	}

	protected void doCropPhoto(File f) {
		try {
			// 启动gallery去剪辑这个照片
			MediaScannerConnection.scanFile(context, new String[] { f.getAbsolutePath() }, new String[] { null },
					null);
			final Intent intent = getCropImageIntent(Uri.fromFile(f));
			// The broad catch covers both a missing crop activity and a failed scan call, showing
			// the same toast as the capture path.
			startActivityForResult(intent, CAMERA_CROP_RESULT);
		} catch (Exception e) {
			MToast.show("手机中无可用的图片");
		}
	}

	/**
	 * Asks for a 1:1 crop scaled to 130x130 with the bitmap returned inline; startPhotoZoom builds
	 * the same intent but launches it with PHOTO_CROP_RESULT.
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
	 * 裁剪图片方法实现
	 *
	 * @param uri 要裁剪的图片
	 */
	private void startPhotoZoom(Uri uri) {
		// 调用剪切功能
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是剪切图片的宽高
		intent.putExtra("outputX", ICON_SIZE);
		intent.putExtra("outputY", ICON_SIZE);
		// return-data为true时，会直接返回bitmap
		intent.putExtra("return-data", true);

		// A distinct request code lets onActivityResult take the gallery crop result, which reads
		// the bitmap via getExtras.
		startActivityForResult(intent, PHOTO_CROP_RESULT);
	}
	
	/**
	 * PNG is lossless, so the quality value of 100 has no effect; the output stream's byte array
	 * is what gets uploaded.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
	    return baos.toByteArray();
	}

}
