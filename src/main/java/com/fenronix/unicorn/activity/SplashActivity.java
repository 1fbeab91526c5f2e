/*
 * Shows a splash screen for two seconds, during which it fetches the home list and ad data, reads
 * the device's location and posts it with device and session details, then opens the guide or home
 * screen. The animation listener drives the sequence: its start resets the stored coordinates and
 * begins the location request, and its end hands off to the next screen. Results are passed
 * between steps only through SharedPreferenceUtils keys, and locationManager is non-null only
 * while a single location update is pending.
 */
package com.fenronix.unicorn.activity;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.utils.LogUtils;
import com.fenronix.unicorn.utils.NetworkUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.volley.VolleySingleton;

import java.util.HashMap;

public class SplashActivity extends BaseActivity {
    private RelativeLayout mRoot;
    /**
     * On start, it makes sure a city id exists and clears the saved coordinates, so a lookup that
     * fails in this run posts empty strings rather than old values.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if (TextUtils.isEmpty(SharedPreferenceUtils.getString("user_chioce_city_id", ""))) {
                SharedPreferenceUtils.saveString("user_chioce_city_id", "110100");
            }
            SharedPreferenceUtils.saveString("locaton_lat", "");
            SharedPreferenceUtils.saveString("locaton_lng", "");

            requestLocation();
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            startNextPage();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    private LocationManager locationManager;

    /**
     * Offline, it posts at once with the empty coordinates. Online, it asks for one
     * network-provider fix; the null looper delivers the callback on this (main) thread's looper.
     */
    private void requestLocation() {
        if (!NetworkUtils.isNetworkAvailable()) {
            obtainLocation();
        } else {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            try {
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, mLocationListener, null);
            } catch (Exception e) {
                LogUtils.d("splashActivity :", "user forbidden location");
                if (TextUtils.isEmpty(SharedPreferenceUtils.getString("locaton_lat", ""))) {
                    obtainLocation();
                }
            }
        }
    }

    /**
     * Handles the single fix: saves lat and lng as strings, unregisters, then posts. Nulling
     * locationManager here stops onDestroy from unregistering a second time.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            SharedPreferenceUtils.saveString("locaton_lat", String.valueOf(lat));
            SharedPreferenceUtils.saveString("locaton_lng", String.valueOf(lng));
            if (locationManager != null && mLocationListener != null) {
                locationManager.removeUpdates(mLocationListener);
                locationManager = null;
            }
            obtainLocation();
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    /**
     * Every value is sent as a string. A missing IMEI becomes "", and "mac" is added only when the
     * Wi-Fi MAC is non-empty. The raw success body is stored under "location", and failures are
     * ignored.
     */
    private void obtainLocation() {
        HashMap<String, String> param = new HashMap<>();
        param.put("lat", SharedPreferenceUtils.getString("locaton_lat", ""));
        param.put("lng", SharedPreferenceUtils.getString("locaton_lng", ""));
        TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String imei = TelephonyMgr.getDeviceId();
        if (TextUtils.isEmpty(imei)) {
            imei = "";
        }
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
        if (!TextUtils.isEmpty(m_szWLANMAC)) {
            param.put("mac", m_szWLANMAC);
        }
        param.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        param.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        param.put("version", android.os.Build.VERSION.RELEASE);
        param.put("os", "0");
        param.put("imei", imei);
        param.put("uuid", SharedPreferenceUtils.getString("uuid", ""));
        param.put("type", android.os.Build.MODEL);
        VolleySingleton.post("https://www.app.example/api_v1/Index/locations", param, new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String result) {
                SharedPreferenceUtils.saveString("location", result);
                LogUtils.e("splash ", "splash request success");
            }
        }, new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String result) {

            }
        }, "location");
    }


    /**
     * Runs when the 2000 ms animation ends, whether or not the location post has returned.
     * is_first_enter defaults to true, so a fresh install opens GuideActivity. finish() keeps the
     * splash screen off the back stack.
     */
    private void startNextPage() {
        if (TextUtils.isEmpty(SharedPreferenceUtils.getString("locaton_lat", ""))) {
            SharedPreferenceUtils.saveString("locaton_lat", "");
            SharedPreferenceUtils.saveString("locaton_lng", "");
        }
        boolean isFirstEnter = SharedPreferenceUtils.getBoolean("is_first_enter", true);
        if (isFirstEnter) {
            startActivity(new Intent(SplashActivity.this, GuideActivity.class));
        } else {
            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
		// When AppManager reports more than one entry, the splash closes without a layout, so no
		// animation, location request or network call starts.
		if (AppManager.INSTANCE.getsize() > 1) {
            finish();
        } else {
            setContentView(R.layout.activity_splash);
            initView();

            // Offline, the stored ad response is blanked, so later screens find no data from an
            // earlier run. Online, the home list and ad requests start alongside the animation.
            if (!NetworkUtils.isNetworkAvailable()) {
                SharedPreferenceUtils.saveString("h5_activity", "");
            } else {
                VolleySingleton.getVolleySingleton(getApplicationContext()).volleyRequestString("http://www.app.example/api_v1/Public/index",
                        getApplicationContext(), "home_expandable_list");
                h5Data();
            }
        }


    }

    /**
     * Posts an empty parameter map and stores the raw response under "h5_activity". Failures leave
     * the previous value in place.
     */
    private void h5Data() {
        HashMap<String, String> params = new HashMap<String, String>();
        VolleySingleton.post("http://www.app.example//api_v1/Public/ads", params, new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String result) {
                SharedPreferenceUtils.saveString("h5_activity", result);
            }
        }, new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String result) {

            }
        }, "h5");
    }

    private void initView() {
        mRoot = (RelativeLayout) findViewById(R.id.rl_activity_splash_root);
        // Sets the "start" flag before the animation begins.
        SharedPreferenceUtils.saveBoolean("start",true);
        startAnimation();
    }

    private void startAnimation() {
        // An alpha change from 1.0 to 1.0 shows no visible fade. The animation works as a 2000 ms
        // timer whose listener triggers the location and navigation steps.
        AlphaAnimation aa = new AlphaAnimation(1.0f, 1.0f);
        aa.setInterpolator(new AccelerateInterpolator());
        aa.setDuration(2000);
        aa.setFillAfter(true);
        AnimationSet aSet = new AnimationSet(true);
        aSet.addAnimation(aa);
        mRoot.startAnimation(aa);
        aa.setAnimationListener(animationListener);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener if the activity is destroyed before the single update arrives.
        if (locationManager != null && mLocationListener != null) {
            locationManager.removeUpdates(mLocationListener);
            mLocationListener = null;
            locationManager = null;
        }
        super.onDestroy();

}}
