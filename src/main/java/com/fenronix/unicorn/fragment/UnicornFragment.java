/*
 * A home screen fragment that shows a city label, an expandable list of home items, and an ad
 * carousel with a bottom ad banner, all built from server JSON cached in SharedPreferences.
 * initData restores the cached list and ads, calls setCurrentCity, and wires the list.
 * setCurrentCity either asks the server for location data (obtainLocation) or uses the cached copy
 * to show a coupon dialog and run the version check. checkVersionCode leads to the update dialog,
 * the download, installApk and onActivityResult, which share mTarget and from. The Handler, the
 * page listener and onDestroy share message 555, which drives the carousel's autoplay.
 */
package com.fenronix.unicorn.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.activity.CitySelectActivity;
import com.fenronix.unicorn.activity.DiscountActivity;
import com.fenronix.unicorn.activity.H5Activity;
import com.fenronix.unicorn.activity.HomeActivity;
import com.fenronix.unicorn.activity.HomeDetailsActivity;
import com.fenronix.unicorn.activity.LoginActivity;
import com.fenronix.unicorn.adapter.H5PagerAdapter;
import com.fenronix.unicorn.bean.H5ActivityBean;
import com.fenronix.unicorn.bean.HomeExpandableList;
import com.fenronix.unicorn.bean.LocationBean;
import com.fenronix.unicorn.bean.ResultBean;
import com.fenronix.unicorn.dialog.CustomerCouponDialog;
import com.fenronix.unicorn.dialog.CustomerServiceDialog;
import com.fenronix.unicorn.dialog.DownloadDialog;
import com.fenronix.unicorn.dialog.UpdateDialog;
import com.fenronix.unicorn.global.ImageLoaderOptions;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.interf.ViewPagerScroller;
import com.fenronix.unicorn.utils.Constants;
import com.fenronix.unicorn.utils.DimensUtils;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.LogUtils;
import com.fenronix.unicorn.utils.NetworkUtils;
import com.fenronix.unicorn.utils.PhotoUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.AnimatedExpandableListView;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.NetworkStatus;
import com.fenronix.unicorn.volley.VolleySingleton;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class UnicornFragment extends BaseFragment implements View.OnClickListener {
	
	public static final String TYPE = "type";
	/**
	 * Intent extra keys that the child click handler fills when it opens HomeDetailsActivity; TYPE
	 * carries the group's ot_id alongside them.
	 */
	public static String HOME_ITEM_ID = "home_item_id";
	public static String HOME_ITEM_ITEM = "home_item_type";
	public static final String CURRENTCITY = "currentCity";

	/**
	 * Request code for the package installer intent, so onActivityResult can tell the install
	 * result apart from the city selection result.
	 */
	private static final int REQUEST_CODE_INSTALL = 102;

	private NetworkStatus netStatus;

	private AnimatedExpandableListView mElv;
	private HomeExpandableList mExpandableList;
	private LocationBean mBean;
	private RelativeLayout mPitch;
	private TextView mTVCurrentCity;
	/**
	 * Index of the group being expanded, or -1 when none; set by the group click handler and read
	 * by hasExpand to size the filler footer.
	 */
	protected int mExpandPosition = -1;
	private String mJson;
	private HomeAdapter unicornListAdapter;
	private View footerView;
	private int screenHeight;
	private LocationBean.Version mVersion;
	private HomeActivity activity;
	private View logoView;
	/**
	 * Filled from the coupon in the location response and sent by getCoupon; stays empty until a
	 * coupon arrives.
	 */
	private String couponId = "";
	private DownloadDialog mDownloadDialog;
	private File mApk;
	/**
	 * Local path of the update APK, named after version.now; the same string is also used as a
	 * SharedPreferences key meaning the user turned this version down.
	 */
	private String mTarget;
	/**
	 * 1 when the installed build is below min_code (forced update), 0 when it is only older than
	 * code; it is passed to both dialogs and checked again after the install activity returns.
	 */
	private int from;
	private ViewPager h5View;

	/**
	 * Keep addH5HeadAndFoot from adding a second banner or carousel, since it runs both from
	 * initData and after every ads response.
	 */
	private boolean hasFooter, hasHeader;
	private String h5data;
	private View h5FootView;
	/**
	 * True while no ads request is in flight; h5Data's callbacks set it back on both success and
	 * failure, so updatePage starts at most one request at a time.
	 */
	private boolean h5go = true;
	/**
	 * Backing list for the carousel adapter; it is cleared and refilled in place when the header
	 * is built.
	 */
	ArrayList<H5ActivityBean.ActivityBean> h5List = new ArrayList<H5ActivityBean.ActivityBean>();

	@Override
	public View initView() {
		// Flags are reset here so a recreated view gets its header and footer added again.
		view = View.inflate(context, R.layout.fragment_unicorn, null);
		activity = (HomeActivity) getActivity();
		hasFooter = false;
		hasHeader = false;
		return view;

	}
	
	@Override
	public void onResume() {
		MobclickAgent.onPageStart("UnicornFragment"); 
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}
	
	public void onPause() {
		MobclickAgent.onPageEnd("UnicornFragment");
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}
	@Override
	public void onDestroy() {
		// Dropping pending 555 messages stops the autoplay loop from advancing the pager after the
		// fragment is gone.
		if (handler != null) {
			handler.removeMessages(555, null);
		}
		
		// Clearing the list makes the next updatePage fetch it from the server again.
		mExpandableList = null;
		super.onDestroy();
	};
	/**
	 * Shows the current city and drives the first-run work from the cached "location" JSON: with
	 * no cache it calls obtainLocation, with unparsable cache it calls updatePage, and otherwise
	 * it fills in the label, the uuid, the phone number, the coupon and the version check.
	 */
	public void setCurrentCity() {
		String result = SharedPreferenceUtils.getString("location", "");
		LogUtils.e(" unicornFragment_location ",result+"");
		if (TextUtils.isEmpty(result)) {
			obtainLocation();
		} else {
			mBean = JsonUtils.parseJsonToBean(result, LocationBean.class);
			
		if (mBean == null) {
			updatePage();
		}else {

			SharedPreferenceUtils.saveString("uuid", mBean.data.uuid);
			LogUtils.e("uuid :", mBean.data.uuid);
			LogUtils.e("um token ", SharedPreferenceUtils.getString("um_device_token", ""));
			// "start" defaults to true and is set to false once the first-run path has stored a
			// city, so later runs only show the saved city choice.
			if (!SharedPreferenceUtils.getBoolean("start", true)) {
				String choiceCity = SharedPreferenceUtils.getString("user_choice_city", "");
				mTVCurrentCity.setText(choiceCity);
			}else {
				mVersion = mBean.data.version;
				// For example, version.now "2.1" gives a path ending in
				// "/unicorn/apk/Unicorn2.1.apk" under the external storage directory.
				mTarget = Environment.getExternalStorageDirectory()+"/unicorn/apk/Unicorn"+mVersion.now+".apk";

				SharedPreferenceUtils.saveString("phone_400", mBean.data.callcenter);
				String locationcity = mBean.data.location.area_name;
					LogUtils.e("lat",SharedPreferenceUtils.getString("locaton_lat", ""));
					LogUtils.e("lng",SharedPreferenceUtils.getString("locaton_lng", ""));
				if (!TextUtils.isEmpty(locationcity)) {
					// Online, the server's city replaces the label and its default city id is
					// stored; offline, the label's current text is saved as the choice instead.
					if (NetworkUtils.isNetworkAvailable() ) {
						mTVCurrentCity.setText(locationcity);
						if (mBean.data.default_city.area_id!=0) {
							SharedPreferenceUtils.saveString("user_chioce_city_id",String.valueOf(mBean.data.default_city.area_id));
						}
					}else {
						locationcity = mTVCurrentCity.getText().toString();
					}
					SharedPreferenceUtils.saveString("user_choice_city", locationcity);
					SharedPreferenceUtils.saveBoolean("start", false);
					if (NetworkUtils.isNetworkAvailable() ) {
						// With a coupon, the dialog is shown and obtainLocationTOO only refreshes
						// the cached JSON; without one, obtainLocation runs the full refresh,
						// which can also show a coupon.
						if (mBean.data.coupon!=null&&mBean.data.coupon.coupon_id!=null) {
							couponId = mBean.data.coupon.coupon_id;
							showCoupon(mBean.data.coupon);
							obtainLocationTOO();
						}else {
							obtainLocation();
						}
					}
					
					//检查版本号
					checkVersionCode();
				}else {
					obtainLocation();
				}
			}
		}
	}
	}


	/**
	 * Compares the installed versionCode with the server's min_code and code. For example,
	 * installed 5 with min_code 6 is a forced update (from = 1); installed 5 with min_code 3 and
	 * code 7 is optional (from = 0) and is skipped if the user already declined mTarget. Either
	 * case sets HAS_NEW_VERSION, sends an ordered "NEW_VERSION" broadcast and shows the update
	 * dialog.
	 */
	private void checkVersionCode() {
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			int versionCode = packageInfo.versionCode;
			if (versionCode < Tools.toInt(mBean.data.version.min_code)) {
				UnicornApplication.HAS_NEW_VERSION = true;
				Intent intent = new Intent();
				intent.setAction("NEW_VERSION");
				context.sendOrderedBroadcast(intent, null);
				from = 1;
				if (from == 1) {
					showUpdateDialog();
				}
			}else if (versionCode >= Tools.toInt(mBean.data.version.min_code)&&versionCode < Tools.toInt(mBean.data.version.code)) {
				// Only the optional branch checks the decline flag, so a forced update prompts
				// again every time.
				if (SharedPreferenceUtils.getBoolean(mTarget, false)) {
					return;
				}
				UnicornApplication.HAS_NEW_VERSION = true;
				
				Intent intent = new Intent();
				intent.setAction("NEW_VERSION");
				context.sendOrderedBroadcast(intent, null);
				from = 0;
				
				if (from == 0) {
					showUpdateDialog();
				}
				
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Checks for an already downloaded APK at mTarget, so the dialog can offer install instead of
	 * download.
	 */
	private boolean checkPackageExits() {
		File file = new File(mTarget);
		return file.exists();
	}
	private void showUpdateDialog() {
		boolean exits = checkPackageExits();
		// exits is read once here, and the positive button acts on that value even if the file
		// changes while the dialog is open.
		UpdateDialog.Builder builder = new UpdateDialog.Builder(getActivity(), from, mVersion,exits);
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (exits) {
					installApk(new File(mTarget));
				}else {
					downloadApk(from);
				}
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining stores true under the APK path key, which the optional branch of
				// checkVersionCode uses to stop asking for this version.
				SharedPreferenceUtils.saveBoolean(mTarget, true);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	

	/**
	 * 下载新版本的apk
	 */
	protected void downloadApk(final int from) {
		// The download goes to external storage, so it runs only when storage is mounted and
		// otherwise shows a toast.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			HttpUtils http = new HttpUtils();
			http.download(mVersion.url, // 下载地址
					mTarget, // 保存位置
					new RequestCallBack<File>() {
						
						@Override
						public void onStart() {
							super.onStart();
							// The progress dialog is created in onStart, which sets
							// mDownloadDialog before onSuccess or onFailure dismiss it.
							showDownloadDialog(from);
						}
						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							super.onLoading(total, current, isUploading);
							// Progress goes out as an ordered "DOWNLOAD" broadcast with long
							// extras "max" and "progress", one per progress callback.
							Intent intent = new Intent();
							intent.setAction("DOWNLOAD");
							intent.putExtra("max", total);
							intent.putExtra("progress", current);
							context.sendOrderedBroadcast(intent, null);
						}
						
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							mDownloadDialog.dismiss();
							mApk = responseInfo.result;
							installApk(mApk);
						}
						
						@Override
						public void onFailure(HttpException e, String error) {
							e.printStackTrace();
							mDownloadDialog.dismiss();
						}
					});
		}else {
			MToast.show("SD卡不可用");
		}
	}
	/**
	 * 安装更新的apk
	 */
	protected void installApk(File file) {
		
		
		// The installer is launched only when a file exists at mTarget and the archive has this
		// app's package name and signatures; otherwise the file passed in is deleted and the
		// update dialog is shown again, which then offers a fresh download because the file is
		// gone.
		if(checkPackageExits() && isSignedLikeThisApp(file)) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// Started for result so onActivityResult can record a cancel and recheck a forced
			// update.
			startActivityForResult(intent, REQUEST_CODE_INSTALL);
		}else {
			if (file != null && file.exists()) {
				file.delete();
			}
			showUpdateDialog();
			MToast.show("文件丢失，请重新下载");
		}

	}

	/**
	 * Reads the signatures from the APK archive and from the installed package, and returns true
	 * only if the package names match and the two signature sets are equal. Comparing HashSets
	 * makes order irrelevant; a missing file, an unreadable archive or an empty signature list
	 * returns false.
	 */
	private boolean isSignedLikeThisApp(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || !TextUtils.equals(archive.packageName, installed.packageName)) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Keeps the dialog in mDownloadDialog so the download callbacks can dismiss it.
	 */
	private void showDownloadDialog(int from) {
		DownloadDialog.Builder builder = new DownloadDialog.Builder(getActivity(),from);
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
	}

	/**
	 * Shows the server's coupon dialog. On confirm, click "2" opens the coupon url in H5Activity;
	 * click "3" claims the coupon and opens DiscountActivity when "is_login" is true, or opens
	 * LoginActivity otherwise. Any other click value only dismisses. The dialog is sized from the
	 * coupon's width and height and is shown only when width is not empty.
	 */
	private void showCoupon(final LocationBean.Coupon counpon) {
		CustomerCouponDialog.Builder builder = new CustomerCouponDialog.Builder(getActivity());
		
		builder.setCouponListener(new CustomerCouponDialog.Builder.ObtainCoupon() {

			@Override
			public void setPic(View pic) {
				// The dialog hands over its image view, and Glide loads the coupon image into it.
				Glide.with(context).load(counpon.image).into((ImageView) pic);
			}
		});
		builder.setPositiveButton(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (TextUtils.equals(counpon.click,"2")) {
					Intent intent = new Intent(getActivity(), H5Activity.class);
					intent.putExtra("URL", counpon.url);
					intent.putExtra("TITLE", counpon.title);
					getActivity().startActivity(intent);
				}else if (TextUtils.equals(counpon.click,"3")) {
					if (SharedPreferenceUtils.getBoolean("is_login", false)) {
						getCoupon();
						Intent intent = new Intent(getActivity(), DiscountActivity.class);
						startActivity(intent);
					}else {
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						startActivity(intent);
					}
				}
				
				dialog.dismiss();
			}
		});
		if(!TextUtils.isEmpty(counpon.width)){
			builder.create(Tools.toInt(counpon.width), Tools.toInt(counpon.height)).show();
		}
	}
	
	/**
	 * Posts the stored OAuth token pair with couponId to claim the coupon; a status of "1" only
	 * logs the server message, and failures are only logged.
	 */
	private void getCoupon() {
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		map.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
		map.put("coupon_id", couponId);
		
		VolleySingleton.post("https://www.app.example/api_v1/Index/getCoupon", map, new VolleySingleton.CallBack() {

			@Override
			public void runOnUiThread(String result) {
				
				ResultBean resultBean = JsonUtils.parseJsonToBean(result, ResultBean.class);
				if (TextUtils.equals("1", resultBean.status)) {
					LogUtils.e("msg",resultBean.data.msg);
				}
			}
		}, new VolleySingleton.CallBack() {
			
			@Override
			public void runOnUiThread(String result) {
				LogUtils.e("UnicornFragment:",result);
			}
		}, "coupon");
	}

	/**
	 * Refreshes the page data: it calls obtainLocation when no uuid is saved, fetches the home
	 * list only while mExpandableList is null, and fetches ads only when none are cached and no
	 * ads request is running.
	 */
	public void updatePage() {
		
		if (TextUtils.isEmpty(SharedPreferenceUtils.getString("uuid", ""))) {
			obtainLocation();
		}
		
		if (mExpandableList == null) {
	
			VolleySingleton.post("http://www.app.example/api_v1/Public/index", new HashMap<String, String>(), new VolleySingleton.CallBack() {

				@Override
				public void runOnUiThread(String result) {
					// The raw response is cached so initData can build the list on the next start
					// without waiting for the network.
					SharedPreferenceUtils.saveString("home_expandable_list", result);
					mExpandableList = JsonUtils.parseJsonToBean(result, HomeExpandableList.class);
					netStatus.loadSucess();
					unicornListAdapter.notifyDataSetChanged();
				}
			}, new VolleySingleton.CallBack() {

				@Override
				public void runOnUiThread(String result) {
					// On failure the NetworkStatus view shows its failure state, and its refresh
					// listener calls updatePage again.
					netStatus.loadFail();
				}
			}, "unicornupdate");
		}
		if (TextUtils.isEmpty(h5data)&&h5go) {
			h5go = false;
			h5Data();
		}
		
	}

	/**
	 * Requests the ad data with an empty body, caches the raw response under "h5_activity", and
	 * then tries to add the carousel and banner from it.
	 */
	private void h5Data() {
		HashMap<String, String> map = new HashMap<String, String>();
		
		VolleySingleton.post("http://www.app.example//api_v1/Public/ads", map, new VolleySingleton.CallBack() {
			
			@Override
			public void runOnUiThread(String result) {
				SharedPreferenceUtils.saveString("h5_activity", result);
				addH5HeadAndFoot();
				h5go = true;
			}
		}, new VolleySingleton.CallBack() {
			
			@Override
			public void runOnUiThread(String result) {
				h5go = true;
			}
		}, "h5");
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void initData() {
		// Order matters here: mTVCurrentCity must be found before setCurrentCity writes to it, and
		// mElv before addH5HeadAndFoot adds views to it.
		netStatus = (NetworkStatus)view.findViewById(R.id.network_status);
		netStatus.setRefreshListener(new NetworkStatus.RefreshListener() {
			
			@Override
			public void againRefresh() {
				if (NetworkUtils.isNetworkAvailable()) {
					netStatus.loading();
				}
				updatePage();
			}
		});
		screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		mPitch = (RelativeLayout)view.findViewById(R.id.rl_activitymain_pitch);
		mPitch.setOnClickListener(this);
		view.findViewById(R.id.rl_fragment_unicorn_phone).setOnClickListener(this);
		mTVCurrentCity = (TextView)view.findViewById(R.id.bt_fragment_unicorn_pitch);
		// Stores a default city id only when none has been saved yet, so later choices are not
		// overwritten.
		if (TextUtils.isEmpty(SharedPreferenceUtils.getString("user_chioce_city_id", ""))) {
			SharedPreferenceUtils.saveString("user_chioce_city_id", "110100");
		}
		
		// When a cached list exists it is used directly; otherwise the loading state is shown and
		// the list is requested.
		mJson = SharedPreferenceUtils.getString("home_expandable_list", "");
		if(!TextUtils.isEmpty(mJson)){
			mExpandableList = JsonUtils.parseJsonToBean(mJson, HomeExpandableList.class);
		}else {
			netStatus.loading();
			updatePage();
		}
		setCurrentCity();
		mElv = (AnimatedExpandableListView) view.findViewById(R.id.elv_fragment_unicorn_elist);
		
		addH5HeadAndFoot();
		// A transparent filler footer whose minimum height is changed so an expanded group can
		// scroll to the top of the list; the logo shows only when this filler is taller than 50
		// px.
		footerView = new View(context);
		footerView.setBackgroundColor(Color.parseColor("#00000000"));
		footerView.setMinimumHeight(0);
		mElv.addFillFooterView(footerView);
		logoView = view.findViewById(R.id.iv_home_bottom_logo);
		
		unicornListAdapter = new HomeAdapter();
		mElv.setAdapter(unicornListAdapter);
		unicornListAdapter.setExpandListener(new AnimatedExpandableListView.ExpandedListener() {
			
			@Override
			public void hasExpand() {
				// After expansion the filler takes up whatever container height the expanded group
				// and the rows below it leave free; for example, a container of 1600 and an
				// estimate of 1200 give 400, which shows the logo. A negative result is clamped to
				// 0.
				int height =  ((HomeActivity)getActivity()).getContainerHeight() - unicornListAdapter.getFromPositionVisibleHeight(mExpandPosition);
				if (height < 0) {
					height = 0;
				}
				footerView.setMinimumHeight(height);
				if (footerView.getMinimumHeight() > 50) {
					logoView.setVisibility(View.VISIBLE);
				}else {
					logoView.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void hasCollapse(int groupPosition) {
				// A collapse does not resize the filler here; the logo only follows the filler's
				// current height.
				if (footerView.getMinimumHeight() > 50) {
					logoView.setVisibility(View.VISIBLE);
				}else {
					logoView.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		mElv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, final View v, final int groupPosition, long id) {
				// Before expanding, the filler is set to the screen height so there is room to
				// scroll. The flat position to scroll to is the sum of the children of expanded
				// groups above, plus groupPosition, plus one; for example, group 2 with group 0
				// expanded showing 3 children gives 3 + 2 + 1 = 6, scrolled to over 260 ms.
				if (!mElv.isGroupExpanded(groupPosition)) {
					//动画
					footerView.setMinimumHeight(screenHeight);
					mExpandPosition  = groupPosition;
					//动画展开
					mElv.expandGroupWithAnimation(groupPosition);
					//计算需要跳转到的位置
					int count = 0;
					for (int i = 0; i < groupPosition; i++) {
						boolean isExpanded = mElv.isGroupExpanded(i);
						if (isExpanded) {
							count += unicornListAdapter.getChildrenCount(i);
						}
					}
					int position = count + groupPosition + 1;
					//自动滚动到指定位置,并添加滚动动画
					mElv.smoothScrollToPositionFromTop(position, 0, 260);
				}else {
					mExpandPosition  = -1;
					mElv.collapseGroupWithAnimation(groupPosition);
					resetFooterHeight();
				}
				// Returning true consumes the click, so the list's default expand and collapse do
				// not run on top of the animated ones.
				return true;
			}
			
		});
		mElv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				if (!Tools.notClick()) {
					Intent intent = new Intent(context, HomeDetailsActivity.class);
					// Extras come from the tapped child's oi_id and item and the group's ot_id;
					// the details screen opens only when Tools.notClick() returns false.
					HomeExpandableList.ParentItem parentItem = mExpandableList.data.get(groupPosition);
					intent.putExtra(HOME_ITEM_ID, parentItem.item.get(childPosition).oi_id);
					intent.putExtra(HOME_ITEM_ITEM, parentItem.item.get(childPosition).item);
					intent.putExtra(TYPE, parentItem.ot_id);
					startActivity(intent);
				}
				return true;
			}
		});
	}
	
	@SuppressLint("NewApi")
	private void addH5HeadAndFoot() {
		h5data = SharedPreferenceUtils.getString("h5_activity", "");
		LogUtils.e("h5data ",h5data+"");
		if (h5data != null) {
			final H5ActivityBean h5ActivityBean = JsonUtils.parseJsonToBean(h5data, H5ActivityBean.class);
			
			if (h5ActivityBean!=null&&TextUtils.equals(h5ActivityBean.status, "1")) {
				H5ActivityBean.ActivityData activitydata = h5ActivityBean.data;
				if (activitydata != null) {
					final H5ActivityBean.ActivityBean bean = activitydata.bottom;
					if (bean != null &&!hasFooter) {
						hasFooter = true;
						h5FootView = View.inflate(getActivity(), R.layout.viewpagerpic, null);
						ImageView imageView = (ImageView) h5FootView.findViewById(R.id.iv_viewpager_pic);
						// PhotoUtils.scaleView gets the screen width and the banner's server width
						// and height; Tools.toInt converts the string dimensions.
						PhotoUtils.scaleView(imageView, DimensUtils.getScreenWidth(), Tools.toInt(bean.width), Tools.toInt(bean.height));
						ImageLoader.getInstance().displayImage(bean.image, imageView,ImageLoaderOptions.default_options);
						h5FootView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), H5Activity.class);
								intent.putExtra("URL", bean.url);
								intent.putExtra("TITLE", bean.title);
								intent.putExtra("ID", bean.id);
								if (bean.share!=null) {
									Bundle bundle = new Bundle();
									bundle.putSerializable("bean_share", bean.share);
									intent.putExtra("share", bundle);
								}
								
								getActivity().startActivity(intent);
							}
						});
						
						mElv.addH5FooterView(h5FootView);
					}
					if (activitydata.lunbo != null && activitydata.lunbo.size() > 0 && !hasHeader) {
						hasHeader = true;
						RelativeLayout h5head = (RelativeLayout) View.inflate(getActivity(), R.layout.home_h5_view, null);
						h5View = (ViewPager) h5head.findViewById(R.id.h5_viewpager);
						final LinearLayout dotContainer = (LinearLayout) h5head.findViewById(R.id.ll_container);
						// The whole pager is sized from the first carousel item's width and
						// height.
						PhotoUtils.scaleView(h5View, DimensUtils.getScreenWidth(), Tools.toInt(activitydata.lunbo.get(0).width), Tools.toInt(activitydata.lunbo.get(0).height));
					
						h5List.clear();
						h5List.addAll(activitydata.lunbo);
						h5View.setAdapter(new H5PagerAdapter(h5List));
						setViewPagerScrollSpeed(h5View,250);
						// Dots, the page listener and autoplay are set up only for two or more
						// items; a single item stays static.
						if (h5List.size() > 1) {
							//设置初始点
							for (int i = 0; i < h5List.size(); i++) {
								ImageView imageView = new ImageView(getActivity());
								if (i == 0) {
									imageView.setImageResource(R.drawable.detials_project_top_circle1);
								}else {
									imageView.setImageResource(R.drawable.detials_project_top_circle2);
									imageView.setPadding(6, 0, 0, 0);
								}
								dotContainer.addView(imageView);
							}
							// The autoplay message is scheduled again whenever the pager goes idle
							// and is removed while the user drags or the pager settles, so a
							// manual swipe and the timer do not both move the page.
							h5View.setOnPageChangeListener(new  ViewPager.OnPageChangeListener(){

								@Override
								public void onPageScrollStateChanged(int state) {
									if (handler != null) {
										if (state == ViewPager.SCROLL_STATE_IDLE) {
											handler.sendEmptyMessageDelayed(555, 2995);
										}else {
											handler.removeMessages(555, null);
										}
									}
								}

								@Override
								public void onPageScrolled(int arg0, float arg1, int arg2) {
								}

								@Override
								public void onPageSelected(int position) {
									// Pages are mapped to dots by taking the page index modulo the
									// list size; for example, with 3 items page 6001 lights dot 1.
									setDotState(position % h5List.size(),dotContainer);
								}
							});
							// Starting on a multiple of the list size makes position % size equal
							// 0, so the first page matches the first dot that was highlighted; for
							// example, 3 items start at page 6000.
							h5View.setCurrentItem(h5List.size() * 2000, false);
							handler.sendEmptyMessageDelayed(555, 2995);
						}
						
						mElv.addH5HeaderView(h5head);
					}
				}
			}
		}
	}
	/**
	 * Each 555 message moves the carousel one page forward and posts the next one 2995 ms later,
	 * which keeps a self-sustaining loop running until onDestroy or the page listener removes it.
	 */
	private Handler handler = new Handler(){
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			h5View.setCurrentItem(h5View.getCurrentItem() + 1);
			handler.sendEmptyMessageDelayed(555, 2995);
		};
		
		
	};
	/**
	 * Swaps the ViewPager's private mScroller for a ViewPagerScroller through reflection, so page
	 * changes take the given duration (250 ms here) with linear timing. If that fails, the stack
	 * trace is printed and the pager keeps its own scroller.
	 */
	private void setViewPagerScrollSpeed(ViewPager viewPager, int speed) {
		
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext(), new LinearInterpolator());
			field.set(viewPager, scroller);
			scroller.setDuration(speed);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Highlights only the dot at position and sets every other child of ll to the plain dot; it
	 * expects every child to be an ImageView.
	 */
	public void setDotState(int position, LinearLayout ll) {
		for (int i = 0; i < ll.getChildCount(); i++) {
			if (position == i) {
				((ImageView) ll.getChildAt(i)).setImageResource(R.drawable.detials_project_top_circle1);
			} else {
				((ImageView) ll.getChildAt(i)).setImageResource(R.drawable.detials_project_top_circle2);
			}
		}
	}

	
	private void resetFooterHeight(){
		// offset is how far the filler's bottom reaches past the container; only the visible part
		// is animated away. For example, a bottom at 1900, a container of 1600 and a height of 800
		// give 800 - 300 = 500, which is then animated to 0 over 260 ms.
		int offset = footerView.getBottom() - ((HomeActivity)getActivity()).getContainerHeight();
		int footerHeight = footerView.getMinimumHeight();
		int tempHeight = footerHeight - (offset>0?offset:0);
		footerView.setMinimumHeight(tempHeight);
		//添加collapse动画
		animation(tempHeight, 0, 260L, footerView);
	}

	/**
	 * Animates a view's minimum height from start to end with nineoldandroids' ValueAnimator,
	 * truncating each float frame to int.
	 */
	private void animation(float start,final float end,long duration,final View view){

		ValueAnimator animator = ValueAnimator.ofFloat(start,end);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				float f_value = (Float) animator.getAnimatedValue();
				view.setMinimumHeight((int) f_value);
				// The logo's visibility is updated only on the frame whose value equals end, using
				// the filler's height at that moment.
				if (f_value == end) {
					if (footerView.getMinimumHeight() > 50) {
						logoView.setVisibility(View.VISIBLE);
					}else {
						logoView.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		animator.setDuration(duration);
		animator.start();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// A city picked in CitySelectActivity replaces the label; a null result intent leaves it
		// unchanged.
		if(Constants.CITY_SELECT == requestCode) {
			if(data != null) {
				String choiceCity = data.getStringExtra("CHOICE_CITY");
				mTVCurrentCity.setText(choiceCity);
			}
		}
		// Cancelling the installer marks this APK as declined. A forced update (from == 1) runs
		// checkVersionCode again, which shows the dialog again while the installed code is still
		// below min_code.
		if (requestCode == REQUEST_CODE_INSTALL) {
			if(resultCode == Activity.RESULT_CANCELED) {
				SharedPreferenceUtils.saveBoolean(mTarget, true);
			} 
			if(from == 1) {
				checkVersionCode();
			}
		}
		
	}
	@SuppressLint("NewApi")
	@SuppressWarnings("unused")
	@Override
	public void onClick(View v) {
		// Both targets respond only when Tools.notClick() returns false; the city picker receives
		// the current label and returns its result through onActivityResult.
		if(!Tools.notClick()) {
			switch (v.getId()) {
			case R.id.rl_activitymain_pitch:
				Intent intent = new Intent(context,CitySelectActivity.class);
				intent.putExtra("currentCity", mTVCurrentCity.getText());
				startActivityForResult(intent, Constants.CITY_SELECT);
				break;
			case R.id.rl_fragment_unicorn_phone:
				showCustomerServiceDialog();
				break;
			}

		}
	}

	protected void showCustomerServiceDialog() {
		CustomerServiceDialog.Builder builder = new CustomerServiceDialog.Builder(getActivity());
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The number is the callcenter value saved from the location response; ACTION_DIAL
				// only fills in the dialer and does not place the call.
				String number = SharedPreferenceUtils.getString("phone_400", "");
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:"+number));
				startActivity(intent);
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}

	/**
	 * Posts the location request with the saved lat/lng, the OAuth token pair, the device id, the
	 * Wi-Fi MAC, the OS release, "os" set to "0", the saved uuid and the device model. On success
	 * it caches the raw JSON, updates uuid and phone_400, updates the city when "start" is already
	 * false, shows any coupon, then calls obtainLocationTOO; failures are ignored.
	 */
	private void obtainLocation() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("lat", SharedPreferenceUtils.getString("locaton_lat",""));
		map.put("lng", SharedPreferenceUtils.getString("locaton_lng",""));
		TelephonyManager TelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String szImei = TelephonyMgr.getDeviceId();
		// Null or empty ids become "", so the request map never holds null values.
		if (TextUtils.isEmpty(szImei)) {
			szImei = "";
		}
		WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		String systemId = wm.getConnectionInfo().getMacAddress();
		if(TextUtils.isEmpty(systemId)) {
			systemId="";
		}
		// 1.oauth_token	string	授权码
		map.put("oauth_token", SharedPreferenceUtils.getString("oauth_token",""));
		// 2.oauth_token_secret	string	授权码生成的秘钥
		map.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
		// 3.mac	string	设备mac
		map.put("mac", systemId);
		// 4.version	string	手机系统版本
		map.put("version", Build.VERSION.RELEASE);
		map.put("os", "0");
		// 6.imei	string	手机imei码
		map.put("imei", szImei);
		// 7.uuid	string	设备唯一ID
		map.put("uuid", SharedPreferenceUtils.getString("uuid", ""));
		// 8.type	string	手机型号
		map.put("type",  Build.MODEL);
		VolleySingleton.post("https://www.app.example/api_v1/Index/locations", map,
		new VolleySingleton.CallBack() {

			@Override
			public void runOnUiThread(String result) {
				LogUtils.e("unicorn fragment relocation ",result);
				// The raw result is cached before parsing, so an empty or bad response also
				// replaces the cached "location".
				SharedPreferenceUtils.saveString("location", result);
				if (!TextUtils.isEmpty(result)) {
					mBean = JsonUtils.parseJsonToBean(result, LocationBean.class);
					if (mBean!= null) {
						SharedPreferenceUtils.saveString("uuid", mBean.data.uuid);
						SharedPreferenceUtils.saveString("phone_400", mBean.data.callcenter);
						if (!SharedPreferenceUtils.getBoolean("start", true)) {
							if (mBean.data.default_city.area_id!=0) {
								SharedPreferenceUtils.saveString("user_chioce_city_id",String.valueOf(mBean.data.default_city.area_id));
							}
							String locationcity = mBean.data.location.area_name;
							if (!TextUtils.isEmpty(locationcity)) {
								// A non-empty server city replaces the label and is saved;
								// otherwise the label's current text is saved as the choice.
								mTVCurrentCity.setText(locationcity);
								SharedPreferenceUtils.saveString("user_choice_city",locationcity);
							}else {
								SharedPreferenceUtils.saveString("user_choice_city",mTVCurrentCity.getText().toString());
							}
							SharedPreferenceUtils.saveBoolean("start", false);
						}
						// The activity check keeps the coupon dialog from being built when the
						// response arrives after the fragment has detached.
						if (mBean.data.coupon!=null&&mBean.data.coupon.coupon_id!=null&&getActivity()!=null) {
							couponId = mBean.data.coupon.coupon_id;
							showCoupon(mBean.data.coupon);
						}
						obtainLocationTOO();
					}
				}
			}
		}, new VolleySingleton.CallBack() {

			@Override
			public void runOnUiThread(String result) {
			}
		}, "location");
	}
	/**
	 * Sends the same parameters as obtainLocation to the same endpoint, but on success it only
	 * overwrites the cached "location" JSON, which setCurrentCity reads next time; it has no UI
	 * effects, and failures are ignored.
	 */
	private void obtainLocationTOO() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("lat", SharedPreferenceUtils.getString("locaton_lat",""));
		map.put("lng", SharedPreferenceUtils.getString("locaton_lng",""));
		TelephonyManager TelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String szImei = TelephonyMgr.getDeviceId();
		if (TextUtils.isEmpty(szImei)) {
			szImei = "";
		}
		WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		String systemId = wm.getConnectionInfo().getMacAddress();
		if(TextUtils.isEmpty(systemId)) {
			systemId="";
		}
		// 1.oauth_token	string	授权码
		map.put("oauth_token", SharedPreferenceUtils.getString("oauth_token",""));
		// 2.oauth_token_secret	string	授权码生成的秘钥
		map.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
		// 3.mac	string	设备mac
		map.put("mac", systemId);
		// 4.version	string	手机系统版本
		map.put("version", Build.VERSION.RELEASE);
		map.put("os", "0");
		// 6.imei	string	手机imei码
		map.put("imei", szImei);
		// 7.uuid	string	设备唯一ID
		map.put("uuid", SharedPreferenceUtils.getString("uuid", ""));
		// 8.type	string	手机型号
		map.put("type",  Build.MODEL);
		VolleySingleton.post("https://www.app.example/api_v1/Index/locations", map,
		new VolleySingleton.CallBack() {

			@Override
			public void runOnUiThread(String result) {
				SharedPreferenceUtils.saveString("location", result);
			}
		}, new VolleySingleton.CallBack() {

			@Override
			public void runOnUiThread(String result) {
			}
		}, "location");
	}
	/**
	 * Feeds the animated list: each group is an entry of mExpandableList.data shown as an image,
	 * and its children are that entry's item list shown as trimmed text. childHeight is measured
	 * from the first child view this adapter inflates and is then used by
	 * getFromPositionVisibleHeight.
	 */
	private class HomeAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
		
		private int childHeight;

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if(convertView == null) {
				convertView = View.inflate(context, R.layout.home_subitem, null);
				final View view = convertView;
				final ViewTreeObserver observer = view.getViewTreeObserver();
				// The listener removes itself after the first layout pass and records that view's
				// measured height as the height of every child.
				observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			        @Override
			        public void onGlobalLayout() {
			        	if (view.getViewTreeObserver().isAlive()) {
			        		view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
			            childHeight = view.getMeasuredHeight();
			        }
			    });

			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv_home_item);
			tv.setText(mExpandableList.data.get(groupPosition).item.get(childPosition).item.trim());
			return convertView;
		}

		@Override
		public int getRealChildrenCount(int groupPosition) {
			// Reports 0 children when the data list or the group's item list is null.
			return mExpandableList.data != null && mExpandableList.data.get(groupPosition).item!=null ? mExpandableList.data.get(groupPosition).item.size() : 0;
		}
		
		@Override
		public View getGroup(int groupPosition) {
			// Returns the list's on-screen child view at that index, not a data object.
			return mElv.getChildAt(groupPosition);
		}
		
		@Override
		public int getGroupCount() {
			// Reports no groups until a list has been parsed, so the list stays empty while
			// loading.
			return mExpandableList ==null?0:mExpandableList.data.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@SuppressLint("NewApi")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = View.inflate(context, R.layout.item_expandablelist_home, null);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_home_expandable_item);
			android.widget.LinearLayout.LayoutParams iv_params = (LinearLayout.LayoutParams) iv.getLayoutParams();
			// The group image height is a fixed base of 369 multiplied by
			// DimensUtils.getHeightRate(), so it scales with the screen height.
			int tempHeight = (int) (369.0 * DimensUtils.getHeightRate());
			iv_params.height = tempHeight;
			iv.setLayoutParams(iv_params);
			
			ImageLoader.getInstance().displayImage(mExpandableList.data.get(groupPosition).image, iv,ImageLoaderOptions.default_options);
			
			return convertView;
		}


		/**
		 * Estimates the height from the expanded group to the end of the list: its children times
		 * childHeight, plus a row height taken from mElv.getChildAt(1) times (groupCount -
		 * groupPosition), plus (groupCount - 1) dividers, plus the banner's measured height. For
		 * example, 4 children of 80, rows of 200, 5 groups, position 2 and dividers of 2 give 320
		 * + 600 + 8 = 928 before the banner.
		 */
		public int getFromPositionVisibleHeight(int groupPosition){
			int totalHeight = 0;
			int len = getRealChildrenCount(groupPosition);
			//获得子项的高度
			if(childHeight == 0) {
				// Until a child has been measured, the y80 dimension resource is used as the child
				// height.
				childHeight = getResources().getDimensionPixelSize(R.dimen.y80);
			}
			totalHeight += childHeight * len;
			
			//获得总的组的数目
			int groupCount = getGroupCount();
			
			if(groupPosition == 0) {
				//总的组的数目高度
				totalHeight += mElv.getChildAt(1).getHeight()*groupCount;
			}else {
				//总的组的数目高度-之前组的高度(组的高度不会发生改变)
				totalHeight += mElv.getChildAt(1).getHeight()*(groupCount - groupPosition);
			}
			
			//divider
			totalHeight += (groupCount-1)*mElv.getDividerHeight();
			//h5
			if (h5FootView != null) {
				totalHeight = totalHeight + h5FootView.getMeasuredHeight();
			}
			
			return totalHeight;
		}

		@Override
		public boolean hasStableIds() {
			// Group and child ids are their positions, so they stay stable while the data is
			// unchanged.
			return true;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}
	}

	
}
