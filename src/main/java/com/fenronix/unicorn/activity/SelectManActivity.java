/*
 * Shows a list of recommended people fetched from the recommendBarber endpoint and returns the one
 * the user taps to the calling activity. onCreate looks up the views first, then initData reads
 * the intent extras and loads the "tomorrow" list. The today, tomorrow and other buttons reload
 * the list for that day. recommendMan replaces the shared mData list on each successful reply, and
 * the inner adapter reads mData and hasChioceId directly, so both must be set before
 * notifyDataSetChanged is called. A row tap returns the choice as a result and finishes, while
 * tapping a row's photo opens a detail screen instead.
 */
package com.fenronix.unicorn.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.RecommendMan;
import com.fenronix.unicorn.dialog.LoadingAnimDialog;
import com.fenronix.unicorn.utils.ImageLevel;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选人界面
 */
public class SelectManActivity extends SwipeBackActivity implements View.OnClickListener {
    private ImageButton mBack;
    private Button mToday;
    private Button mTomorrow;
    private Button mOther;
    /**
     * 流派id, 分类的id
     */
    private String g_id, item_id;
    private ListView mList;
    private List<RecommendMan.DataBean> mData;
    private RecommendManAdapter mAdapter;
    private View ivNoneData;
    /**
     * c_id of the row drawn as selected. initData overwrites this default with the "c_id" extra,
     * which is null when the caller sends none. The adapter compares it through TextUtils.equals,
     * so a null value simply marks no row.
     */
    private String hasChioceId = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_man);
        // initView must run first because initData attaches listeners to the views it looks up.
        initView();
        initData();
    }

    private String s_id;

    private void initView() {
        mBack = (ImageButton) findViewById(R.id.ib_activity_select_man_back);
        mToday = (Button) findViewById(R.id.bt_activity_select_man_today);
        mTomorrow = (Button) findViewById(R.id.bt_activity_select_man_tomorrow);
        mOther = (Button) findViewById(R.id.bt_activity_select_man_other);
        mList = (ListView) findViewById(R.id.lv_activity_select_man_list);
        ivNoneData = findViewById(R.id.iv_none_data);
    }

    private void initData() {
        Intent intent = getIntent();
        g_id = intent.getStringExtra("g_id");
        // A missing or empty g_id is sent as an empty string rather than null.
        if (TextUtils.isEmpty(g_id)) {
            g_id = "";
        }
        // s_id gets no default, so a missing extra leaves it null and it goes into the request map
        // as null.
        s_id = intent.getStringExtra("s_id");
        item_id = intent.getStringExtra("item_id");
        // Without an item_id extra, the request falls back to "2".
        if (TextUtils.isEmpty(item_id)) {
            item_id = "2";
        }

        hasChioceId = intent.getStringExtra("c_id");
        // The first load always asks for tomorrow's list, the same request the tomorrow button
        // makes.
        recommendMan("tomorrow");
        mBack.setOnClickListener(this);
        mToday.setOnClickListener(this);
        mTomorrow.setOnClickListener(this);
        mOther.setOnClickListener(this);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When Tools.notClick() returns true, the tap is ignored, so no selection or
                // result is produced.
                if (Tools.notClick()) {
                    return;
                }

                //选中设置
                hasChioceId = mData.get(position).c_id;
                mAdapter.notifyDataSetChanged();

                // The result carries the chosen row's photo, nickname, praise, level, price (taken
                // from tonsure_price) and c_id, together with RESULT_OK.
                Intent intent = new Intent();
                RecommendMan.DataBean dataBean = mData.get(position);
                intent.putExtra("photo", dataBean.photo);
                intent.putExtra("nickname", dataBean.nickname);
                intent.putExtra("praise", dataBean.praise);
                intent.putExtra("level", dataBean.level);
                intent.putExtra("price", dataBean.tonsure_price);
                intent.putExtra("c_id", dataBean.c_id);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each day button turns its own text black and the other two gray, then reloads the list
        // for that day. The back button just finishes without setting a result.
        switch (v.getId()) {
            case R.id.ib_activity_select_man_back:
                finish();
                break;
            case R.id.bt_activity_select_man_today:
                mToday.setTextColor(getResources().getColor(R.color.black));
                mTomorrow.setTextColor(getResources().getColor(R.color.gray));
                mOther.setTextColor(getResources().getColor(R.color.gray));
                recommendMan("today");
                break;
            case R.id.bt_activity_select_man_tomorrow:
                mToday.setTextColor(getResources().getColor(R.color.gray));
                mTomorrow.setTextColor(getResources().getColor(R.color.black));
                mOther.setTextColor(getResources().getColor(R.color.gray));
                recommendMan("tomorrow");
                break;
            case R.id.bt_activity_select_man_other:
                mToday.setTextColor(getResources().getColor(R.color.gray));
                mTomorrow.setTextColor(getResources().getColor(R.color.gray));
                mOther.setTextColor(getResources().getColor(R.color.black));
                recommendMan("other");
                break;
        }
    }

    /**
     * Posts the search for the given day ("today", "tomorrow" or "other") and swaps mData for the
     * reply. The loading dialog shown on entry is dismissed on success, on an empty result and on
     * error.
     */
    private void recommendMan(String day) {
        LoadingAnimDialog.showLoadingAnimDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("s_id", s_id);
        params.put("g_id", g_id);
        params.put("day", day);
        // The city comes from the user's saved choice, with a fixed fallback id when none is
        // stored.
        params.put("city", SharedPreferenceUtils.getString("user_chioce_city_id", "110100"));
        // The "type" extra switches between two query forms. Without it, the request sends item_id
        // and an empty type. With it, item_id is sent empty and type carries the extra's value.
        if (getIntent().getStringExtra("type") == null) {
            params.put("item_id", item_id);
            params.put("type", "");
        } else {
            params.put("item_id", "");
            params.put("type", getIntent().getStringExtra("type"));
        }

        VolleyRequest.stringRequestPost(getApplicationContext(),
                "http://api.unicorn.example/api_v1/Bespeak/recommendBarber", "", params, new VolleyInterface(this,
                        VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        mData = JsonUtils.parseJsonToBean(result, RecommendMan.class).data;
                        //空数据页面
                        if (mData == null || mData.size() < 1) {
                            ivNoneData.setVisibility(View.VISIBLE);
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            LoadingAnimDialog.dismissLoadingAnimDialog();
                            return;
                        }
                        ivNoneData.setVisibility(View.INVISIBLE);
                        // The adapter is created only on the first non-empty reply. Later replies
                        // just notify it, because it reads mData directly.
                        if (mAdapter == null) {
                            mAdapter = new RecommendManAdapter();
                            mList.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        LoadingAnimDialog.dismissLoadingAnimDialog();
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        LoadingAnimDialog.dismissLoadingAnimDialog();
                    }
                });
    }

    /**
     * Binds mData rows to item_recommend_man views, reusing inflated rows through a ViewHolder
     * kept in each view's tag.
     */
    private class RecommendManAdapter extends BaseAdapter {
        /**
         * Scratch reference for the status drawable of the row being bound. It is reassigned per
         * row and carries nothing between rows.
         */
        private Drawable mDrawable;

        @Override
        public int getCount() {
            // Null-safe because a later empty reply can set mData to null before this adapter is
            // notified.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.item_recommend_man, null);
                holder.photo = ((ImageView) convertView.findViewById(R.id.iv_item_recommend_man_icon));
                holder.name = (TextView) convertView.findViewById(R.id.tv_activity_appointment_man_name);
                holder.praise = (TextView) convertView.findViewById(R.id.tv_item_recommend_man_praise);
                holder.level = (ImageView) convertView.findViewById(R.id.rb_item_recommend_man_stars);
                holder.state = convertView.findViewById(R.id.iv_select_state);
                holder.studio = (TextView) convertView.findViewById(R.id.tv_item_recommend_man_studio);
                holder.price = (TextView) convertView.findViewById(R.id.tv_item_recommend_man_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Glide.with(parent.getContext()).load(mData.get(position).photo).into(holder.photo);
            // The free code picks the status dot beside the name: 1 is busy, 2 is free, 3 is rest.
            // setBounds is required because setCompoundDrawables draws at the drawable's existing
            // bounds, so without it the dot would have zero size.
            switch (mData.get(position).free) {
                case 1:
                    mDrawable = getResources().getDrawable(R.drawable.choseman_status_circle_busy);
                    mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
                    holder.name.setCompoundDrawables(mDrawable, null, null, null);
                    break;
                case 2:
                    mDrawable = getResources().getDrawable(R.drawable.choseman_status_circle_free);
                    mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
                    holder.name.setCompoundDrawables(mDrawable, null, null, null);
                    break;
                case 3:
                    mDrawable = getResources().getDrawable(R.drawable.choseman_status_circle_rest);
                    mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
                    holder.name.setCompoundDrawables(mDrawable, null, null, null);
                    break;
            }

            // The row whose c_id equals hasChioceId gets the green check and every other row gets
            // the empty circle. Both branches set an image, so a recycled row never keeps an old
            // check.
            if (TextUtils.equals(hasChioceId, mData.get(position).c_id)) {
                holder.state.setImageResource(R.drawable.appoint_check_green);
            } else {
                holder.state.setImageResource(R.drawable.appoint_check_circle);
            }

            holder.name.setText(mData.get(position).nickname);
            // For example, a praise value of 12 is shown as "好评12个".
            holder.praise.setText("好评" + mData.get(position).praise + "个");
            ImageLevel.setImageLevel(holder.level, mData.get(position).level);
            holder.studio.setText(mData.get(position).studio);
            holder.price.setText(mData.get(position).tonsure_price);

            // Tapping the photo opens the detail screen for that person with not_appoint set to
            // true, separately from the row tap that returns a result. Because position is final,
            // the listener uses the row it was bound for.
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Tools.notClick()) {
                        return;
                    }
                    Intent intent = new Intent(SelectManActivity.this,
                            ManDetailActivity.class);
                    intent.putExtra("c_id", mData.get(position).c_id);
                    intent.putExtra("not_appoint", true);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    static class ViewHolder {
        public ImageView photo;
        public TextView name;
        public ImageView level;
        public TextView praise;
        public TextView studio;
        public TextView price;
        public ImageView state;
    }
}
