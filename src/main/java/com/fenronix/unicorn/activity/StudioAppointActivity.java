/*
 * Runs a studio booking screen. It loads one studio and a recommended stylist, lets the user
 * switch between three service tabs, pick another stylist, pick a time, and then submit. onCreate
 * binds the views and sends the first POST. That request's success fills the page through
 * initData, which calls SelectItem to load the stylist for the tab named in the Intent. The fields
 * c_id, s_id, ot_id, man_name, man_level and mAppoint_time are written by network callbacks and
 * onActivityResult, and are read by commit. A change of stylist clears the chosen time, since the
 * calendar is fetched per c_id.
 */
package com.fenronix.unicorn.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.StudioAppoint;
import com.fenronix.unicorn.dialog.CustomerServiceDialog;
import com.fenronix.unicorn.dialog.LoadingAnimDialog;
import com.fenronix.unicorn.dialog.SelectAppointTimeDialog;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.ImageLevel;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.RoundedImageView;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;
import com.fenronix.unicorn.volley.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

/**
 * 工作室点击预约
 */
public class StudioAppointActivity extends SwipeBackActivity implements View.OnClickListener {

    private ImageButton mBack;//返回键
    private TextView mPhone;//联系电话按钮
    private TextView mHaridressing;
    private TextView mMakeup;
    private TextView mNail;
    private ImageView mIv_hairdressing;
    private ImageView mIv_makeup;
    private ImageView mIv_nail;
    private RelativeLayout mSelect_studio;
    private RoundedImageView mStudio_icon;
    private TextView mStudio_name;
    private LinearLayout mService;
    private TextView mAddress;
    private RelativeLayout mSelect_man;
    private RoundedImageView mMan_icon;
    private TextView mMan_name;
    private TextView mPraise;
    private ImageView mLevel;
    private TextView mPrice;
    private RelativeLayout mSelect_time;
    private TextView mSelected_time;
    private RelativeLayout mNext;
    /**
     * Parsed response of the most recent studio or tab request. SelectItem replaces it, so commit
     * reads the studio name and address from whichever response arrived last.
     */
    private StudioAppoint mStudioAppoint;
    /**
     * Service type sent as ot_id and as type. onClick sets "1" for the hairdressing tab, "3" for
     * makeup and "2" for nail.
     */
    private String ot_id = "1";
    /**
     * Day and hour handed to the time dialog as its preselection. Both are reset to their start
     * values, 0 and -1, whenever the stylist changes.
     */
    private int mDate = 0;
    private int mHour = -1;
    /**
     * Tab that selector last styled as selected. It starts at "1", so selector skips restyling
     * when the first requested tab is also "1".
     */
    private String currentIndex = "1";
    private ImageView mAppoint_time_selected;
    /**
     * Stylist id, name and level, plus the studio id, taken from the latest response or picker
     * result. c_id gates both the time calendar and commit.
     */
    private String c_id, man_name, man_level, s_id;
    /**
     * Chosen time string from the time dialog. It stays null until a time is confirmed and becomes
     * empty when the stylist changes; commit will not proceed while it is empty.
     */
    private String mAppoint_time;
    /**
     * Loading dialog shown only for the first page request; both getData callbacks dismiss it.
     */
    private LoadingAnimDialog mDialog;


