/*
 * Shows the user's recharge log as a list fetched by one POST carrying the saved oauth token pair.
 * initView inflates the layout. initData sizes the placeholder image, finds the list, starts the
 * request, and then turns off pull refresh and pull load. The success callback parses the JSON
 * into a RechargeHistory bean and then does one of three things: it shows the rows, shows the
 * placeholder, or toasts the server's message. The adapter reads the mData field directly, so rows
 * from a later request reach the screen through notifyDataSetChanged.
 */
package com.fenronix.unicorn.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.RechargeHistory;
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
 * 充值记录
 */
public class RechargeHistoryFragment extends BaseFragment {
    private ImageView mIv_default;
    private RefreshListView mList;
    private RechargeHistory mRechargeHistory;
    private List<RechargeHistory.DataBean> mData;
    private RechargeHistoryAdapter mAdapter;

    @Override
    public View initView() {
        view = View.inflate(context, R.layout.fragment_recharge_history, null);
        return view;
    }

    @Override
    public void initData() {
        mIv_default = (ImageView) view.findViewById(R.id.iv_fragment_recharge_history_default);
        RelativeLayout.LayoutParams iv_default_params = (RelativeLayout.LayoutParams) mIv_default.getLayoutParams();
        // The placeholder is 231 by 170 base units scaled by the app's width and height rates. For
        // example, a width rate of 1.5 gives (int) 346.5, which is 346 pixels wide.
        iv_default_params.width = (int) (231 * UnicornApplication.WIDTH_RATE);
        iv_default_params.height = (int) (170 * UnicornApplication.HEIGHT_RATE);
        mIv_default.setLayoutParams(iv_default_params);

        mList = (RefreshListView) view.findViewById(R.id.rlv_fragment_recharge_history_list);
        initRechargeHistory();
        // Both pull gestures are disabled, so the list shows only what a single request returns,
        // with no paging.
        mList.setPullLoadEnable(false);
        mList.setPullRefreshEnable(false);
    }

    public void initRechargeHistory() {
        Map<String, String> params = new HashMap<>();
        // A token that is not saved is sent as an empty string rather than being left out of the
        // request.
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));

        VolleySingleton.getVolleySingleton(context).StringPost("https://www.shop.example/api_v1/Vip/recharge_log106", "", params, new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String result) {
                // Outcomes of the response: status "1" with rows hides the placeholder and shows
                // the rows. Status "1" with null or empty data shows the placeholder. Any other
                // status toasts msg and leaves the placeholder as it was. A response that does not
                // parse into a bean shows the placeholder.
                mRechargeHistory = JsonUtils.parseJsonToBean(result, RechargeHistory.class);
                if (mRechargeHistory != null) {
                    if (mRechargeHistory.status.equals("1")) {
                        mData = mRechargeHistory.data;
                        if (mData != null) {
                            if (mData.size() > 0) {
                                mIv_default.setVisibility(View.GONE);

                                // The adapter is created and bound only once. A later call to
                                // initRechargeHistory only notifies it, because the adapter reads
                                // whatever list mData now holds.
                                if (mAdapter == null) {
                                    mAdapter = new RechargeHistoryAdapter();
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
                        MToast.show(mRechargeHistory.msg);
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
     * Binds mData rows to the item_recharge_history layout, using the ViewHolder pattern to reuse
     * row views.
     */
    private class RechargeHistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 while mData is null, so the count is safe to read before any load has
            // finished.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply row positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its views looked up once, then the holder is stored in the
            // tag. A recycled row reuses that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_recharge_history, null);
                holder.item = (LinearLayout) convertView.findViewById(R.id.ll_item_recharge_history_item);
                holder.created = (TextView) convertView.findViewById(R.id.tv_item_recharge_history_created);
                holder.pay_type = (TextView) convertView.findViewById(R.id.tv_rechange_from);
                holder.recharge = (TextView) convertView.findViewById(R.id.tv_recharge);
                holder.total_money = (TextView) convertView.findViewById(R.id.tv_balance);
                holder.give = (TextView) convertView.findViewById(R.id.tv_give);
                holder.after_give = (TextView) convertView.findViewById(R.id.tv_after_give);
                holder.after_balance = (TextView) convertView.findViewById(R.id.tv_after_balance);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The first row has no top margin, and every later row gets 16 base units scaled by
            // the height rate; a rate of 2 gives 32 pixels. Both branches set the margin because a
            // recycled row may still carry the other value.
            if (position == 0) {
                LinearLayout.LayoutParams item_params = (LinearLayout.LayoutParams) holder.item.getLayoutParams();
                item_params.setMargins(0, 0, 0, 0);
                holder.item.setLayoutParams(item_params);
            } else {
                LinearLayout.LayoutParams item_params = (LinearLayout.LayoutParams) holder.item.getLayoutParams();
                item_params.setMargins(0, (int) (16 * UnicornApplication.HEIGHT_RATE), 0, 0);
                holder.item.setLayoutParams(item_params);
            }

            // All seven texts are copied from the bean exactly as the server sent them, with no
            // formatting.
            RechargeHistory.DataBean dataBean = mData.get(position);
            holder.created.setText(dataBean.created);
            holder.pay_type.setText(dataBean.pay_type);
            holder.recharge.setText(dataBean.recharge);
            holder.give.setText(dataBean.give);
            holder.after_balance.setText(dataBean.after_balance);
            holder.total_money.setText(dataBean.total_money);
            holder.after_give.setText(dataBean.after_give);
            return convertView;
        }
    }

    /**
     * Caches one row's views so getView does not repeat findViewById on recycled rows.
     */
    static class ViewHolder {
        public LinearLayout item;
        public TextView created;
        public TextView pay_type;
        public TextView recharge;
        public TextView give;
        public TextView after_balance;
        public TextView total_money;
        public TextView after_give;

    }
}
