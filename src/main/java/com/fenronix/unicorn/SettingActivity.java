/*
 * Builds the settings screen, which offers about us, join us, description, cache cleaning, update
 * checking and logout. Every row is resized from design values times the application's width,
 * height and font rates. Cache size is summed recursively over the internal and external cache
 * directories and formatted with a unit. The update path runs checkVersionCode, then
 * showUpdateDialog, then downloadApk or installApk, with the install result coming back through
 * onActivityResult. The fields mVersion, mTarget and from are shared along this path, and
 * checkVersionCode must set them before any later step reads them.
 */
package com.fenronix.unicorn;

import static com.fenronix.unicorn.global.UnicornApplication.FONT_SIZE_RATE;
import static com.fenronix.unicorn.global.UnicornApplication.HEIGHT_RATE;
import static com.fenronix.unicorn.global.UnicornApplication.WIDTH_RATE;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.fenronix.unicorn.activity.AboutUsActivity;
import com.fenronix.unicorn.activity.JoinUsActivity;
import com.fenronix.unicorn.bean.LocationBean;
import com.fenronix.unicorn.dialog.DownloadDialog;
import com.fenronix.unicorn.dialog.UpdateDialog;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.DataCleanManager;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.NetworkUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;

/**
 * 设置 包含 关于我们  加入我们  去完善  清除缓存  检查更新  退出登陆
 */
public class SettingActivity extends SwipeBackActivity implements View.OnClickListener {