    /**
     * Views must be bound before getData runs, because its callback writes into them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studio_appoint);
        initView();
        getData();
    }

    /**
     * Looks up every view and scales both round icons to 148 times FONT_SIZE_RATE pixels; for
     * example, a rate of 1.5 gives 222 by 222. Only the three tabs and the tick image get
     * listeners here. The other listeners are attached in initData once data exists, so those taps
     * do nothing while the page loads.
     */
    private void initView() {
        mBack = (ImageButton) findViewById(R.id.ib_activity_studio_appoint_back);
        mPhone = (TextView) findViewById(R.id.tv_activity_studio_appoint_phone_service);
        mHaridressing = (TextView) findViewById(R.id.tv_activity_studio_appoint_hairdressing);
        mMakeup = (TextView) findViewById(R.id.tv_activity_studio_appoint_makeup);
        mNail = (TextView) findViewById(R.id.tv_activity_studio_appoint_nail);
        mIv_hairdressing = (ImageView) findViewById(R.id.iv_activity_studio_appoint_hairdressing);
        mIv_makeup = (ImageView) findViewById(R.id.iv_activity_studio_appoint_makeup);
        mIv_nail = (ImageView) findViewById(R.id.iv_activity_studio_appoint_nail);
        mSelect_studio = (RelativeLayout) findViewById(R.id.rl_activity_studio_appoint_step_studio);
        mStudio_icon = (RoundedImageView) findViewById(R.id.riv_activity_studio_appoint_studio_icon);
        RelativeLayout.LayoutParams studio_icon_params = (RelativeLayout.LayoutParams) mStudio_icon.getLayoutParams();
        studio_icon_params.width = (int) (148 * UnicornApplication.FONT_SIZE_RATE);
        studio_icon_params.height = (int) (148 * UnicornApplication.FONT_SIZE_RATE);
        mStudio_icon.setLayoutParams(studio_icon_params);
        mStudio_name = (TextView) findViewById(R.id.tv_activity_studio_appoint_studio_name);
        mService = (LinearLayout) findViewById(R.id.ll_activity_studio_appoint_studio_service);
        mAddress = (TextView) findViewById(R.id.tv_activity_studio_appoint_studio_address);
        mSelect_man = (RelativeLayout) findViewById(R.id.rl_activity_studio_appoint_step_man);
        mMan_icon = (RoundedImageView) findViewById(R.id.riv_activity_studio_appoint_man_icon);
        RelativeLayout.LayoutParams man_icon_params = (RelativeLayout.LayoutParams) mMan_icon.getLayoutParams();
        man_icon_params.width = (int) (148 * UnicornApplication.FONT_SIZE_RATE);
        man_icon_params.height = (int) (148 * UnicornApplication.FONT_SIZE_RATE);
        mMan_icon.setLayoutParams(man_icon_params);
        mMan_name = (TextView) findViewById(R.id.tv_activity_studio_appoint_man_name);
        mPraise = (TextView) findViewById(R.id.tv_activity_studio_appoint_man_praise);
        mLevel = (ImageView) findViewById(R.id.iv_activity_studio_appoint_man_level);
        mPrice = (TextView) findViewById(R.id.tv_activity_studio_appoint_man_price);
        mSelect_time = (RelativeLayout) findViewById(R.id.rl_activity_studio_appoint_appoint_time);
        mSelected_time = (TextView) findViewById(R.id.tv_activity_studio_appoint_appoint_time);
        mNext = (RelativeLayout) findViewById(R.id.rl_activity_studio_appoint_next);
        mAppoint_time_selected = (ImageView) findViewById(R.id.iv_activity_studio_appoint_appoint_time_selected);
        // Tapping the tick image opens the time picker, just as tapping the time row does.
        mAppoint_time_selected.setOnClickListener(this);
        findViewById(R.id.ll_studio_appoint_hairdressing).setOnClickListener(this);
        findViewById(R.id.ll_studio_appoint_makeup).setOnClickListener(this);
        findViewById(R.id.ll_studio_appoint_nail).setOnClickListener(this);
    }

