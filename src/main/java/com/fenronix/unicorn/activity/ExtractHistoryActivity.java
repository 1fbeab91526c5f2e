/*
 * Loads the user's withdrawal history with one POST request made during onCreate, and lists it
 * with an inner adapter. The success callback stores the parsed records in mData, which the
 * adapter reads directly. The adapter is attached only once a non-empty list arrives, so getCount
 * never runs against a null list. A placeholder image is shown for a null parse, a missing or
 * empty list, or a network error. A non-"1" status only shows the server message.
 */
package com.fenronix.unicorn.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.ExtractHistory;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.RefreshListView;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The back button is the only view this listener handles.
 */
public class ExtractHistoryActivity extends SwipeBackActivity implements View
        .OnClickListener {
    private ImageButton mBack;
    private ImageView mIv_default;
    /**
     * Pull-to-refresh and load-more are both turned off in initData, so the list shows the single
     * response loaded at start.
     */
    private RefreshListView mList;
    private ExtractHistory mExtractHistory;
    /**
     * Shared between the response callback, which replaces it, and the adapter, which reads it on
     * every getCount and getView call.
     */
    private List<ExtractHistory.DataBean> mData;
    private ExtractHistoryAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_history);
        initView();
        initData();
    }

    private void initView() {
        mBack = (ImageButton) findViewById(R.id.ib_activity_extract_history_back);

        // Placeholder size is scaled from design units by the UnicornApplication width and height
        // rates.
        mIv_default = (ImageView) findViewById(R.id.iv_activity_extract_history_default);
        RelativeLayout.LayoutParams iv_default_params = (RelativeLayout.LayoutParams)
                mIv_default.getLayoutParams();
        iv_default_params.width = (int) (130 * UnicornApplication.WIDTH_RATE);
        iv_default_params.height = (int) (182 * UnicornApplication.HEIGHT_RATE);
        mIv_default.setLayoutParams(iv_default_params);

        mList = (RefreshListView) findViewById(R.id.rlv_activity_extract_history_list);
    }

    private void initData() {
        mList.setPullLoadEnable(false);
        mList.setPullRefreshEnable(false);
        //获取网络数据
        Map<String, String> params = new HashMap<>();
        //获取口令
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret",
                SharedPreferenceUtils.getString("oauth_token_secret", ""));
        // Only the stored OAuth token and secret are sent, so the server works out whose history
        // to return from them.
        VolleyRequest.stringRequestPost(getApplicationContext(), "https://www.app-server.example/api_v1/Vip/out_of_money_history", "",
                params, new VolleyInterface(getApplicationContext(), VolleyInterface.mListener, VolleyInterface
                        .mErrorListener) {
                    @Override
                    public void onMySuccess(String response) {
                        //解析数据
                        mExtractHistory = JsonUtils.parseJsonToBean(response, ExtractHistory.class);
                        // Each failure branch below makes the placeholder visible, except a
                        // non-"1" status, which only toasts the server message.
                        if (mExtractHistory != null) {
                            if (mExtractHistory.status.equals("1")) {
                                mData = mExtractHistory.data;
                                if (mData != null) {
                                    if (mData.size() > 0) {
                                        mIv_default.setVisibility(View.GONE);
                                        // The first non-empty response creates and attaches the
                                        // adapter. Any later response only notifies it, because
                                        // the adapter reads mData through the outer field.
                                        if (mAdapter == null) {
                                            mAdapter = new ExtractHistoryAdapter();
                                            mList.setAdapter(mAdapter);
                                        } else {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        mIv_default.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    mIv_default.setVisibility(View.VISIBLE);
                                }
                            } else {
                                MToast.show(mExtractHistory.msg);
                            }
                        } else {
                            mIv_default.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // Errors and empty results share the same placeholder, and errors also get
                        // a toast.
                        mIv_default.setVisibility(View.VISIBLE);
                        MToast.show("加载失败");
                    }
                });
        mBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_activity_extract_history_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the outer mData on every call, so it must only be attached after mData holds a
     * non-null list.
     */
    private class ExtractHistoryAdapter extends BaseAdapter {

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
            // The row position serves as the id, since the records carry no id used here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and caches its two TextViews in a tag only when no recycled view is
            // given. Recycled rows reuse the cached holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout
                        .item_extract_history, null);
                holder.created_time = (TextView) convertView.findViewById(R.id
                        .tv_item_extract_history_created_time);
                holder.bank_money = (TextView) convertView.findViewById(R.id
                        .tv_item_extract_history_bank_money);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.created_time.setText(mData.get(position).created);
            // Row text is the bank name, then "提现", the amount and "元". For example, a bank "B"
            // and money "200" give "B提现200元".
            holder.bank_money.setText(new StringBuilder().append(mData.get(position).bank).append
                    ("提现").append(mData.get(position).money).append("元").toString());


            return convertView;
        }
    }

    /**
     * Static so it keeps no reference to the activity. It only holds the two row TextViews.
     */
    static class ViewHolder {
        public TextView created_time;
        public TextView bank_money;
    }
}