	private ImageView mIv_back;
	private RelativeLayout mRl_aboutus;
	private TextView mTv_version;
	private RelativeLayout mRl_joinus;
	private RelativeLayout mRl_description;
	private RelativeLayout mRl_wipecache;
	private TextView mTv_cachesize;
	private Button mBt_logout;
	private RelativeLayout mRl_update;
	private TextView mTv_new_version;
	/**
	 * Parsed form of the "location" JSON string kept in shared preferences; it is refilled on each
	 * version check.
	 */
	private LocationBean mBean;
	/**
	 * Request code for the package installer intent, matched again in onActivityResult.
	 */
	private static final int REQUEST_CODE_INSTALL = 101;
	/**
	 * Created in the download's onStart callback; onSuccess and onFailure dismiss it, so they rely
	 * on onStart having run first.
	 */
	private DownloadDialog mDownloadDialog;
	private File mApk;
	/**
	 * Absolute path where the APK for mVersion.now is downloaded, and where an already downloaded
	 * copy is looked for. It stays null until checkVersionCode parses a bean.
	 */
	private String mTarget;
	/**
	 * Update mode handed to both dialogs: 1 when the installed version is below min_code, 0 when
	 * it is only below code.
	 */
	private int from;
	private LocationBean.Version mVersion;
	/**
	 * Installed versionName read in initData; it stays null if the package lookup fails.
	 */
	private String mVersionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		initData();
	}

	/**
	 * Each size is a design value times WIDTH_RATE, HEIGHT_RATE or FONT_SIZE_RATE, cast to int, so
	 * it truncates. With a HEIGHT_RATE of 1.5, for example, a row height of 88 becomes 132 px. The
	 * casts to LinearLayout.LayoutParams or RelativeLayout.LayoutParams must match each view's
	 * parent in activity_setting, or they throw ClassCastException.
	 */
	private void initView() {

		RelativeLayout rl_title=(RelativeLayout) findViewById(R.id.rl_activity_setting_title);
		LinearLayout.LayoutParams rl_title_params=(LinearLayout.LayoutParams) rl_title.getLayoutParams();
		rl_title_params.height=(int) (88*HEIGHT_RATE);
		rl_title.setLayoutParams(rl_title_params);
		
		mIv_back = (ImageView) findViewById(R.id.iv_activity_setting_back);
		RelativeLayout.LayoutParams ib_back_params=(LayoutParams) mIv_back.getLayoutParams();
		ib_back_params.width=(int) (98*WIDTH_RATE);
		mIv_back.setLayoutParams(ib_back_params);
		mIv_back.setPadding((int)(28*WIDTH_RATE), (int)(22*HEIGHT_RATE), 0, (int)(22*HEIGHT_RATE));
		
		TextView tv_title=(TextView) findViewById(R.id.tv_activity_setting_title);
		// The size is set in raw pixels, so the already scaled value is not scaled again by screen
		// density.
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34*FONT_SIZE_RATE);
		
		mRl_aboutus = (RelativeLayout) findViewById(R.id.rl_activity_setting_aboutus);
		LinearLayout.LayoutParams rl_aboutus_params=(LinearLayout.LayoutParams) mRl_aboutus.getLayoutParams();
		rl_aboutus_params.height=(int) (88*HEIGHT_RATE);
		mRl_aboutus.setLayoutParams(rl_aboutus_params);
		
		ImageView iv_aboutus=(ImageView) findViewById(R.id.iv_activity_setting_aboutus);
		RelativeLayout.LayoutParams iv_aboutus_params=(LayoutParams) iv_aboutus.getLayoutParams();
		iv_aboutus_params.width=(int) (36*WIDTH_RATE);
		iv_aboutus_params.height=(int) (38*HEIGHT_RATE);
		iv_aboutus_params.setMargins((int)(28*WIDTH_RATE), 0, 0, 0);
		iv_aboutus.setLayoutParams(iv_aboutus_params);
		
		TextView tv_aboutus=(TextView) findViewById(R.id.tv_activity_setting_aboutus);
		RelativeLayout.LayoutParams tv_aboutus_params=(LayoutParams) tv_aboutus.getLayoutParams();
		tv_aboutus_params.setMargins((int)(88*WIDTH_RATE), 0, 0, 0);
		tv_aboutus.setLayoutParams(tv_aboutus_params);
		tv_aboutus.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28*FONT_SIZE_RATE);
		
		mTv_version = (TextView) findViewById(R.id.tv_activity_setting_version);
		RelativeLayout.LayoutParams tv_version_params=(LayoutParams) mTv_version.getLayoutParams();
		tv_version_params.setMargins((int)(24*WIDTH_RATE), 0, 0, 0);
		mTv_version.setLayoutParams(tv_version_params);
		mTv_version.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24*FONT_SIZE_RATE);
		
		ImageView iv_aboutus_more=(ImageView) findViewById(R.id.iv_activity_setting_aboutus_more);
		RelativeLayout.LayoutParams iv_aboutus_more_params=(LayoutParams) iv_aboutus_more.getLayoutParams();
		iv_aboutus_more_params.width=(int) (12*WIDTH_RATE);
		iv_aboutus_more_params.height=(int) (22*HEIGHT_RATE);
		iv_aboutus_more_params.setMargins(0, 0, (int)(28*WIDTH_RATE), 0);
		iv_aboutus_more.setLayoutParams(iv_aboutus_more_params);
		
		
		mRl_joinus = (RelativeLayout) findViewById(R.id.rl_activity_setting_joinus);
		LinearLayout.LayoutParams rl_joinus_params=(LinearLayout.LayoutParams) mRl_joinus.getLayoutParams();
		rl_joinus_params.height=(int) (88*HEIGHT_RATE);
		mRl_joinus.setLayoutParams(rl_joinus_params);

		ImageView iv_joinus=(ImageView) findViewById(R.id.iv_activity_setting_joinus);
		RelativeLayout.LayoutParams iv_joinus_params=(LayoutParams) iv_joinus.getLayoutParams();
		iv_joinus_params.width=(int) (32*WIDTH_RATE);
		iv_joinus_params.height=(int) (38*HEIGHT_RATE);
		iv_joinus_params.setMargins((int)(28*WIDTH_RATE), 0, 0, 0);
		iv_joinus.setLayoutParams(iv_joinus_params);
		
		TextView tv_joinus=(TextView) findViewById(R.id.tv_activity_setting_joinus);
		RelativeLayout.LayoutParams tv_joinus_params=(LayoutParams) tv_joinus.getLayoutParams();
		tv_joinus_params.setMargins((int)(88*WIDTH_RATE), 0, 0, 0);
		tv_joinus.setLayoutParams(tv_joinus_params);
		tv_joinus.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28*FONT_SIZE_RATE);
		
		ImageView iv_joinus_more=(ImageView) findViewById(R.id.iv_activity_setting_joinus_more);
		RelativeLayout.LayoutParams iv_joinus_more_params=(LayoutParams) iv_joinus_more.getLayoutParams();
		iv_joinus_more_params.width=(int) (12*WIDTH_RATE);
		iv_joinus_more_params.height=(int) (22*HEIGHT_RATE);
		iv_joinus_more_params.setMargins(0, 0, (int)(28*WIDTH_RATE), 0);
		iv_joinus_more.setLayoutParams(iv_joinus_more_params);
		
		mRl_description = (RelativeLayout) findViewById(R.id.rl_activity_setting_description);
		LinearLayout.LayoutParams rl_description_params=(LinearLayout.LayoutParams) mRl_description.getLayoutParams();
		rl_description_params.height=(int) (88*HEIGHT_RATE);
		mRl_description.setLayoutParams(rl_description_params);
		
		ImageView iv_description=(ImageView) findViewById(R.id.iv_activity_setting_description);
		RelativeLayout.LayoutParams iv_description_params=(LayoutParams) iv_description.getLayoutParams();
		iv_description_params.width=(int) (30*WIDTH_RATE);
		iv_description_params.height=(int) (36*HEIGHT_RATE);
		iv_description_params.setMargins((int)(28*WIDTH_RATE), 0, 0, 0);
		iv_description.setLayoutParams(iv_description_params);
		
		TextView tv_description=(TextView) findViewById(R.id.tv_activity_setting_description);
		RelativeLayout.LayoutParams tv_description_params=(LayoutParams) tv_description.getLayoutParams();
		tv_description_params.setMargins((int)(88*WIDTH_RATE), 0, 0, 0);
		tv_description.setLayoutParams(tv_description_params);
		tv_description.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28*FONT_SIZE_RATE);
		
		ImageView iv_description_more=(ImageView) findViewById(R.id.iv_activity_setting_description_more);
		RelativeLayout.LayoutParams iv_description_more_params=(LayoutParams) iv_description_more.getLayoutParams();
		iv_description_more_params.width=(int) (12*WIDTH_RATE);
		iv_description_more_params.height=(int) (22*HEIGHT_RATE);
		iv_description_more_params.setMargins(0, 0, (int)(28*WIDTH_RATE), 0);
		iv_description_more.setLayoutParams(iv_description_more_params);
		
		mRl_wipecache = (RelativeLayout) findViewById(R.id.rl_activity_setting_wipecahce);
		LinearLayout.LayoutParams rl_wipecache_params=(LinearLayout.LayoutParams) mRl_wipecache.getLayoutParams();
		rl_wipecache_params.height=(int) (88*HEIGHT_RATE);
		mRl_wipecache.setLayoutParams(rl_wipecache_params);
		
		ImageView iv_wipecache=(ImageView) findViewById(R.id.iv_activity_setting_wipecache);
		RelativeLayout.LayoutParams iv_wipecache_params=(LayoutParams) iv_wipecache.getLayoutParams();
		iv_wipecache_params.width=(int) (33*WIDTH_RATE);
		iv_wipecache_params.height=(int) (34*HEIGHT_RATE);
		iv_wipecache_params.setMargins((int)(28*WIDTH_RATE), 0, 0, 0);
		iv_wipecache.setLayoutParams(iv_wipecache_params);
		
		TextView tv_wipecache=(TextView) findViewById(R.id.tv_activity_setting_wipecache);
		RelativeLayout.LayoutParams tv_wipecache_params=(LayoutParams) tv_wipecache.getLayoutParams();
		tv_wipecache_params.setMargins((int)(88*WIDTH_RATE), 0, 0, 0);
		tv_wipecache.setLayoutParams(tv_wipecache_params);
		tv_wipecache.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28*FONT_SIZE_RATE);
		
		mTv_cachesize = (TextView) findViewById(R.id.tv_activity_setting_cachesize);
		RelativeLayout.LayoutParams tv_cachesize_params=(LayoutParams) mTv_cachesize.getLayoutParams();
		tv_cachesize_params.setMargins((int)(24*WIDTH_RATE), 0, 0, 0);
		mTv_cachesize.setLayoutParams(tv_cachesize_params);
		mTv_cachesize.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24*FONT_SIZE_RATE);
		
		ImageView iv_wipecache_more=(ImageView) findViewById(R.id.iv_activity_setting_wipecache_more);
		RelativeLayout.LayoutParams iv_wipecache_more_params=(LayoutParams) iv_wipecache_more.getLayoutParams();
		iv_wipecache_more_params.width=(int) (12*WIDTH_RATE);
		iv_wipecache_more_params.height=(int) (22*HEIGHT_RATE);
		iv_wipecache_more_params.setMargins(0, 0, (int)(28*WIDTH_RATE), 0);
		iv_wipecache_more.setLayoutParams(iv_wipecache_more_params);
		
		mRl_update = (RelativeLayout) findViewById(R.id.rl_activity_setting_update);
		LinearLayout.LayoutParams rl_update_params=(LinearLayout.LayoutParams) mRl_update.getLayoutParams();
		rl_update_params.height=(int) (88*HEIGHT_RATE);
		mRl_update.setLayoutParams(rl_update_params);
		
		ImageView iv_update=(ImageView) findViewById(R.id.iv_activity_setting_update);
		RelativeLayout.LayoutParams iv_update_params=(LayoutParams) iv_update.getLayoutParams();
		iv_update_params.width=(int) (38*WIDTH_RATE);
		iv_update_params.height=(int) (38*HEIGHT_RATE);
		iv_update_params.setMargins((int)(28*WIDTH_RATE), 0, 0, 0);
		iv_update.setLayoutParams(iv_update_params);
		
		TextView tv_update=(TextView) findViewById(R.id.tv_activity_setting_update);
		RelativeLayout.LayoutParams tv_update_params=(LayoutParams) tv_update.getLayoutParams();
		tv_update_params.setMargins((int)(88*WIDTH_RATE), 0, 0, 0);
		tv_update.setLayoutParams(tv_update_params);
		tv_update.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28*FONT_SIZE_RATE);
		
		mTv_new_version = (TextView) findViewById(R.id.tv_activity_setting_new_version);
		RelativeLayout.LayoutParams tv_new_version_params=(LayoutParams) mTv_new_version.getLayoutParams();
		tv_new_version_params.setMargins((int)(24*WIDTH_RATE), 0, 0, 0);
		mTv_new_version.setLayoutParams(tv_new_version_params);
		mTv_new_version.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24*FONT_SIZE_RATE);
		
		ImageView iv_update_more=(ImageView) findViewById(R.id.iv_activity_setting_update_more);
		RelativeLayout.LayoutParams iv_update_more_params=(LayoutParams) iv_update_more.getLayoutParams();
		iv_update_more_params.width=(int) (12*WIDTH_RATE);
		iv_update_more_params.height=(int) (22*HEIGHT_RATE);
		iv_update_more_params.setMargins(0, 0, (int)(28*WIDTH_RATE), 0);
		iv_update_more.setLayoutParams(iv_update_more_params);
		
		mBt_logout = (Button) findViewById(R.id.bt_activity_setting_logout);
		LinearLayout.LayoutParams bt_logout_params=(LinearLayout.LayoutParams) mBt_logout.getLayoutParams();
		bt_logout_params.height=(int) (90*HEIGHT_RATE);
		bt_logout_params.setMargins((int)(28*WIDTH_RATE), (int)(88*HEIGHT_RATE), (int)(28*WIDTH_RATE), 0);
		mBt_logout.setLayoutParams(bt_logout_params);
		mBt_logout.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38*FONT_SIZE_RATE);
	}

	/**
	 * Runs after initView, because every listener and text here targets the views that initView
	 * looked up.
	 */
	private void initData() {
		mIv_back.setOnClickListener(this);
		mRl_aboutus.setOnClickListener(this);
		// If the own package lookup fails, the version label keeps its layout text and
		// mVersionName stays null.
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			 mVersionName = packageInfo.versionName;
			mTv_version.setText("v" + mVersionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mRl_joinus.setOnClickListener(this);
		mRl_description.setOnClickListener(this);
		mRl_wipecache.setOnClickListener(this);
        
		//如果当前网络处于WIFI状态下开始删除缓存
		if (NetworkUtils.isWifi(this)) {
			// On Wi-Fi the cache is wiped before it is measured, so the size shown next reflects
			// what is left after cleaning.
			DataCleanManager.cleanApplicationData(getApplicationContext(),
					getCacheDir().toString(), getExternalCachePath());
		}
		// The size is computed synchronously on the UI thread by walking both cache directories.
		mTv_cachesize.setText(getTotalCacheSize());

		//判断是否登陆如果登陆那么显示退出登陆按钮
		//如果没有登陆那么退出登陆按钮不显示
		if (SharedPreferenceUtils.getBoolean("is_login", false)) {
			mBt_logout.setVisibility(View.VISIBLE);
			mBt_logout.setOnClickListener(SettingActivity.this);
		} else {
			mBt_logout.setVisibility(View.GONE);
		}
		
		//如果当前有新版本
		//检查更新
		//否则不显示检查更新
		if (UnicornApplication.HAS_NEW_VERSION) {
			mTv_new_version.setVisibility(View.VISIBLE);
			mRl_update.setOnClickListener(this);
		} else {
			mTv_new_version.setVisibility(View.GONE);
			mRl_update.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Every branch except back acts only when Tools.notClick() returns false. The three
		// navigation branches also need NetworkUtils.isNetworkAvailable() to be true, and with no
		// network the tap does nothing.
		switch (v.getId()) {
		//返回
		case R.id.iv_activity_setting_back:
			finish();
			break;
			//关于我们
		case R.id.rl_activity_setting_aboutus:
			if (!Tools.notClick()) {
				if (NetworkUtils.isNetworkAvailable()) {
					Intent intent=new Intent(getApplicationContext(), AboutUsActivity.class);
					startActivity(intent);
				}
			}
			break;
			//加入我们
		case R.id.rl_activity_setting_joinus:
			if (!Tools.notClick()) {
				if (NetworkUtils.isNetworkAvailable()) {
					Intent intent=new Intent(getApplicationContext(), JoinUsActivity.class);
					startActivity(intent);
				}
			}
			break;
			//去完善
		case R.id.rl_activity_setting_description:
			if (!Tools.notClick()) {
				if (NetworkUtils.isNetworkAvailable()) {
					startActivity(new Intent(this, ServiceStateActivity.class));
				}
			}
			break;
			//清理缓存
		case R.id.rl_activity_setting_wipecahce:
			if (!Tools.notClick()) {
				clearCache();
			}
			break;
			//检查跟新
		case R.id.rl_activity_setting_update:
			if (!Tools.notClick()) {
				checkVersionCode();
			}
			break;
			//退出登陆
			//清楚更改状态
			//回上一界面
		case R.id.bt_activity_setting_logout:
			if (!Tools.notClick()) {
				logout();
			}
			break;
		}
	}

	/**
	 *清除缓存
	 */
	private void clearCache() {
		// Wipes the same two directories as initData, then writes "0KB" directly instead of
		// measuring again.
		DataCleanManager.cleanApplicationData(getApplicationContext(),
				getCacheDir().toString(), getExternalCachePath());
		MToast.show("清除成功");
		mTv_cachesize.setText("0KB");
	}

	/**
	 *外部缓存目录不可用时使用内部缓存目录
	 */
	private String getExternalCachePath() {
		// getExternalCacheDir can return null, for example when external storage is missing, and
		// the internal cache path is used in that case.
		File dir = getExternalCacheDir();
		return dir != null ? dir.toString() : getCacheDir().toString();
	}

	/**
	 *检查版本号
	 */
	private void checkVersionCode() {
		// An empty default is passed to the parser, and a null bean skips the whole check, leaving
		// from, mVersion and mTarget as they were.
		String result = SharedPreferenceUtils.getString("location", "");
		mBean = JsonUtils.parseJsonToBean(result, LocationBean.class);
		if (mBean != null) {
			mVersion = mBean.data.version;
			// The file name carries mVersion.now, so each target version has its own file and a
			// stale APK for an older version is never matched.
			mTarget = Environment.getExternalStorageDirectory().toString()
					+ "/unicorn/apk/" + "Unicorn" + mVersion.now + ".apk";
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo;
			try {
				packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
				int versionCode = packageInfo.versionCode;
				// Example: with an installed versionCode of 5, min_code 6 and code 8, this branch
				// sets from to 1 (forced). With versionCode 6 the next branch sets from to 0. With
				// 8 or more, no dialog is shown and HAS_NEW_VERSION is left unchanged.
				if (versionCode < Tools.toInt(mBean.data.version.min_code)) {
					UnicornApplication.HAS_NEW_VERSION = true;
					// 强制更新
					from = 1;
					if (from == 1) {
						showUpdateDialog();
					}
				} else if (versionCode >= Tools.toInt(mBean.data.version.min_code)
						&& versionCode < Tools.toInt(mBean.data.version.code)) {
					UnicornApplication.HAS_NEW_VERSION = true;
					// 非强制更新;
					from = 0;
					if (from == 0) {
						showUpdateDialog();
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *弹出更新对话框
	 */
	private void showUpdateDialog() {
		// File existence is checked once, when the dialog is built. The positive button uses that
		// captured value even if the file appears or is removed while the dialog is open.
		final boolean exits = checkPackageExits();
		UpdateDialog.Builder builder = new UpdateDialog.Builder(this, from, mVersion, exits);
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (exits) {
					installApk(new File(mTarget));
				} else {
					downloadApk(from);
				}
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
	 *下载APK
	 */
	protected void downloadApk(final int from) {
		// The download writes to external storage, so it only starts when that storage is mounted;
		// otherwise a toast is shown and nothing happens.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			HttpUtils http = new HttpUtils();
			// The file is saved straight to mTarget, so a finished download is found by
			// checkPackageExits on the next dialog.
			http.download(mVersion.url, mTarget,
					new RequestCallBack<File>() {
						@Override
						public void onStart() {
							super.onStart();
							showDownloadDialog(from);
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
							// Progress goes out as an ordered broadcast with action "DOWNLOAD" and
							// long extras "max" and "progress". Nothing in this class receives it.
							Intent intent = new Intent();
							intent.setAction("DOWNLOAD");
							intent.putExtra("max", total);
							intent.putExtra("progress", current);
							sendOrderedBroadcast(intent, null);
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							mDownloadDialog.dismiss();
							// The callback's result file is installed, not a fresh File built from
							// mTarget, though both refer to the download target.
							mApk = responseInfo.result;
							installApk(mApk);
						}

						@Override
						public void onFailure(HttpException e, String error) {
							e.printStackTrace();
							mDownloadDialog.dismiss();
						}
					});
		} else {
			MToast.show("SD卡不可用");
		}
	}

	private void showDownloadDialog(int from) {
		DownloadDialog.Builder builder = new DownloadDialog.Builder(this, from);
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
	}

	/**
	 *安装APK
	 */
	protected void installApk(File file) {
		// Two conditions must hold. checkPackageExits tests mTarget, not the file argument, while
		// hasSameSignature tests the argument. The intent is only sent when both pass.
		if (checkPackageExits() && hasSameSignature(file)) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivityForResult(intent, REQUEST_CODE_INSTALL);
		} else {
			// A file that fails either check is deleted, so the next positive tap in the reshown
			// dialog downloads it again.
			if (file != null && file.exists()) {
				file.delete();
			}
			showUpdateDialog();
			MToast.show("文件丢失，请重新下载");
		}
	}

	/**
	 *检查安装包的包名与签名是否与当前应用一致
	 */
	private boolean hasSameSignature(File file) {
		// Returns false for a missing file, an archive the PackageManager cannot parse, an archive
		// without signatures, or one whose package name differs from this app's.
		if (file == null || !file.exists()) {
			return false;
		}
		PackageManager packageManager = getPackageManager();
		PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(
				file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = packageManager.getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] installed = installedInfo.signatures;
			// Arrays.equals compares element by element in order, so both signature arrays must
			// match in length, order and content. An installed array that is empty or null yields
			// false.
			return installed != null && installed.length > 0
					&& Arrays.equals(installed, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 *检查安装包文件是否存在
	 */
	private boolean checkPackageExits() {
		// Builds a File from mTarget, so this must run after checkVersionCode has set it.
		File file = new File(mTarget);
		return file.exists();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A resultCode of 1000 on request 100 shows the logout button again when the login flag is
		// now set, for example after a login started from this screen.
		if (resultCode == 1000) {
			switch (requestCode) {
			case 100:
				if (SharedPreferenceUtils.getBoolean("is_login", false)) {
					mBt_logout.setVisibility(View.VISIBLE);
					mBt_logout.setOnClickListener(SettingActivity.this);
				}
				break;
			}
		}
		// The cancel flag is stored under the APK path itself as the preference key. For a forced
		// update the version is checked again, so the dialog keeps coming back until the installed
		// version code reaches min_code.
		if (requestCode == REQUEST_CODE_INSTALL) {
			if (resultCode == RESULT_CANCELED) {// 取消安装
				SharedPreferenceUtils.saveBoolean(mTarget, true);
			}
			if (from == 1) {// 强制更新时再次检查版本
				checkVersionCode();
			}
		}
	}

	/**
	 *退出登陆
	 */
	private void logout() {
		// Clears the login flag and both OAuth token strings, then finishes with RESULT_OK and an
		// empty intent so the caller can refresh its own login state.
		SharedPreferenceUtils.saveBoolean("is_login", false);
		SharedPreferenceUtils.saveString("oauth_token", "");
		SharedPreferenceUtils.saveString("oauth_token_secret", "");
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 *获取总的缓存大小
	 */
	public String getTotalCacheSize() {
		// The internal cache is always counted, and the external cache only when storage is
		// mounted. A null external directory adds 0, because getFolderSize catches the resulting
		// exception.
		long cacheSize = 0;
		try {
			cacheSize = getFolderSize(getCacheDir());
			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				cacheSize += getFolderSize(getExternalCacheDir());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getFormatSize(cacheSize);
	}

	/**
	 *获取文件夹的总大小
	 */
	public long getFolderSize(File file) throws Exception {
		// Recurses into subdirectories and adds plain file lengths. listFiles returns null for a
		// non-directory or an unreadable one, which counts as 0. On an exception, the sum built so
		// far is returned.
		long size = 0;
		try {
			File[] fileList = file.listFiles();
			if (fileList != null) {
				for (int i = 0; i < fileList.length; i++) {
					if (fileList[i].isDirectory()) {
						size = size + getFolderSize(fileList[i]);
					} else {
						size = size + fileList[i].length();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 *改变大小的单位KB MB GB TB
	 */
	public String getFormatSize(double size) {
		// Divides by 1024 at each step and picks the first unit whose value is at least 1,
		// rounding half up to two decimals. Example: 1536 bytes is 1.5 KB and gives "1.50KB".
		// 3,145,728 bytes is 3 MB and gives "3.00MB". Anything under 1024 bytes returns "0K".
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return "0K";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// Going through Double.toString gives BigDecimal the short decimal form of the double,
			// so rounding starts from that value and not from the double's full binary expansion.
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "MB";
		}
		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "GB";
		}
		BigDecimal result4 = new BigDecimal(teraBytes);
		return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
				+ "TB";
	}
}
