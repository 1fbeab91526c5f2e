/*
 * Fetches the coupon list for request type "3" and shows it in a list, falling back to a default
 * image when there is nothing to display. initView inflates the layout and scales the image and
 * list margins by the application's width and height rates. initData posts the request, then
 * disables pull-to-load and pull-to-refresh on the list. On success the reply is parsed into a
 * Discount whose data list becomes mData, and the adapter is created or notified. The adapter and
 * holder draw straight from mData, which both network callbacks update or read.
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
import com.fenronix.unicorn.bean.Discount;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.RefreshListView;
import com.fenronix.unicorn.volley.VolleySingleton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UselessDiscountFragment extends BaseFragment{

    /**
     * Assigned in initView; initData and the callbacks assume it is already set.
     */
    private RefreshListView mRlv_list;
    private UselessDiscountAdapter mAdapter;
    private Discount mDiscount;
    /**
     * Holds the list from the most recent reply with status "1"; the adapter reads it at count and
     * bind time rather than copying it.
     */
    private List<Discount.DataBean> mData;
    private ImageView mIv_default;
    @Override
    public View initView() {
        view = View.inflate(context, R.layout.fragment_useless_discount, null);

        //适配默认图
        mIv_default = (ImageView) view.findViewById(R.id.iv_fragment_useless_discount_default);
        RelativeLayout.LayoutParams iv_default_params = (RelativeLayout.LayoutParams) mIv_default.getLayoutParams();
        // Design size times rate, truncated toward zero: a HEIGHT_RATE of 0.75 turns 171.0 into
        // 128.25, so the height becomes 128.
        iv_default_params.width = (int) (203.0 * UnicornApplication.WIDTH_RATE);
        iv_default_params.height = (int) (171.0 * UnicornApplication.HEIGHT_RATE);
        mIv_default.setLayoutParams(iv_default_params);

        //适配RefreshListView
        mRlv_list = (RefreshListView) view.findViewById(R.id.rlv_fragment_useless_discount);
        RelativeLayout.LayoutParams rlv_list_params = (RelativeLayout.LayoutParams) mRlv_list.getLayoutParams();
        // Horizontal margins only; vertical margins are 0.
        rlv_list_params.setMargins((int) (28.0 * UnicornApplication.WIDTH_RATE),0,
                (int) (28.0 * UnicornApplication.WIDTH_RATE),0);
        mRlv_list.setLayoutParams(rlv_list_params);

        return view;
    }

    @Override
    public void initData() {
        initDiscount();
        // These run right after the request is queued, well before its reply is handled.
        mRlv_list.setPullLoadEnable(false);
        mRlv_list.setPullRefreshEnable(false);
    }

    /**
     * Posts the saved token pair with type "3" through the shared Volley wrapper, passing one
     * callback for a response body and one for a failed request.
     */
    public void initDiscount(){
        Map<String,String> params = new HashMap<>();
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token",""));
        params.put("oauth_token_secret",SharedPreferenceUtils.getString("oauth_token_secret",""));
        params.put("type","3");
        VolleySingleton.getVolleySingleton(context).StringPost("https://www.coupon-shop.example/api_v1/Vip/get_coupon","",params, new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String result) {
                mDiscount = JsonUtils.parseJsonToBean(result,Discount.class);
                // When parsing yields null, only the default image changes; mData and the adapter
                // keep their state.
                if (mDiscount != null){
                    if (mDiscount.status.equals("1")){
                        mData = mDiscount.data;
                        if (mData != null){
                            if(mData.size() > 0){
                                mIv_default.setVisibility(View.GONE);
                                // First non-empty list creates and attaches the adapter; later
                                // ones notify it, since it rereads mData.
                                if (mAdapter == null){
                                    mAdapter = new UselessDiscountAdapter();
                                    mRlv_list.setAdapter(mAdapter);
                                }else {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }else {
                                // Notifying on an empty list clears any rows shown earlier,
                                // because getCount now returns 0.
                                mIv_default.setVisibility(View.VISIBLE);
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }else {
                            // Null data behaves like an empty list thanks to the null check in
                            // getCount.
                            mIv_default.setVisibility(View.VISIBLE);
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }else {
                        // A status other than "1" shows the server's msg in a toast and leaves the
                        // default image, mData and the list unchanged.
                        MToast.show(mDiscount.msg);
                    }
                }else {
                    mIv_default.setVisibility(View.VISIBLE);
                }
            }
        }, new VolleySingleton.CallBack() {
            // A failed request shows the default image when there is no list; the list stays as it was.
            @Override
            public void runOnUiThread(String result) {
                if (mData == null || mData.isEmpty()) {
                    mIv_default.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 优惠卷列表adapter
     */
    private class UselessDiscountAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // mData may be null or empty here when a later response carried no coupons.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflation, sizing and view lookup happen only for a brand-new row; a recycled row
            // gets its holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_useless_discount,null);

                //适配item
                holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item_useless_discount_item);
                // Cast requires LinearLayout params on the row root; at HEIGHT_RATE 0.5 the row is
                // 94 high with an 8 bottom margin.
                LinearLayout.LayoutParams rl_item_params = (LinearLayout.LayoutParams) holder.rl_item.getLayoutParams();
                rl_item_params.height = (int) (188.0 * UnicornApplication.HEIGHT_RATE);
                rl_item_params.setMargins(0, 0, 0, (int) (16.0 * UnicornApplication.HEIGHT_RATE));
                holder.rl_item.setLayoutParams(rl_item_params);

                holder.worth = (TextView) convertView.findViewById(R.id.tv_discount_item_worth);
                holder.title = (TextView) convertView.findViewById(R.id.tv_discount_item_title);
                holder.type = (TextView) convertView.findViewById(R.id.tv_discount_item_type);
                holder.where = (TextView) convertView.findViewById(R.id.tv_discount_item_where);
                holder.end_time = (TextView) convertView.findViewById(R.id.tv_discount_item_end_time);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every bind sets all five texts, so nothing from a recycled row's previous item
            // remains.
            holder.worth.setText(mData.get(position).worth);
            holder.title.setText(mData.get(position).title);
            holder.type.setText(mData.get(position).type);
            holder.where.setText(mData.get(position).where);
            holder.end_time.setText(mData.get(position).end_time);
            return convertView;
        }
    }

    /**
     * Caches one row's views as the row's tag; rl_item is used only to set the row's size.
     */
    static class ViewHolder {
        public RelativeLayout rl_item;
        public TextView worth;
        public TextView title;
        public TextView type;
        public TextView where;
        public TextView end_time;
    }

}
