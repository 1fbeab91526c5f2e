/*
 * Shows one product's booking screen: the product, the studio that offers it, a barber and a
 * chosen appointment time, all first filled from the JSON passed in the launching Intent. Picking
 * a studio or barber opens another activity, and onActivityResult copies the returned choice into
 * the shared fields s_id, c_id, nickname, level, studioAddress and mStudioName. Picking a time
 * fetches a calendar for the current barber and opens SelectAppointTimeDialog, which can also swap
 * in a substitute barber. commit checks that a barber (c_id) and a time exist and that the user is
 * logged in. It then posts the booking and hands the response and the current selection on to
 * ConfirmProjectActivity2.
 */
package com.fenronix.unicorn.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.ProductAppoint;
import com.fenronix.unicorn.bean.RecommendMan;
import com.fenronix.unicorn.dialog.CustomerServiceDialog;
import com.fenronix.unicorn.dialog.SelectAppointTimeDialog;
import com.fenronix.unicorn.global.ImageLoaderOptions;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.ImageLevel;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.LogUtils;
import com.fenronix.unicorn.utils.NetworkUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;
import com.fenronix.unicorn.volley.VolleySingleton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity is the single click listener for its rows and buttons, and onClick dispatches on
 * the view id.
 */
public class ProductAppointActivity extends SwipeBackActivity implements View.OnClickListener {
    private ImageButton mBack;
    private RelativeLayout mSelect_studio;
    private ImageView mStudio_icon;
    private TextView mStudio_name;
    private LinearLayout mService;
    private TextView mAddress;
    private RelativeLayout mSelect_man;
    private ImageView mMan_icon;
    private TextView mMan_name;
    private TextView mPraise;
    private ImageView mLevel;
    private TextView mPrice;
    private RelativeLayout mSelect_time;
    private TextView mSelected_time;
    private RelativeLayout mNext;
    /**
     * Raw JSON from the "json" extra; mAppointBean is parsed from it once in initData and only
     * read after that.
     */
    private String mJson;
    private ProductAppoint mAppointBean;
    private String mStudioName;
    /**
     * The chosen time as the dialog returns it, with the date part in the first five characters
     * and the hour after them; it is empty or null until a time is picked.
     */
    private String mAppoint_time;
    private ImageView mCheckAppoint;
    /**
     * Horizontal padding and edge length, in pixels, for each service icon; both are read from
     * dimension resources in initData.
     */
    private int padding;
    private int imageSize;
    /**
     * The "" default is overwritten in initData by the extra, which may be null; every later use
     * tests it with TextUtils.isEmpty, so null and empty behave alike.
     */
    private String ot_id = "";
    private TextView mProductName;
    private ImageView mProductPic;
    private TextView mTvProductLabel;
    /**
     * mDate 0 and mHour -1 mark "no time chosen". Both are handed to the time dialog as its
     * starting selection and reset to these values whenever the barber changes.
     */
    private int mDate = 0;
    private int mHour = -1;
    private String s_id, c_id, nickname, level, studioAddress;
    /**
     * Refreshed from preferences on each commit, not cached from startup.
     */
    private boolean isLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData writes into and attaches listeners
        // to the views that initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_appoint);
        initView();
        initData();
    }

    /**
     * Only looks up views. The back button's listener is attached later in initData, but the phone
     * row and check icon get theirs here.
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
        // Starts gray and turns green once a time is chosen; onActivityResult sets it gray again
        // when the barber changes.
        mCheckAppoint.setImageResource(R.drawable.appoint_check_gray);
        mCheckAppoint.setOnClickListener(this);
        mNext = (RelativeLayout) findViewById(R.id.rl_activity_appointment_next);
    }

    /**
     * The "json" extra must parse to a bean whose data, data.studio and data.barber are non-null,
     * because every line below dereferences them without a check. The studio's s_id and the
     * barber's c_id become the initial selection.
     */
    private void initData() {
        padding = getResources().getDimensionPixelSize(R.dimen.x6);
        imageSize = getResources().getDimensionPixelSize(R.dimen.x48);
        Intent intent = getIntent();
        ot_id = intent.getStringExtra("ot_id");
        mJson = intent.getStringExtra("json");
        mAppointBean = JsonUtils.parseJsonToBean(mJson, ProductAppoint.class);
        mBack.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(mAppointBean.data.cover, mProductPic, ImageLoaderOptions.default_options);
        mProductName.setText(mAppointBean.data.name);
        mTvProductLabel.setText(mAppointBean.data.label);
        mSelect_studio.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(mAppointBean.data.studio.cover, mStudio_icon, ImageLoaderOptions.default_options);
        mStudioName = mAppointBean.data.studio.name;
        mStudio_name.setText(mStudioName);

        // Clears whatever the layout holds before adding one ImageView per service URL. Each icon
        // is fetched through Volley's ImageLoader at imageSize by imageSize, with 0 as both the
        // default and error image resource.
        mService.removeAllViews();
        for (int i = 0; i < mAppointBean.data.studio.service.size(); i++) {
            ImageView imageView = new ImageView(this);
            com.android.volley.toolbox.ImageLoader.ImageListener imageListener = com.android.volley.toolbox.ImageLoader.getImageListener(imageView, 0, 0);
            VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader().get(mAppointBean.data.studio.service.get(i), imageListener, imageSize, imageSize);
            imageView.setPadding(padding, 0, padding, 0);
            mService.addView(imageView);
        }

        // District and address are joined with no separator; the same string is forwarded as
        // "studio_address" on commit.
        studioAddress = mAppointBean.data.studio.district + mAppointBean.data.studio.address;
        mAddress.setText(studioAddress);
        s_id = mAppointBean.data.studio.s_id;
        mSelect_man.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(mAppointBean.data.barber.photo, mMan_icon, ImageLoaderOptions.default_options);
        nickname = mAppointBean.data.barber.nickname;
        mMan_name.setText(nickname);
        mPraise.setText("好评" + mAppointBean.data.barber.praise + "个");
        level = mAppointBean.data.barber.level;
        ImageLevel.setImageLevel(mLevel, level);
        // tonsure_price must be non-null because trim is called on it.
        mPrice.setText(mAppointBean.data.barber.tonsure_price.trim());
        c_id = mAppointBean.data.barber.c_id;
        mSelect_time.setOnClickListener(this);
        mNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // When Tools.notClick returns true the click is dropped entirely, whichever view was
        // tapped.
        if (Tools.notClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ib_activity_appointment_back:
                this.finish();
                break;
            case R.id.rl_activity_appointment_step_studio:
                selectStudio();
                break;
            // The barber picker opens only when NetworkUtils reports a network; otherwise the tap
            // does nothing.
            case R.id.rl_activity_appointment_step_man:
                if (NetworkUtils.isNetworkAvailable()) {
                    selectMan();
                }
                break;
            case R.id.checkbox_appointtime:
            case R.id.rl_activity_appointment_appoint_time:
                // Both time entry points are made unclickable until the calendar request fails,
                // the dialog's button is pressed or the dialog is dismissed. This keeps repeated
                // taps from sending several calendar requests or stacking dialogs.
                mCheckAppoint.setClickable(false);
                mSelect_time.setClickable(false);
                getAppointCalendar(c_id);
                break;
            case R.id.rl_activity_appointment_next:
                commit();
                break;
            case R.id.rl_fragment_unicorn_phone:
                showCustomerServiceDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the current studio, product and barber ids. Request code 101 is the one
     * onActivityResult treats as a barber choice.
     */
    private void selectMan() {
        Intent intent = new Intent(this, SelectManActivity.class);
        intent.putExtra("s_id", s_id);
        intent.putExtra("g_id", mAppointBean.data.g_id);
        intent.putExtra("item_id", mAppointBean.data.item_id);
        intent.putExtra("c_id", c_id);
        startActivityForResult(intent, 101);
    }

    /**
     * json is the raw calendar response, handed to the dialog unparsed. mDate and mHour let the
     * dialog reopen on the previous choice; the final argument 1 is passed through as it stands.
     */
    private void showSelectAppointTimeDialog(String json) {
        SelectAppointTimeDialog.Builder builder = new SelectAppointTimeDialog.Builder(this, json, mDate, mHour, 1);
        builder.setItemClickListener(new SelectAppointTimeDialog.Builder.ExchangeOthersListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            // Takes a time from the dialog and asks the server for a substitute barber at that
            // time in the current studio. time must be at least five characters. For example,
            // "03-1514:00" is shown and sent as "03-15 14:00".
            @Override
            public void exchangeOthers(String time, int date, int hour) {
                mAppoint_time = time;
                mDate = date;
                mHour = hour;
                mSelected_time.setText("已选择" + time.substring(0, 5) + " " + time.substring(5) + "，恭候您到来");
                // Removes the schedule icon that onActivityResult places on the left of this text
                // when it resets the time.
                mSelected_time.setCompoundDrawables(null, null, null, null);
                mCheckAppoint.setImageResource(R.drawable.appoint_check_green);
                Map<String, String> params = new HashMap<String, String>();
                params.put("item_id", mAppointBean.data.item_id);
                params.put("time", time.substring(0, 5) + " " + time.substring(5));
                params.put("city", SharedPreferenceUtils.getString("user_chioce_city_id", ""));
                params.put("lng", SharedPreferenceUtils.getString("locaton_lng", ""));
                params.put("lat", SharedPreferenceUtils.getString("locaton_lat", ""));
                params.put("g_id", mAppointBean.data.g_id);
                params.put("s_id", s_id);
                LogUtils.e("change person", "item_id : " + mAppointBean.data.item_id + " time : " + time.substring(0, 5) + " " + time.substring(5) + " g_id " + mAppointBean.data.g_id + " s_id " + s_id);
                // On success the barber is replaced only when status is "1" and data is present,
                // and c_id follows the new barber so later calendar and commit calls use it.
                // Errors are ignored and the earlier barber stays.
                VolleyRequest.stringRequestPost(ProductAppointActivity.this, "http://www.booking-service.example/api_v1/Bespeak/substitute", "", params, new VolleyInterface(ProductAppointActivity.this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        LogUtils.e("response", result);
                        ProductAppoint changeMan = JsonUtils.parseJsonToBean(result, ProductAppoint.class);
                        if (TextUtils.equals(changeMan.status, "1") && changeMan.data != null) {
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
                    public void onMyError(com.android.volley.VolleyError error) {
                    }
                });
            }
        });
        builder.setConfirmButton(new SelectAppointTimeDialog.Builder.ConfirmListener() {

            // Records the chosen time like exchangeOthers does, but sends no request and keeps the
            // current barber. The compound drawable is left as it is.
            @Override
            public void refreshActivity(String msg, int date, int hour) {
                mAppoint_time = msg;
                mDate = date;
                mHour = hour;
                mSelected_time.setText("已选择" + msg.substring(0, 5) + " " + msg.substring(5) + "，恭候您到来");
                LogUtils.e("time ", "come on");
                mCheckAppoint.setImageResource(R.drawable.appoint_check_green);
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Re-enables the time entry points. onDismiss below does the same, so re-enabling
                // also happens when the dialog is closed some other way, such as with the back
                // key.
                mCheckAppoint.setClickable(true);
                mSelect_time.setClickable(true);
                dialog.dismiss();
            }
        });

        SelectAppointTimeDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                mCheckAppoint.setClickable(true);
                mSelect_time.setClickable(true);
            }
        });
        dialog.show();
    }

    /**
     * The parameter shadows the c_id field but holds the same value when called from onClick. With
     * no barber chosen it shows a prompt and re-enables the time entry points at once. Otherwise
     * it posts the barber and product ids: success opens the dialog, and failure only re-enables
     * the entry points.
     */
    private void getAppointCalendar(String c_id) {
        if (TextUtils.isEmpty(c_id)) {
            MToast.show("请选择手艺人");
            mCheckAppoint.setClickable(true);
            mSelect_time.setClickable(true);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("c_id", c_id);
            params.put("g_id", mAppointBean.data.g_id);

            VolleySingleton.getVolleySingleton(this).StringPost("http://www.booking-service.example/api_v1/Bespeak/calendar_android", "", params,
                    new VolleySingleton.CallBack() {

                        @Override
                        public void runOnUiThread(String result) {
                            showSelectAppointTimeDialog(result);
                        }
                    },
                    new VolleySingleton.CallBack() {

                        @Override
                        public void runOnUiThread(String result) {
                            mCheckAppoint.setClickable(true);
                            mSelect_time.setClickable(true);
                        }
                    });
        }
    }

    /**
     * City and location come from preferences under the keys as stored there, with "" when unset.
     * The server's reply is passed raw to SelectStudioActivity, and request code 100 marks the
     * result as a studio choice. On error nothing opens.
     */
    private void selectStudio() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("city", SharedPreferenceUtils.getString("user_chioce_city_id", ""));
        params.put("lng", SharedPreferenceUtils.getString("locaton_lng", ""));
        params.put("lat", SharedPreferenceUtils.getString("locaton_lat", ""));
        params.put("item_id", mAppointBean.data.item_id);
        params.put("g_id", mAppointBean.data.g_id);

        VolleyRequest.stringRequestPost(getApplicationContext(), "http://www.booking-service.example/api_v1/Bespeak/recommendStudio", "", params, new VolleyInterface(this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {

            @Override
            public void onMySuccess(String result) {
                Intent intent = new Intent(ProductAppointActivity.this, SelectStudioActivity.class);
                intent.putExtra("recommendStudio", result);
                intent.putExtra("item_id", mAppointBean.data.item_id);
                intent.putExtra("s_id", s_id);
                startActivityForResult(intent, 100);
            }

            @Override
            public void onMyError(com.android.volley.VolleyError error) {
            }
        });

    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are only applied for RESULT_OK. data must then be non-null, and s_id and c_id
        // must be non-null because equals is called on them.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // Nothing changes when the same studio comes back. A different studio resets
                    // the chosen time only if the returned c_id differs from the current barber.
                    if (!s_id.equals(data.getStringExtra("s_id"))) {
                        if (!c_id.equals(data.getStringExtra("c_id"))) {

                            mDate = 0;
                            mHour = -1;
                            mAppoint_time = "";
                            mSelected_time.setText("选择预约时间");
                            Drawable drawable2 = this.getResources().getDrawable(R.drawable.appoint_time_btn_icon_schedule);
                            // The schedule icon is sized at 29 units scaled by the application's
                            // width and height rates, because compound drawables set this way need
                            // explicit bounds.
                            drawable2.setBounds(0, 0, (int) (29 * UnicornApplication.WIDTH_RATE), (int) (29 * UnicornApplication.HEIGHT_RATE));
                            mSelected_time.setCompoundDrawables(drawable2, null, null, null);
                            mCheckAppoint.setImageResource(R.drawable.appoint_check_gray);
                        }
                        com.android.volley.toolbox.ImageLoader.ImageListener studioImageListener = com.android.volley.toolbox.ImageLoader.getImageListener(mStudio_icon, 0, 0);
                        VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader().get(data.getStringExtra("cover"), studioImageListener);
                        // Assigns mStudioName and displays it in one step; commit forwards this
                        // name as "studio_name".
                        mStudio_name.setText(mStudioName = data.getStringExtra("name"));
                        // s_id must be updated before setMan below, which reads it to request
                        // barbers for the new studio.
                        s_id = data.getStringExtra("s_id");

                        mService.removeAllViews();
                        // The "services" extra must be present, because size is called on it. It
                        // is read again on each pass rather than held in a local variable.
                        for (int i = 0; i < data.getStringArrayListExtra("services").size(); i++) {
                            ImageView imageView = new ImageView(this);
                            com.android.volley.toolbox.ImageLoader.ImageListener imageListener = com.android.volley.toolbox.ImageLoader.getImageListener(imageView, 0, 0);
                            VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader().get(data.getStringArrayListExtra("services").get(i), imageListener, imageSize, imageSize);
                            imageView.setPadding(padding, 0, padding, 0);
                            mService.addView(imageView);
                        }
                        setMan();
                        studioAddress = data.getStringExtra("district") + data.getStringExtra("address");
                        mAddress.setText(studioAddress);
                    }
                    break;
                case 101:
                    // A new barber drops the chosen time, because times come from that barber's
                    // calendar. The comparison must run before c_id is overwritten at the end of
                    // this case.
                    if (!c_id.equals(data.getStringExtra("c_id"))) {
                        mDate = 0;
                        mHour = -1;
                        mAppoint_time = "";
                        mSelected_time.setText("选择预约时间");
                        Drawable drawable2 = this.getResources().getDrawable(R.drawable.appoint_time_btn_icon_schedule);
                        drawable2.setBounds(0, 0, (int) (29 * UnicornApplication.WIDTH_RATE), (int) (29 * UnicornApplication.HEIGHT_RATE));
                        mSelected_time.setCompoundDrawables(drawable2, null, null, null);
                        mCheckAppoint.setImageResource(R.drawable.appoint_check_gray);
                    }
                    ImageLoader.getInstance().displayImage(data.getStringExtra("photo"), mMan_icon, ImageLoaderOptions.default_options);
                    nickname = data.getStringExtra("nickname");
                    mMan_name.setText(nickname);
                    mPraise.setText("好评" + data.getStringExtra("praise") + "个");
                    level = data.getStringExtra("level");
                    ImageLevel.setImageLevel(mLevel, level);
                    // The "price" extra must be non-null because trim is called on it.
                    mPrice.setText(data.getStringExtra("price").trim());
                    c_id = data.getStringExtra("c_id");
                    break;
            }

        }
    }

    /**
     * Asks for the barbers recommended for "tomorrow" at the studio now in s_id. The city falls
     * back to a fixed id when the preference is unset. The last argument is passed as given.
     */
    private void setMan() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("s_id", s_id);
        map.put("item_id", mAppointBean.data.item_id);
        map.put("day", "tomorrow");
        map.put("g_id", mAppointBean.data.g_id);
        map.put("city", SharedPreferenceUtils.getString("user_chioce_city_id", "110100"));
        VolleySingleton.post("http://www.booking-service.example/api_v1/Bespeak/recommendBarber", map, new VolleySingleton.CallBack() {

            @Override
            public void runOnUiThread(String result) {
                RecommendMan man = JsonUtils.parseJsonToBean(result, RecommendMan.class);
                // Takes the first barber in the list. If status is not "1" or the list is empty,
                // the previous barber and c_id remain shown even though the studio has changed.
                if (TextUtils.equals("1", man.status) && man.data != null && man.data.size() > 0) {
                    RecommendMan.DataBean dataBean2 = man.data.get(0);
                    ImageLoader.getInstance().displayImage(dataBean2.photo, mMan_icon, ImageLoaderOptions.default_options);
                    nickname = dataBean2.nickname;
                    mMan_name.setText(nickname);
                    mPraise.setText("好评" + dataBean2.praise + "个");
                    level = dataBean2.level;
                    ImageLevel.setImageLevel(mLevel, level);
                    mPrice.setText(dataBean2.tonsure_price.trim());
                    c_id = dataBean2.c_id;
                }
            }
        }, new VolleySingleton.CallBack() {

            @Override
            public void runOnUiThread(String result) {
                // On failure the barber display is cleared and c_id set to "", so
                // getAppointCalendar and commit then prompt the user to choose a barber. Level "0"
                // is passed to ImageLevel for the empty rating.
                ImageLoader.getInstance().displayImage("", mMan_icon, ImageLoaderOptions.default_options);
                nickname = "";
                mMan_name.setText(nickname);
                mPraise.setText("");
                level = "0";
                ImageLevel.setImageLevel(mLevel, level);
                mPrice.setText("");
                c_id = "";
            }
        }, "productappoint");
    }

    protected void showCustomerServiceDialog() {
        CustomerServiceDialog.Builder builder = new CustomerServiceDialog.Builder(this);
        builder.setPositiveButton(
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL only opens the dialer with the number filled in and does not
                        // place the call. An unset preference gives "tel:" with no number.
                        String number = SharedPreferenceUtils.getString("phone_400", "");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + number));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        builder.create().show();
    }

    /**
     * Checks run in a fixed order: barber first, then time, then login. A logged-out user is sent
     * to LoginActivity and nothing is posted, so "next" must be tapped again after logging in.
     */
    private void commit() {
        if (TextUtils.isEmpty(c_id)) {
            MToast.show("请选择手艺人");
        } else if (TextUtils.isEmpty(mAppoint_time)) {
            MToast.show("请选择预约时间");
        } else {
            isLogin = SharedPreferenceUtils.getBoolean("is_login", false);
            if (!isLogin) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {

                Map<String, String> params = new HashMap<String, String>();
                params.put("city", SharedPreferenceUtils.getString("user_chioce_city_id", ""));
                params.put("c_id", c_id);
                // ot_id is sent only when present. oh_id and project are always sent empty.
                if (!TextUtils.isEmpty(ot_id)) {
                    params.put("ot_id", ot_id);
                }
                params.put("g_id", mAppointBean.data.g_id);
                params.put("oh_id", "");
                params.put("project", "");
                // mAppoint_time is read as month at 0-2, day at 3-5 and the time from 5 on, after
                // a year prefix (the current year, or the next one if that month has passed);
                // e.g. "03-1514:00" is sent as "2027-03-15 14:00" in December 2026. The string
                // must be at least five characters or substring throws.
                params.put("appoint_time", Tools.appointTime(mAppoint_time));
                // The OAuth token pair stored at login is read from preferences and sent as "" if
                // missing.
                params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
                params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));

                // On success the raw server reply goes on as "json" together with the current
                // selection, so the next screen works from the state as it stood at commit. On
                // error nothing happens and the user stays here.
                VolleyRequest.stringRequestPost(getApplicationContext(), "https://www.booking-service.example/api_v1/Bespeak/serverount", "", params, new VolleyInterface(getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {

                    @Override
                    public void onMySuccess(String result) {
                        Intent intent = new Intent(ProductAppointActivity.this, ConfirmProjectActivity2.class);
                        intent.putExtra("json", result);
                        intent.putExtra("c_id", c_id);
                        intent.putExtra("g_id", mAppointBean.data.g_id);
                        intent.putExtra("studio_name", mStudioName);
                        intent.putExtra("s_id", s_id);
                        intent.putExtra("man_level", level);
                        // The unformatted time from the dialog is forwarded here, not the value
                        // built by Tools.appointTime for the request.
                        intent.putExtra("appoint_time", mAppoint_time);
                        intent.putExtra("studio_address", studioAddress);
                        intent.putExtra("g_id", mAppointBean.data.g_id);
                        intent.putExtra("project_name", mAppointBean.data.name);
                        if (!TextUtils.isEmpty(ot_id)) {
                            intent.putExtra("ot_id", ot_id);
                        }
                        startActivity(intent);
                    }

                    @Override
                    public void onMyError(com.android.volley.VolleyError error) {
                    }
                });
            }

        }
    }
}
