/*
 * Loads the user's consumption records with a POST request carrying the stored OAuth token pair,
 * then shows them in a RefreshListView, or shows a placeholder image when there are none. initView
 * inflates the layout into the inherited view field. initData must run after it, because it looks
 * up children of that view and then starts the request. The response callback fills mData, and the
 * inner adapter reads mData directly for its count and rows, so the adapter is created once and
 * later responses only need a notify.
 */
package com.fenronix.unicorn.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.ConsumeHistory;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.RefreshListView;
import com.fenronix.unicorn.volley.VolleySingleton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsumeHistoryFragment extends BaseFragment {

    /**
     * Holds a row's child views and is stored on the row with setTag, so each inflated row runs
     * findViewById only once.
     */
    static class ViewHolder {
        public RelativeLayout item;
        public TextView created;
        public TextView order_number;
        public TextView title;
        public TextView payable;
        public TextView status;
    }

    private RefreshListView mList;

    private ConsumeHistoryAdapter mAdapter;

    private ConsumeHistory mConsumeHistory;
    /**
     * Points at the data list of the last successful response; each new response replaces it
     * rather than adding to it.
     */
    private List<ConsumeHistory.DataBean> mData;
    private ImageView mIv_default;

    @Override
    public View initView() {
        // Stores the inflated layout in the inherited view field, which initData and the request
        // callback later search.
        view = View.inflate(context, R.layout.fragment_consume_history, null);
        return view;
    }

    @Override
    public void initData() {
        mIv_default = (ImageView) view.findViewById(R.id.iv_fragment_consume_history_default);

        // Scales the placeholder by the application's width and height rates; the int cast
        // truncates, so with a rate of 1.5 the width 231 * 1.5 = 346.5 becomes 346.
        RelativeLayout.LayoutParams iv_default_params = (RelativeLayout.LayoutParams) mIv_default.getLayoutParams();
        iv_default_params.width = (int) (231.0 * UnicornApplication.WIDTH_RATE);
        iv_default_params.height = (int) (170.0 * UnicornApplication.HEIGHT_RATE);
        mIv_default.setLayoutParams(iv_default_params);

        mList = (RefreshListView) view.findViewById(R.id.rlv_fragment_consume_history_list);

        initConsumeHistory();

        // Both pull gestures are turned off, so the list itself never triggers a reload and the
        // data is fetched once per initData call.
        mList.setPullLoadEnable(false);
        mList.setPullRefreshEnable(false);
    }

    /**
     * 消费记录
     */
    public void initConsumeHistory() {
        Map<String, String> params = new HashMap<>();
        // Missing tokens are sent as empty strings rather than left out of the request.
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        VolleySingleton.getVolleySingleton(context).StringPost("https://www.shop-api.example/api_v1/Vip/consume_log", "", params, new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String JSON) {
                // This callback runs on the UI thread, so it changes views directly.
                mConsumeHistory = JsonUtils.parseJsonToBean(JSON, ConsumeHistory.class);
                if (mConsumeHistory != null) {
                    // Only status "1" counts as success; any other status shows the server's msg
                    // in a toast and leaves the list and placeholder as they were.
                    if (mConsumeHistory.status.equals("1")) {
                        mData = mConsumeHistory.data;
                        if (mData != null) {
                            // An empty list, a missing data list and an unparseable response all
                            // show the placeholder instead of rows.
                            if (mData.size() > 0) {
                                mIv_default.setVisibility(View.GONE);
                                // Reusing the adapter works because it reads the mData field on
                                // every call, so after mData is reassigned a notify is enough to
                                // show the new rows.
                                if (mAdapter == null) {
                                    mAdapter = new ConsumeHistoryAdapter();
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
                        MToast.show(mConsumeHistory.msg);
                    }
                } else {
                    mIv_default.setVisibility(View.VISIBLE);
                }
            }
        }, new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String JSON) {
            }
        });
    }

    /**
     * Serves rows straight from mData; it is attached only once mData holds at least one record.
     */
    private class ConsumeHistoryAdapter extends BaseAdapter {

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
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_consume_history, null);
                viewHolder.item = (RelativeLayout) convertView.findViewById(R.id.rl_item_consume_history_item);
                viewHolder.created = (TextView) convertView.findViewById(R.id.tv_item_consume_history_created);
                viewHolder.order_number = (TextView) convertView.findViewById(R.id.tv_item_consume_history_order_number);
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_item_consume_history_title);
                viewHolder.payable = (TextView) convertView.findViewById(R.id.tv_item_consume_history_payable);
                viewHolder.status = (TextView) convertView.findViewById(R.id.tv_item_consume_history_status);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Both branches set the margin because a recycled row keeps the margin from its last
            // position: the first row gets none, and every later row gets a top gap of 16 scaled
            // by the height rate.
            if (position == 0) {
                RelativeLayout.LayoutParams item_params = (RelativeLayout.LayoutParams) viewHolder.item.getLayoutParams();
                item_params.setMargins(0, 0, 0, 0);
                viewHolder.item.setLayoutParams(item_params);
            } else {
                RelativeLayout.LayoutParams item_params = (RelativeLayout.LayoutParams) viewHolder.item.getLayoutParams();
                item_params.setMargins(0, (int) (16.0 * UnicornApplication.HEIGHT_RATE), 0, 0);
                viewHolder.item.setLayoutParams(item_params);
            }
            // Each record's fields go to setText as they are, with no formatting applied here.
            viewHolder.created.setText(mData.get(position).created);
            viewHolder.order_number.setText(mData.get(position).order_number);
            viewHolder.title.setText(mData.get(position).title);
            viewHolder.status.setText(mData.get(position).status);
            viewHolder.payable.setText(mData.get(position).payable);
            return convertView;
        }

    }

}
