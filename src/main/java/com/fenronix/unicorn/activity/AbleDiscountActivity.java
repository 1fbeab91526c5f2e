/*
 * Lists the coupons usable for the amount in the money extra, optionally narrowed by opt_item, and
 * returns the chosen coupon to the caller. onCreate wires the back button and the row click, then
 * initDiscount posts the stored OAuth tokens with those values. On status "1" with data, the
 * returned list becomes mData and a new adapter is set. The default image shows when that list is
 * empty, when parsing fails, or when another status comes back. Tapping a row sets result code 522
 * with that coupon's uc_id and finishes.
 */
package com.fenronix.unicorn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.Discount;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleySingleton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可用优惠券: 列出这笔金额(extra money, opt_item)可用的优惠券, 点选后返回522和uc_id.
 */
public class AbleDiscountActivity extends SwipeBackActivity {

    private ListView mList;
    private ImageView mIv_default;
    /**
     * Null until a successful response. The adapter is created at the same moment, so rows, and
     * therefore row clicks, exist only after this is set.
     */
    private List<Discount.DataBean> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_able_discount);
        findViewById(R.id.iv_activity_able_discount_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mIv_default = (ImageView) findViewById(R.id.iv_activity_able_discount_default);
        mList = (ListView) findViewById(R.id.lv_activity_able_discount);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The row position indexes mData, the same list the adapter draws from.
                intent.putExtra("uc_id", mData.get(position).uc_id);
                // Leaving through the back button sets no result, so the caller then gets the
                // default canceled code instead of 522.
                setResult(522, intent);
                finish();
            }
        });
        initDiscount();
    }

    private void initDiscount() {
        Map<String, String> params = new HashMap<>();
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        params.put("money", getIntent().getStringExtra("money"));
        // opt_item is sent only when the extra exists; otherwise the key is left out rather than
        // sent as null.
        if (getIntent().hasExtra("opt_item")) {
            params.put("opt_item", getIntent().getStringExtra("opt_item"));
        }
        VolleySingleton.getVolleySingleton(this).StringPost("https://www.app.example/api_v1/Bespeak/new_coupon_able_list", "", params, new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String result) {
                Discount discount = JsonUtils.parseJsonToBean(result, Discount.class);
                if (discount != null && TextUtils.equals("1", discount.status) && discount.data != null) {
                    mData = discount.data;
                    mList.setAdapter(new AbleDiscountAdapter());
                    // A valid but empty list shows the default image instead of a blank list.
                    mIv_default.setVisibility(mData.size() > 0 ? View.GONE : View.VISIBLE);
                } else {
                    mIv_default.setVisibility(View.VISIBLE);
                    // A null parse result has no message, so only the default image appears.
                    if (discount != null) {
                        MToast.show(discount.msg);
                    }
                }
            }
        }, new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String result) {

            }
        });
    }

    private class AbleDiscountAdapter extends BaseAdapter {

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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycling is possible because every row uses one layout. All five fields are
            // rewritten on each call, so a reused row keeps no stale text.
            if (convertView == null) {
                convertView = View.inflate(AbleDiscountActivity.this, R.layout.item_unused_discount, null);
            }
            Discount.DataBean bean = mData.get(position);
            ((TextView) convertView.findViewById(R.id.tv_discount_item_worth)).setText(bean.worth);
            ((TextView) convertView.findViewById(R.id.tv_discount_item_title)).setText(bean.title);
            ((TextView) convertView.findViewById(R.id.tv_discount_item_type)).setText(bean.type);
            ((TextView) convertView.findViewById(R.id.tv_discount_item_where)).setText(bean.where);
            ((TextView) convertView.findViewById(R.id.tv_discount_item_end_time)).setText(bean.end_time);
            return convertView;
        }
    }
}
