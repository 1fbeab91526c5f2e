/*
 * Shows a craftsman's past works as a list, filtered by one of seven category tabs. onCreate reads
 * the craftsman id from the launch intent, binds the views, and requests the first page with oi_id
 * still 0, so no tab is highlighted. Each tab click resets all tab styles, highlights the clicked
 * one, sets oi_id and sends a new request. Each response replaces the shared list field, then
 * creates or refreshes the adapter. The adapter reads that field directly, so the field must be
 * assigned before the adapter is created or notified.
 */
package com.fenronix.unicorn.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.ManHistoryWorkBean;
import com.fenronix.unicorn.global.ImageLoaderOptions;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleySingleton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HistoryWorkActivity extends SwipeBackActivity implements View.OnClickListener{
    private TextView mtv_man_1;
    private TextView mtv_man_2;
    private TextView mtv_man_3;
    private TextView mtv_man_4;
    private TextView mtv_man_5;
    private TextView mtv_man_6;
    private TextView mtv_man_7;
    private ListView mListView;
    private ImageView mIv_back;
    /**
     * Shared between the network callback and HistoryAdapter. Each response replaces the whole
     * list rather than appending to it.
     */
    private List<ManHistoryWorkBean.DataBean.ResultBean> list;
    private HistoryAdapter historyAdapter;
    /**
     * Comes from the "C_ID" extra. If the extra is missing it is 0, and 0 is still sent in the
     * query.
     */
    private int c_id;
    /**
     * Stays 0 until a tab is clicked, then holds the value picked in onClick.
     */
    private int oi_id;
    /**
     * page and limit are never changed in this class, so every request asks for page 1 with 15
     * items.
     */
    private int page=1;
    private int limit=15;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_history);
        c_id = getIntent().getIntExtra("C_ID",0);
        initView();
        initData();
    }


    /**
     * The first call attaches a new adapter. Later calls only notify it, which is enough because
     * getCount and getView read the freshly reassigned list field.
     */
    private void initAdapter() {
        if (historyAdapter==null){
            historyAdapter = new HistoryAdapter();
            mListView.setAdapter(historyAdapter);
        }else {
            historyAdapter.notifyDataSetChanged();
        }
    }

    private void initData() {
        // Initial load with oi_id 0, before any tab is chosen.
        requestNetData("http://www.api-host.example/api_v1//Craftsman/history_works?c_id="+c_id+"&oi_id="+oi_id+"&page="+page+"&limit="+limit);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.lv_history_work);
        mIv_back = (ImageView) findViewById(R.id.iv_work_back);
        mIv_back.setOnClickListener(this);
        mtv_man_1 = (TextView) findViewById(R.id.tv_man_name1);
        mtv_man_2 = (TextView) findViewById(R.id.tv_man_name2);
        mtv_man_3 = (TextView) findViewById(R.id.tv_man_name3);
        mtv_man_4 = (TextView) findViewById(R.id.tv_man_name4);
        mtv_man_5 = (TextView) findViewById(R.id.tv_man_name5);
        mtv_man_6 = (TextView) findViewById(R.id.tv_man_name6);
        mtv_man_7 = (TextView) findViewById(R.id.tv_man_name7);
        mtv_man_1.setOnClickListener(this);
        mtv_man_2.setOnClickListener(this);
        mtv_man_3.setOnClickListener(this);
        mtv_man_4.setOnClickListener(this);
        mtv_man_5.setOnClickListener(this);
        mtv_man_6.setOnClickListener(this);
        mtv_man_7.setOnClickListener(this);
    }




    /**
     * Builds no URL itself; callers pass the full query. If the result is null, fails to parse, or
     * has null data, initAdapter is not called and the previous rows stay on screen.
     */
    public void requestNetData(String url) {
        VolleySingleton.requestGet(url,new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String result) {
                // The adapter is touched only when the raw result, the parsed bean and its data
                // are all non-null. A null result list shows as an empty one.
                if (result != null) {
                    ManHistoryWorkBean historyWorkBean = JsonUtils.parseJsonToBean(result, ManHistoryWorkBean.class);
                    if (historyWorkBean!=null){
                        ManHistoryWorkBean.DataBean data = historyWorkBean.data;
                    if (data!=null){
                        list = data.result;
                        if (list==null){
                            list = new ArrayList<>();
                        }
                        initAdapter();
                    }
                }
            }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Resets all seven tabs before the switch, so only the tab highlighted below remains
        // selected. It also runs for the back button, just before finish.
        ini();
        switch (v.getId()) {
            case R.id.iv_work_back:
                finish();
                break;
            case R.id.tv_man_name1:
                // The tab-to-oi_id mapping is not positional. Tabs 1–4 send 1–4, but tab 5 sends
                // 7, tab 6 sends 5 and tab 7 sends 6. For example, clicking tv_man_name5 requests
                // oi_id=7.
                oi_id = 1;
                mtv_man_1.setTextColor(0xffffffff);
                mtv_man_1.setBackgroundResource(R.drawable.detials_man_works_juxing_press2x);
                requestNetData("http://www.api-host.example/api_v1//Craftsman/history_works?c_id="+c_id+"&oi_id="+oi_id+"&page="+page+"&limit="+limit);
                break;
            case R.id.tv_man_name2:
                oi_id = 2;
                mtv_man_2.setTextColor(0xffffffff);
                mtv_man_2.setBackgroundResource(R.drawable.detials_man_works_juxing_press2x);
                requestNetData("http://www.api-host.example/api_v1//Craftsman/history_works?c_id="+c_id+"&oi_id="+oi_id+"&page="+page+"&limit="+limit);
                break;
            case R.id.tv_man_name3:
                oi_id = 3;
                mtv_man_3.setTextColor(0xffffffff);
                mtv_man_3.setBackgroundResource(R.drawable.detials_man_works_juxing_press2x);
                requestNetData("http://www.api-host.example/api_v1//Craftsman/history_works?c_id="+c_id+"&oi_id="+oi_id+"&page="+page+"&limit="+limit);
                break;
            case R.id.tv_man_name4:
                oi_id = 4;
                mtv_man_4.setTextColor(0xffffffff);
                mtv_man_4.setBackgroundResource(R.drawable.detials_man_works_juxing_press2x);
                requestNetData("http://www.api-host.example/api_v1//Craftsman/history_works?c_id="+c_id+"&oi_id="+oi_id+"&page="+page+"&limit="+limit);
                break;
            case R.id.tv_man_name5:
                oi_id = 7;
                mtv_man_5.setTextColor(0xffffffff);
                mtv_man_5.setBackgroundResource(R.drawable.detials_man_works_juxing_press2x);
                requestNetData("http://www.api-host.example/api_v1//Craftsman/history_works?c_id="+c_id+"&oi_id="+oi_id+"&page="+page+"&limit="+limit);
                break;
            case R.id.tv_man_name6:
                oi_id = 5;
                mtv_man_6.setTextColor(0xffffffff);
                mtv_man_6.setBackgroundResource(R.drawable.detials_man_works_juxing_press2x);
                requestNetData("http://www.api-host.example/api_v1//Craftsman/history_works?c_id=" + c_id + "&oi_id=" + oi_id + "&page=" + page + "&limit=" + limit);
                break;
            case R.id.tv_man_name7:
                oi_id = 6;
                mtv_man_7.setTextColor(0xffffffff);
                mtv_man_7.setBackgroundResource(R.drawable.detials_man_works_juxing_press2x);
                requestNetData("http://www.api-host.example/api_v1//Craftsman/history_works?c_id=" + c_id + "&oi_id=" + oi_id + "&page=" + page + "&limit=" + limit);
        }
    }

    /**
     * Puts every tab back to black text on the unpressed background. onClick relies on this so
     * that switching tabs never leaves two tabs highlighted.
     */
    private void ini() {
        mtv_man_1.setTextColor(0xff000000);
        mtv_man_1.setBackgroundResource(R.drawable.detials_man_works_juxing_unpress2x);
        mtv_man_2.setTextColor(0xff000000);
        mtv_man_2.setBackgroundResource(R.drawable.detials_man_works_juxing_unpress2x);
        mtv_man_3.setTextColor(0xff000000);
        mtv_man_3.setBackgroundResource(R.drawable.detials_man_works_juxing_unpress2x);
        mtv_man_4.setTextColor(0xff000000);
        mtv_man_4.setBackgroundResource(R.drawable.detials_man_works_juxing_unpress2x);
        mtv_man_5.setTextColor(0xff000000);
        mtv_man_5.setBackgroundResource(R.drawable.detials_man_works_juxing_unpress2x);
        mtv_man_6.setTextColor(0xff000000);
        mtv_man_6.setBackgroundResource(R.drawable.detials_man_works_juxing_unpress2x);
        mtv_man_7.setTextColor(0xff000000);
        mtv_man_7.setBackgroundResource(R.drawable.detials_man_works_juxing_unpress2x);
    }

    /**
     * Reads the activity's list field rather than holding its own copy. It is created only from
     * initAdapter, after list has been set to a non-null value, so getCount never sees null.
     */
    class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are not looked up by item or id. getItem always returns null and getItemId
            // always returns 0.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row layout is inflated only when no recycled view is offered. Its child views are
            // cached in a ViewHolder stored as the view's tag, so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.item_history_work, null);
                holder.iv_work_detail_yuyue = (ImageView) convertView.findViewById(R.id.iv_work_detail_yuyue);
                holder.iv_work_history_picture = (ImageView) convertView.findViewById(R.id.iv_work_history_picture);
                holder.tv_work_name = (TextView) convertView.findViewById(R.id.tv_work_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.iv_work_detail_yuyue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            holder.tv_work_name.setText(list.get(position).name);

            // Only the first image of each work is shown. An entry with no images is shown
            // with a null uri, so the row's picture is cleared.
            ImageLoader.getInstance().displayImage(list.get(position).images == null || list.get(position).images.isEmpty() ? null : list.get(position).images.get(0), holder.iv_work_history_picture, ImageLoaderOptions.default_options);
            return convertView;
        }

    }

    /**
     * Caches one row's child views between getView calls.
     */
    class ViewHolder {
        TextView tv_work_name;
        ImageView iv_work_history_picture;
        ImageView iv_work_detail_yuyue;
    }
}