    /**
     * Fetches the studio page for the s_id passed in the launching Intent, always with type "1",
     * plus the stored location. The request is tagged "STUDIO_APPOINT" so the loading dialog's
     * back key can cancel this request alone.
     */
    private void getData() {
        // The dialog is created before the request so that both callbacks can dismiss it.
        showLoadingAnimDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("s_id", getIntent().getStringExtra("s_id"));
        params.put("type", "1");
        params.put("lng", SharedPreferenceUtils.getString("locaton_lng", ""));
        params.put("lat", SharedPreferenceUtils.getString("locaton_lat", ""));
        VolleyRequest.stringRequestPost(this, "http://www.salonbooking.example/api_v1/Bespeak/studio108", "STUDIO_APPOINT"
                , params, new VolleyInterface(this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {

                    @Override
                    public void onMySuccess(String result) {
                        // The parsed bean becomes shared state that initData, commit and
                        // SelectItem read later.
                        mStudioAppoint = JsonUtils.parseJsonToBean(result, StudioAppoint.class);
                        initData();
                        mDialog.dismiss();
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // Nothing on the screen can work without the page data, so the activity
                        // closes when the request fails.
                        mDialog.dismiss();
                        finish();
                    }
                });
    }

    /**
     * Builds and shows the loading dialog. Pressing back while it is showing cancels the tagged
     * request and closes the activity. Returning false leaves the key event for the dialog's own
     * handling as well.
     */
    private void showLoadingAnimDialog(Activity activity) {
        LoadingAnimDialog.Builder builder = new LoadingAnimDialog.Builder(activity);
        mDialog = builder.create();
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Checking for a repeat count of zero reacts only to the first press, not to
                // auto-repeats while the key is held.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    VolleySingleton.getVolleySingleton(activity).getRequestQueue().cancelAll("STUDIO_APPOINT");
                    finish();
                }
                return false;
            }
        });
        mDialog.show();
    }

    /**
     * Fills the studio card and stylist card from mStudioAppoint and saves c_id, s_id, man_name
     * and man_level. It then asks SelectItem to load the tab named by the Intent's ot_id extra.
     * Listeners for back, phone, studio row, stylist row, time row and next are attached here, so
     * those actions become available only after the page has loaded.
     */
    private void initData() {
        mBack.setOnClickListener(this);
        mPhone.setOnClickListener(this);
        mSelect_studio.setOnClickListener(this);
        // Placeholder and error resources are 0, so the view keeps its current drawable until the
        // image arrives.
        ImageLoader.ImageListener studioImageListener = ImageLoader.getImageListener(mStudio_icon, 0, 0);
        VolleySingleton.getVolleySingleton(this.getApplicationContext())
                .getImageLoader().get(mStudioAppoint.data.cover, studioImageListener);
        mStudio_name.setText(mStudioAppoint.data.name);
        // Clearing first stops icons from an earlier fill from piling up.
        mService.removeAllViews();
        for (int i = 0; i < mStudioAppoint.data.service.size(); i++) {
            ImageView imageView = new ImageView(this);
            ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(imageView, 0, 0);
            // Each service icon is requested with a maximum size of 48 scaled by the width and
            // height ratios, and padded by 4 scaled units on its left and right.
            VolleySingleton.getVolleySingleton(this.getApplicationContext())
                    .getImageLoader()
                    .get(mStudioAppoint.data.service.get(i), imageListener,
                            (int) (48 * UnicornApplication.WIDTH_RATE),
                            (int) (48 * UnicornApplication.HEIGHT_RATE));
            imageView.setPadding((int) (4 * UnicornApplication.WIDTH_RATE), 0,
                    (int) (4 * UnicornApplication.WIDTH_RATE), 0);
            mService.addView(imageView);
        }
        // District and address are joined with no separator.
        mAddress.setText(mStudioAppoint.data.district + mStudioAppoint.data.address);
        mSelect_man.setOnClickListener(this);
        ImageLoader.ImageListener manImageListener = ImageLoader.getImageListener(mMan_icon, 0, 0);
        VolleySingleton.getVolleySingleton(this.getApplicationContext())
                .getImageLoader().get(mStudioAppoint.data.barber.photo, manImageListener);
        man_name = mStudioAppoint.data.barber.nickname;
        mMan_name.setText(man_name);
        mPraise.setText("好评" + mStudioAppoint.data.barber.praise + "个");
        man_level = mStudioAppoint.data.barber.level;
        ImageLevel.setImageLevel(mLevel, man_level);
        mPrice.setText(mStudioAppoint.data.barber.tonsure_price);
        c_id = mStudioAppoint.data.barber.c_id;
        s_id = mStudioAppoint.data.s_id;
        // The studio request always used type "1". This second request loads the stylist for the
        // tab the caller asked for and drives the tab styling through selector.
        SelectItem(getIntent().getStringExtra("ot_id"));
        mSelect_time.setOnClickListener(this);
        mNext.setOnClickListener(this);
    }

    /**
     * Routes every tap. The phone, stylist and next actions are skipped when Tools.notClick()
     * returns true. The tab cases store ot_id before loading, so selectMan and commit send the tab
     * that was tapped last.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_activity_studio_appoint_back:
                finish();
                break;
            case R.id.tv_activity_studio_appoint_phone_service:
                if (!Tools.notClick())
                    showCustomerServiceDialog();
                break;
            case R.id.ll_studio_appoint_hairdressing:
                ot_id = "1";
                SelectItem(ot_id);
                break;
            case R.id.ll_studio_appoint_makeup:
                ot_id = "3";
                SelectItem(ot_id);
                break;
            case R.id.ll_studio_appoint_nail:
                ot_id = "2";
                SelectItem(ot_id);
                break;
            case R.id.rl_activity_studio_appoint_step_man:
                if (!Tools.notClick())
                    selectMan();
                break;
            case R.id.rl_activity_studio_appoint_appoint_time:
            // Both time triggers are disabled before the calendar request, so a second tap cannot
            // start another request or open a second dialog. Each exit of getAppointCalendar and
            // of the dialog turns them back on.
            case R.id.iv_activity_studio_appoint_appoint_time_selected:
                mSelect_time.setClickable(false);
                mAppoint_time_selected.setClickable(false);
                getAppointCalendar(c_id);
                break;
            case R.id.rl_activity_studio_appoint_next:
                if (!Tools.notClick())
                    commit();
                break;
            default:
                break;
        }
    }

    /**
     * Checks in order for a stylist, then a time, then a login; the first failure shows a toast or
     * opens LoginActivity and nothing is sent. Otherwise it posts the booking with the stored city
     * and the OAuth token pair. On success it hands the raw response, the chosen stylist, the
     * studio and the time to ConfirmProjectActivity. A failed post has no visible effect.
     */
    private void commit() {
        if (TextUtils.isEmpty(c_id))
            MToast.show("请选择手艺人");
        else if (TextUtils.isEmpty(mAppoint_time))
            MToast.show("请选择预约时间");
        else if (!SharedPreferenceUtils.getBoolean("is_login", false))
            startActivity(new Intent(StudioAppointActivity.this, LoginActivity.class));
        else {
            Map<String, String> params = new HashMap<>();
            params.put("city", SharedPreferenceUtils.getString("user_chioce_city_id", ""));
            params.put("c_id", c_id);
            params.put("ot_id", ot_id);
            // The server receives the time as converted by Tools.appointTime, while the
            // confirmation screen gets the unconverted string.
            params.put("appoint_time", Tools.appointTime(mAppoint_time));
            params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
            params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
            VolleyRequest.stringRequestPost(this.getApplicationContext(), "https://www.salonbooking.example/api_v1/Bespeak/serverount", ""
                    , params, new VolleyInterface(this.getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {

                        @Override
                        public void onMySuccess(String result) {
                            Intent intent = new Intent(StudioAppointActivity.this, ConfirmProjectActivity.class);
                            intent.putExtra("json", result);
                            intent.putExtra("man_name", man_name);
                            intent.putExtra("c_id", c_id);
                            // Name and address come from the latest bean, which SelectItem may
                            // have replaced since the first load.
                            intent.putExtra("studio_name", mStudioAppoint.data.name);
                            intent.putExtra("s_id", s_id);
                            intent.putExtra("man_level", man_level);
                            intent.putExtra("appoint_time", mAppoint_time);
                            intent.putExtra("studio_address", mStudioAppoint.data.district + mStudioAppoint.data.address);
                            intent.putExtra("json", result);
                            intent.putExtra("ot_id", ot_id);
                            startActivity(intent);
                        }

                        @Override
                        public void onMyError(VolleyError error) {

                        }
                    });
        }
    }

    /**
     * Restyles the three tabs so the chosen one has black text and a visible marker while the
     * others are gray with hidden markers; "2" marks the nail tab and "3" the makeup tab. It does
     * nothing when index equals currentIndex. When it does restyle, it calls SelectItem(index)
     * again before recording currentIndex.
     */
    private void selector(String index) {
        if (!TextUtils.equals(currentIndex, index)) {
            if (index.equals("1")) {
                mHaridressing.setTextColor(getResources().getColor(R.color.black));
                mMakeup.setTextColor(getResources().getColor(R.color.gray));
                mNail.setTextColor(getResources().getColor(R.color.gray));
                mIv_hairdressing.setVisibility(View.VISIBLE);
                mIv_makeup.setVisibility(View.INVISIBLE);
                mIv_nail.setVisibility(View.INVISIBLE);
            } else if (index.equals("2")) {
                mHaridressing.setTextColor(getResources().getColor(R.color.gray));
                mMakeup.setTextColor(getResources().getColor(R.color.gray));
                mNail.setTextColor(getResources().getColor(R.color.black));
                mIv_hairdressing.setVisibility(View.INVISIBLE);
                mIv_makeup.setVisibility(View.INVISIBLE);
                mIv_nail.setVisibility(View.VISIBLE);
            } else if (index.equals("3")) {
                mHaridressing.setTextColor(getResources().getColor(R.color.gray));
                mMakeup.setTextColor(getResources().getColor(R.color.black));
                mNail.setTextColor(getResources().getColor(R.color.gray));
                mIv_hairdressing.setVisibility(View.INVISIBLE);
                mIv_makeup.setVisibility(View.VISIBLE);
                mIv_nail.setVisibility(View.INVISIBLE);
            }
            // Trace for a first tab of "3": SelectItem("3") succeeds and selector("3") sees
            // currentIndex "1". It restyles, sends SelectItem("3") a second time and sets
            // currentIndex to "3". The second response calls selector("3") again, which now
            // returns at once.
            SelectItem(index);
            currentIndex = index;
        }
    }

    /**
     * Loads the recommended stylist for studio s_id and service type index. On status "1" it
     * replaces mStudioAppoint, updates the stylist card and shared fields, then hands off to
     * selector. Any other status shows the server's message, and a failed request changes nothing.
     */
    private void SelectItem(String index) {
        Map<String, String> params = new HashMap<>();
        params.put("s_id", s_id);
        params.put("type", index);
        VolleyRequest.stringRequestPost(this.getApplicationContext(), "http://www.salonbooking.example/api_v1/Bespeak/studio108", ""
                , params, new VolleyInterface(this.getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {

                    @Override
                    public void onMySuccess(String result) {
                        mStudioAppoint = JsonUtils.parseJsonToBean(result, StudioAppoint.class);
                        if (TextUtils.equals(mStudioAppoint.status, "1")) {
                            // Compared before c_id is overwritten below. A different stylist means
                            // the picked time no longer applies, so the time row returns to its
                            // unselected look and mDate, mHour and mAppoint_time are cleared.
                            if (!TextUtils.equals(c_id, mStudioAppoint.data.barber.c_id)) {
                                mDate = 0;
                                mHour = -1;
                                mAppoint_time = "";
                                mSelected_time.setText("选择预约时间");
                                Drawable drawable = getResources().getDrawable(R.drawable.appoint_time_btn_icon_schedule);
                                // Compound drawables need explicit bounds; the icon is 29 scaled
                                // by the width and height ratios.
                                drawable.setBounds(0, 0, (int) (29 * UnicornApplication.WIDTH_RATE), (int) (29 * UnicornApplication.HEIGHT_RATE));
                                mSelected_time.setCompoundDrawables(drawable, null, null, null);
                                mAppoint_time_selected.setImageDrawable(getResources().getDrawable(R.drawable.appoint_check_gray));
                            }
                            ImageLoader.ImageListener manImageListener = ImageLoader.getImageListener(mMan_icon, 0, 0);
                            VolleySingleton.getVolleySingleton(StudioAppointActivity.this.getApplicationContext())
                                    .getImageLoader().get(mStudioAppoint.data.barber.photo, manImageListener);
                            man_name = mStudioAppoint.data.barber.nickname;
                            mMan_name.setText(man_name);
                            // c_id is updated only after the comparison above, which needs the old
                            // value.
                            c_id = mStudioAppoint.data.barber.c_id;
                            mPraise.setText("好评" + mStudioAppoint.data.barber.praise + "个");
                            man_level = mStudioAppoint.data.barber.level;
                            ImageLevel.setImageLevel(mLevel, mStudioAppoint.data.barber.level);
                            mPrice.setText(mStudioAppoint.data.barber.tonsure_price);
                            selector(index);
                        } else {
                            MToast.show(mStudioAppoint.msg);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {

                    }
                });
    }

    /**
     * Fetches recommended stylists for this studio and tab, with an empty item_id and the day
     * "tomorrow". It then opens SelectManActivity with the raw JSON and the current c_id. Request
     * code 101 is the one onActivityResult uses to apply the chosen stylist.
     */
    private void selectMan() {
        Map<String, String> params = new HashMap<>();
        params.put("s_id", s_id);
        params.put("item_id", "");
        params.put("day", "tomorrow");
        params.put("type", ot_id);
        VolleyRequest.stringRequestPost(this.getApplicationContext(), "http://www.salonbooking.example/api_v1/Bespeak/recommendBarber", ""
                , params, new VolleyInterface(this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {

                    @Override
                    public void onMySuccess(String result) {
                        Intent i = new Intent(StudioAppointActivity.this, SelectManActivity.class);
                        i.putExtra("recommendMan", result);
                        i.putExtra("s_id", s_id);
                        i.putExtra("type", ot_id);
                        i.putExtra("c_id", c_id);
                        startActivityForResult(i, 101);
                    }

                    @Override
                    public void onMyError(VolleyError error) {

                    }
                });
    }

    /**
     * 预约时间选择对话框
     *
     * @param json 预约日历数据
     */
    private void showSelectAppointTimeDialog(String json) {
        // mDate and mHour preselect the last confirmed day and hour in the dialog.
        SelectAppointTimeDialog.Builder builder = new SelectAppointTimeDialog.Builder(this, json, mDate, mHour, 0);
        // These callbacks have empty bodies, so only the confirm listener below changes this
        // screen.
        builder.setItemClickListener(new SelectAppointTimeDialog.Builder.ExchangeOthersListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void exchangeOthers(String appoint_time, int mDay, int mHour) {

            }
        });
        builder.setConfirmButton(new SelectAppointTimeDialog.Builder.ConfirmListener() {
            @Override
            public void refreshActivity(String appoint__time, int mDay, int mHour) {
                // Stores the picked day, hour and time string, so reopening the dialog preselects
                // them and commit can send the time.
                StudioAppointActivity.this.mDate = mDay;
                StudioAppointActivity.this.mHour = mHour;
                StudioAppointActivity.this.mAppoint_time = appoint__time;
                // Splits the time string after its fifth character; for example, "abcdefgh" shows
                // as "abcde fgh". The string must have at least five characters.
                mSelected_time.setText("已选择" + appoint__time.substring(0, 5) + " " + appoint__time.substring(5) + "，恭候您到来");
                // Removes the schedule icon and turns the tick green to show that a time is set.
                mSelected_time.setCompoundDrawables(null, null, null, null);
                mAppoint_time_selected.setImageDrawable(getResources().getDrawable(R.drawable.appoint_check_green));
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSelect_time.setClickable(true);
                mAppoint_time_selected.setClickable(true);
                dialog.dismiss();
            }
        });
        SelectAppointTimeDialog dialog = builder.create();
        // Re-enabling the triggers on dismiss covers closes that bypass the confirm button's click
        // handler.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mAppoint_time_selected.setClickable(true);
                mSelect_time.setClickable(true);
            }
        });
        dialog.show();
    }

    /**
     * 预约日历接口
     *
     * @param c_id
     */
    private void getAppointCalendar(String c_id) {
        // With no stylist, it shows a toast and re-enables the time triggers at once. Otherwise it
        // posts c_id with an empty g_id and opens the time dialog with the raw response. The error
        // callback only re-enables the triggers. The c_id parameter shadows the field, and onClick
        // passes the field's value.
        if (TextUtils.isEmpty(c_id)) {
            MToast.show("请选择手艺人");
            mAppoint_time_selected.setClickable(true);
            mSelect_time.setClickable(true);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("c_id", c_id);
            params.put("g_id", "");
            VolleySingleton.getVolleySingleton(this).StringPost("http://www.salonbooking.example/api_v1/Bespeak/calendar_android", "", params
                    , new VolleySingleton.CallBack() {
                        @Override
                        public void runOnUiThread(String result) {
                            showSelectAppointTimeDialog(result);
                        }
                    }, new VolleySingleton.CallBack() {
                        @Override
                        public void runOnUiThread(String result) {
                            mAppoint_time_selected.setClickable(true);
                            mSelect_time.setClickable(true);
                        }
                    });
        }
    }

    /**
     * Applies a result only when it is RESULT_OK. Code 100 refills the studio card from the extras
     * cover, name, services, district and address. Code 101 applies a stylist returned by
     * SelectManActivity.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    ImageLoader.ImageListener studioImageListener = ImageLoader.getImageListener(mStudio_icon, 0, 0);
                    VolleySingleton.getVolleySingleton(this.getApplicationContext())
                            .getImageLoader().get(data.getStringExtra("cover"), studioImageListener);
                    mStudio_name.setText(data.getStringExtra("name"));
                    mService.removeAllViews();
                    // Here the service icons use a fixed 48 pixel maximum and 4 pixel padding, not
                    // scaled by the ratios as in initData.
                    for (int i = 0; i < data.getStringArrayListExtra("services").size(); i++) {
                        ImageView imageView = new ImageView(this);
                        ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(imageView, 0, 0);
                        VolleySingleton.getVolleySingleton(this.getApplicationContext())
                                .getImageLoader()
                                .get(data.getStringArrayListExtra("services").get(i)
                                        , imageListener, 48, 48);
                        imageView.setPadding(4, 0, 4, 0);
                        mService.addView(imageView);
                    }
                    mAddress.setText(data.getStringExtra("district") + data.getStringExtra("address"));
                    break;
                case 101:
                    // Same rule as in SelectItem: a different c_id clears the chosen time. The
                    // comparison must happen before c_id is replaced at the end of this case.
                    if (!c_id.equals(data.getStringExtra("c_id"))) {
                        mDate = 0;
                        mHour = -1;
                        mAppoint_time = "";
                        mSelected_time.setText("选择预约时间");
                        Drawable drawable = getResources().getDrawable(R.drawable.appoint_time_btn_icon_schedule);
                        drawable.setBounds(0, 0, (int) (29 * UnicornApplication.WIDTH_RATE), (int) (29 * UnicornApplication.HEIGHT_RATE));
                        mSelected_time.setCompoundDrawables(drawable, null, null, null);
                        mAppoint_time_selected.setImageDrawable(getResources().getDrawable(R.drawable.appoint_check_gray));
                    }
                    ImageLoader.ImageListener manImageListener = ImageLoader.getImageListener(mMan_icon, 0, 0);
                    VolleySingleton.getVolleySingleton(this.getApplicationContext())
                            .getImageLoader().get(data.getStringExtra("photo"), manImageListener);
                    man_name = data.getStringExtra("nickname");
                    mMan_name.setText(man_name);
                    mPraise.setText("好评" + data.getStringExtra("praise") + "个");
                    man_level = data.getStringExtra("level");
                    ImageLevel.setImageLevel(mLevel, man_level);
                    mPrice.setText(data.getStringExtra("price"));
                    c_id = data.getStringExtra("c_id");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 联系客服对话框
     */
    protected void showCustomerServiceDialog() {
        // Shows a contact dialog whose positive button opens the dialer prefilled with the number
        // stored under "phone_400". ACTION_DIAL only fills in the number and does not place the
        // call. The negative button just closes the dialog.
        CustomerServiceDialog.Builder builder = new CustomerServiceDialog.Builder(this);
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String number = SharedPreferenceUtils.getString("phone_400", "");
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
}
