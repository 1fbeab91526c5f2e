/*
 * Lets the user pick a service city from data cached in SharedPreferences under "location", and
 * records the pick for the caller and in preferences. initData parses that JSON into the located
 * city, the opened cities and the planned cities; the opened list is tappable, while the planned
 * list is for display only. A tap stores its position in mCurrentCheckItem and goes through
 * onBackPressed, which returns the city name with result code 100. Both the binding of opened rows
 * and the back path write choiceCity and mUserChoiceCity, and onDestroy saves them to preferences.
 */
package com.fenronix.unicorn.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.LocationBean;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;

import java.util.ArrayList;

/**
 * 选择城市界面
 */
public class CitySelectActivity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView mIv_back;
    private TextView mGPSCity, mGPSCityStudio;
    /**
     * The city reported by location, shown at the top with its studio count.
     */
    private LocationBean.City mLocationCity;
    private ArrayList<LocationBean.City> mOpenCity;
    private ArrayList<LocationBean.City> mPlanCity;
    private ListView mLVOpenedCity, mLVPlanCity;
    private OpenCityAdater mOpenCityAdater;
    private PlanCityAdater mPlanCityAdater;
    /**
     * Index into mOpenCity of the row the user tapped; -1 until a tap.
     */
    private int mCurrentCheckItem = -1;
    private static final String STUDIO_DESC = "工作室  x";
    /**
     * Starts as the currentCity extra and later holds the name of the selected opened city;
     * onDestroy saves it whatever it holds.
     */
    private String choiceCity;
    /**
     * Opened city chosen by name or by tap; onDestroy saves a city id only when this is set.
     */
    private LocationBean.City mUserChoiceCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_select);
        choiceCity = getIntent().getStringExtra("currentCity");
        initView();
        initData();
    }

    private void initData() {
        String result = SharedPreferenceUtils.getString("location", "");


        // The lists are built and filled only on the first call; a repeat call just refreshes the
        // adapters.
        if (mOpenCity == null && mPlanCity == null) {
            mOpenCity = new ArrayList<LocationBean.City>();
            mPlanCity = new ArrayList<LocationBean.City>();
            LocationBean bean = JsonUtils.parseJsonToBean(result, LocationBean.class);
            // If the cache cannot be parsed, both lists stay empty and no adapter or click
            // listener is attached, so back simply closes the screen.
            if (bean == null) return;

            mLocationCity = bean.data.location;

            mOpenCity.addAll(bean.data.list);

            mPlanCity.addAll(bean.data.plan);

            // Must follow the assignment above, since setGPSCity reads mLocationCity.area_name.
            setGPSCity();
        }
        if (mOpenCityAdater == null || mPlanCityAdater == null) {
            mOpenCityAdater = new OpenCityAdater();
            mPlanCityAdater = new PlanCityAdater();
            mLVOpenedCity.setAdapter(mOpenCityAdater);
            mLVPlanCity.setAdapter(mPlanCityAdater);
        } else {
            mOpenCityAdater.notifyDataSetChanged();
            mPlanCityAdater.notifyDataSetChanged();
        }
        // Only opened cities respond to taps; planned cities have no listener.
        mLVOpenedCity.setOnItemClickListener(this);
    }

    private void setGPSCity() {
        if (!TextUtils.isEmpty(mLocationCity.area_name)) {
            mGPSCity.setText(mLocationCity.area_name);
            // The studio count is appended to the STUDIO_DESC prefix.
            mGPSCityStudio.setText(STUDIO_DESC + mLocationCity.studio);
        } else {
            // An empty located name shows a failure text and leaves the studio line unchanged.
            mGPSCity.setText("定位失败");
        }
    }

    private void initView() {
        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_activity_city_select_title);
        LinearLayout.LayoutParams rl_title_params = (LinearLayout.LayoutParams) rl_title.getLayoutParams();
        // The title bar, back button size and padding are scaled from fixed values by HEIGHT_RATE
        // and WIDTH_RATE, for example a height of 88 times HEIGHT_RATE.
        rl_title_params.height = (int) (88 * UnicornApplication.HEIGHT_RATE);
        rl_title.setLayoutParams(rl_title_params);
        mIv_back = (ImageView) findViewById(R.id.iv_activity_city_select_back);
        RelativeLayout.LayoutParams ib_back_params = (RelativeLayout.LayoutParams) mIv_back.getLayoutParams();
        ib_back_params.width = (int) (98 * UnicornApplication.WIDTH_RATE);
        mIv_back.setLayoutParams(ib_back_params);
        mIv_back.setPadding((int) (28 * UnicornApplication.WIDTH_RATE), (int) (22 * UnicornApplication.HEIGHT_RATE), 0, (int) (22 * UnicornApplication.HEIGHT_RATE));
        mIv_back.setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.tv_activity_city_select_title);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * UnicornApplication.FONT_SIZE_RATE);

        mLVOpenedCity = (ListView) findViewById(R.id.lv_opencity);
        mLVPlanCity = (ListView) findViewById(R.id.lv_plancity);
        mGPSCity = (TextView) findViewById(R.id.tv_gps_city);
        mGPSCityStudio = (TextView) findViewById(R.id.tv_gps_city_studio);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_activity_city_select_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Without a tapped row, or with no opened cities, no result is set and the screen closes
        // as usual.
        if (mCurrentCheckItem == -1 || mOpenCity.size() == 0) {
            super.onBackPressed();
            return;
        }
        Intent intent = new Intent();
        // Example: tapping row 2 sends CHOICE_CITY with mOpenCity.get(2).area_name and result code
        // 100.
        intent.putExtra("CHOICE_CITY", mOpenCity.get(mCurrentCheckItem).area_name);
        setResult(100, intent);
        // choiceCity and mUserChoiceCity are taken from the tapped row here, as well as when getView binds it.
        mUserChoiceCity = mOpenCity.get(mCurrentCheckItem);
        choiceCity = mUserChoiceCity.area_name;
        // onDestroy stores it again under the same key.
        SharedPreferenceUtils.saveString("user_choice_city", choiceCity);
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Returns at once when Tools.notClick() reports true, and ignores a tap on the row already
        // chosen.
        if (Tools.notClick())
            return;
        if (mCurrentCheckItem == position)
            return;
        mCurrentCheckItem = position;
        // The list is redrawn so the new check mark shows, and then the choice is returned at
        // once.
        mOpenCityAdater.notifyDataSetChanged();
        onBackPressed();
    }

    /**
     * getItem and getItemId are placeholders; rows are read from mOpenCity by position.
     */
    class OpenCityAdater extends BaseAdapter {


        @Override
        public int getCount() {
            return mOpenCity.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.item_location_city, null);
                holder.areaName = (TextView) convertView.findViewById(R.id.tv_listview_city_city);
                holder.studioCount = (TextView) convertView.findViewById(R.id.tv_listview_city_studio);
                holder.checkImage = (ImageView) convertView.findViewById(R.id.iv_listview_city_selected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            LocationBean.City city = mOpenCity.get(position);
            holder.areaName.setText(city.area_name);
            holder.studioCount.setText(STUDIO_DESC + city.studio);
            // Before any tap, the row whose name equals choiceCity is marked; after a tap, only
            // the tapped row is. Binding a marked row also makes it choiceCity and
            // mUserChoiceCity. Example: opened with currentCity "X", binding row "X" selects it,
            // so onDestroy saves its area_id even if nothing is tapped.
            if (mCurrentCheckItem == position || (mCurrentCheckItem == -1 && TextUtils.equals(choiceCity, city.area_name))) {
                holder.checkImage.setVisibility(View.VISIBLE);
                choiceCity = city.area_name;
                mUserChoiceCity = city;
            } else {
                holder.checkImage.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }


    }

    /**
     * Shared by both adapters; the planned-city adapter never changes checkImage.
     */
    static class ViewHolder {
        public TextView areaName;
        public TextView studioCount;
        public ImageView checkImage;
    }

    class PlanCityAdater extends BaseAdapter {


        @Override
        public int getCount() {
            return mPlanCity.size();
        }

        @Override
        public Object getItem(int position) {
            return mPlanCity.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.item_location_city, null);
                holder.areaName = (TextView) convertView.findViewById(R.id.tv_listview_city_city);
                holder.studioCount = (TextView) convertView.findViewById(R.id.tv_listview_city_studio);
                // Planned rows hide the studio count and draw the name in gray.
                holder.studioCount.setVisibility(View.GONE);
                holder.checkImage = (ImageView) convertView.findViewById(R.id.iv_listview_city_selected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            LocationBean.City city = mPlanCity.get(position);
            holder.areaName.setText(city.area_name);
            holder.areaName.setTextColor(Color.GRAY);
            return convertView;
        }


    }

    @Override
    protected void onDestroy() {
        // The id is saved under "user_chioce_city_id" only when a city was selected; choiceCity is
        // saved under "user_choice_city" in every case.
        if (mUserChoiceCity != null) {
            SharedPreferenceUtils.saveString("user_chioce_city_id", String.valueOf(mUserChoiceCity.area_id));
        }
        SharedPreferenceUtils.saveString("user_choice_city", choiceCity);
        super.onDestroy();
    }
}
