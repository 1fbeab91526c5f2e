/*
 * Lists the user's refunds as the server returns them, fetched by one POST carrying the saved
 * oauth token pair. initView inflates the layout. initData scales the placeholder image, finds the
 * list, sends the request, and disables both pull gestures. The success callback turns the JSON
 * into a RefundHistory bean. Depending on its status and data, the callback binds rows through the
 * adapter, shows the placeholder, or toasts the server message. Each row shows the creation time,
 * order number, title, status, and payable amount of one refund.
 */
package com.fenronix.unicorn.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.RefundHistory;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.RefreshListView;
import com.fenronix.unicorn.volley.VolleySingleton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 退款记录
 */
public class RefundHistoryFragment extends BaseFragment {
    private ImageView mIv_default;
    private RefreshListView mList;
    private RefundHistory mRefundHistory;
    private List<RefundHistory.DataBean> mData;
    private RefundHistoryAdapter mAdapter;

    @Override
    public View initView() {
        view = View.inflate(context, R.layout.fragment_refund_history, null);
        return view;
    }

    @Override
    public void initData() {
        mIv_default = (ImageView) view.findViewById(R.id.iv_fragment_refund_history_default);
        RelativeLayout.LayoutParams iv_default_params = (RelativeLayout.LayoutParams) mIv_default.getLayoutParams();
        // The placeholder has a base size of 231 by 170 multiplied by the app's width and height
        // rates. For example, a height rate of 0.5 gives 85 pixels high.
        iv_default_params.width = (int) (231 * UnicornApplication.WIDTH_RATE);
        iv_default_params.height = (int) (170 * UnicornApplication.HEIGHT_RATE);
        mIv_default.setLayoutParams(iv_default_params);

        mList = (RefreshListView) view.findViewById(R.id.rlv_fragment_refund_history_list);
        initRefundHistory();
        mList.setPullLoadEnable(false);
        mList.setPullRefreshEnable(false);
    }

    public void initRefundHistory() {
        Map<String, String> params = new HashMap<>();
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        // Both token values fall back to empty strings when nothing has been saved.
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));

        VolleySingleton.getVolleySingleton(context).StringPost("https://www.shop.example/api_v1/Vip/refund_log", "", params, new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String result) {
                // If parsing gives no bean, the placeholder is shown. If the status is not "1",
                // only the server msg is toasted. A null or empty data list shows the placeholder
                // instead of rows.
                mRefundHistory = JsonUtils.parseJsonToBean(result, RefundHistory.class);
                if (mRefundHistory != null) {
                    if (mRefundHistory.status.equals("1")) {
                        mData = mRefundHistory.data;
                        if (mData != null) {
                            if (mData.size() > 0) {
                                mIv_default.setVisibility(View.GONE);

                                // The first load with rows creates and binds the adapter. Later
                                // loads notify the existing adapter, which reads the new mData
                                // through the field.
                                if (mAdapter == null) {
                                    mAdapter = new RefundHistoryAdapter();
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
                        MToast.show(mRefundHistory.msg);
                    }
                } else {
                    mIv_default.setVisibility(View.VISIBLE);
                }
            }
        }, new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String result) {

            }
        });
    }

    /**
     * This adapter is attached only once mData holds at least one row.
     */
    private class RefundHistoryAdapter extends BaseAdapter {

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
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are looked up only when a row is first inflated. A recycled row gets its
            // cached holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_refund_history, null);
                holder.item = (RelativeLayout) convertView.findViewById(R.id.rl_item_refund_history_item);
                holder.created = (TextView) convertView.findViewById(R.id.tv_item_refund_history_created);
                holder.order_number = (TextView) convertView.findViewById(R.id.tv_item_refund_history_order_number);
                holder.title = (TextView) convertView.findViewById(R.id.tv_item_refund_history_title);
                holder.status = (TextView) convertView.findViewById(R.id.tv_item_refund_history_status);
                holder.payable = (TextView) convertView.findViewById(R.id.tv_item_refund_history_payable);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The first row sits flush at the top, while later rows get a top margin of 16 scaled
            // by the height rate; a rate of 1.5 gives 24 pixels. Both branches set the margin
            // because recycled rows keep their old params.
            if (position == 0) {
                RelativeLayout.LayoutParams item_params = (RelativeLayout.LayoutParams) holder.item.getLayoutParams();
                item_params.setMargins(0, 0, 0, 0);
                holder.item.setLayoutParams(item_params);
            } else {
                RelativeLayout.LayoutParams item_params = (RelativeLayout.LayoutParams) holder.item.getLayoutParams();
                item_params.setMargins(0, (int) (16 * UnicornApplication.HEIGHT_RATE), 0, 0);
                holder.item.setLayoutParams(item_params);
            }

            // The five texts come straight from the bean at this position, unformatted.
            holder.created.setText(mData.get(position).created);
            holder.order_number.setText(mData.get(position).order_number);
            holder.title.setText(mData.get(position).title);
            holder.status.setText(mData.get(position).status);
            holder.payable.setText(mData.get(position).payable);
            return convertView;
        }
    }

    /**
     * Holds one refund row's views so they are looked up once per inflated row.
     */
    static class ViewHolder {
        public RelativeLayout item;
        public TextView created;
        public TextView order_number;
        public TextView title;
        public TextView status;
        public TextView payable;

    }
}
