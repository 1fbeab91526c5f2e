/*
 * Shows a list of studios passed in as a JSON string and returns the one the user taps to the
 * calling activity. initData parses the "recommendStudio" extra, marks the row matching the "s_id"
 * extra as selected, and only then attaches the adapter and row listener. If parsing yields null,
 * neither is attached and the list stays empty. The inner adapter reads mData and s_id directly,
 * so changing s_id and notifying the adapter moves the check mark.
 */
package com.fenronix.unicorn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.RecommendStudio;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.RoundedImageView;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择理发店的页面
 */
public class SelectStudioActivity extends SwipeBackActivity implements View.OnClickListener {
    private ImageButton mBack;
    private String s_id;
    private String mJson;
    private ListView mList;
    private RecommendStudio mRecommendStudio; // 推荐理发店的集合
    private List<RecommendStudio.DataBean> mData;
    private RecommendStudioAdapter studioAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_studio);
        initView();
        initData();
    }

    /**
     * 初始化View
     */
    private void initView() {
        mBack = (ImageButton) findViewById(R.id.ib_activity_select_studio_back);
        mList = ((ListView) findViewById(R.id.lv_activity_select_studio_list));
        mBack.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        mJson = intent.getStringExtra("recommendStudio");

        mRecommendStudio = JsonUtils.parseJsonToBean(mJson, RecommendStudio.class);
        if (mRecommendStudio != null) {
            mData = mRecommendStudio.data;
            //提前做选中
            s_id = intent.getStringExtra("s_id");
            studioAdapter = new RecommendStudioAdapter();
            mList.setAdapter(studioAdapter);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // When Tools.notClick() returns true, the tap is ignored and no result is set.
                    if (Tools.notClick()) {
                        return;
                    }
                    RecommendStudio.DataBean dataBean = mData.get(position);
                    s_id = dataBean.s_id;
                    studioAdapter.notifyDataSetChanged();
                    // The result carries cover, name, a sold text (a sold value of 35 becomes
                    // "35人已来过"), the service image list, district, address and s_id, together with
                    // RESULT_OK.
                    Intent intent = new Intent();
                    intent.putExtra("cover", dataBean.cover);
                    intent.putExtra("name", dataBean.name);
                    intent.putExtra("sold", dataBean.sold + "人已来过");
                    // The cast requires dataBean.service to be an ArrayList at runtime; any other
                    // List type throws ClassCastException here.
                    intent.putStringArrayListExtra("services", (ArrayList<String>) dataBean.service);
                    intent.putExtra("district", dataBean.district);
                    intent.putExtra("address", dataBean.address);
                    intent.putExtra("s_id", dataBean.s_id);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The back button finishes without setting a result.
        switch (v.getId()) {
            case R.id.ib_activity_select_studio_back:
                finish();
                break;
        }
    }

    /**
     * Binds mData rows to item_recommend_studio views and is created only after a parsed reply has
     * supplied mData.
     */
    private class RecommendStudioAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(SelectStudioActivity.this, R.layout.item_recommend_studio, null);
                holder.icon = ((RoundedImageView) convertView.findViewById(R.id.riv_item_recommend_studio_icon));
                holder.name = ((TextView) convertView.findViewById(R.id.tv_item_recommend_studio_name));
                holder.services = (LinearLayout) convertView.findViewById(R.id.ll_item_recommend_studio_service);
                holder.address = ((TextView) convertView.findViewById(R.id.tv_item_recommend_studio_address));
                holder.distance = (TextView) convertView.findViewById(R.id.tv_distance_desc);
                holder.ivState = convertView.findViewById(R.id.iv_select_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Glide.with(SelectStudioActivity.this).load(
                    mData.get(position).cover).into(holder.icon);
            holder.name.setText(mData.get(position).name);

            // 移除所有子布局 , 否则无限累加
            holder.services.removeAllViews();
            // 服务特色
            for (int i = 0; i < mData.get(position).service.size(); i++) {
                final ImageView imageView = new ImageView(SelectStudioActivity.this);
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
                        0, 0);
                VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader().get(
                        mData.get(position).service.get(i), listener,
                        getResources().getDimensionPixelSize(R.dimen.x48),
                        getResources().getDimensionPixelSize(R.dimen.x48));
                // x6 padding on the left and right spaces the service icons apart in the row.
                imageView.setPadding(
                        getResources().getDimensionPixelSize(R.dimen.x6),
                        0, getResources().getDimensionPixelSize(R.dimen.x6), 0);
                holder.services.addView(imageView);
            }

            // The studio matching s_id gets the green check and all others get the empty circle.
            // Both branches set an image, so recycled rows never show an old selection.
            if (TextUtils.equals(s_id, mData.get(position).s_id)) {
                holder.ivState.setImageResource(R.drawable.appoint_check_green);
            } else {
                holder.ivState.setImageResource(R.drawable.appoint_check_circle);
            }
            // District and address are joined with no separator between them.
            holder.address.setText(mData.get(position).district + mData.get(position).address);
            // 距离
            String juli = mData.get(position).juli;
            // Tools.formatDistance writes the formatted juli value into the distance view itself,
            // so no text is set here.
            Tools.formatDistance(juli, holder.distance);
            return convertView;
        }
    }

    static class ViewHolder {
        public RoundedImageView icon;
        public TextView name;
        public LinearLayout services;
        public TextView address;
        public TextView distance;
        public View tvDesc;
        public ImageView ivState;
    }
}
