/*
 * Loads the signed-in user's invoice history from a server and lists it, showing a placeholder
 * image when there is nothing to list. initView scales the title bar, back button and placeholder
 * by the application's width, height and font ratios. initData then posts the stored OAuth token
 * and secret, parses the JSON reply into HistoryInvoice and binds its data list through the inner
 * adapter. The adapter and the item click listener both read the shared mData field, which the
 * success callback replaces. Tapping a row opens a detail screen for that invoice's oi_id.
 */
package com.fenronix.unicorn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.HistoryInvoice;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.RefreshAndTopListView;
import com.fenronix.unicorn.view.RefreshListView;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvoiceHistoryActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Pull-to-refresh and load-more are both turned off in initData, so the list is filled once
     * per activity start.
     */
    private RefreshListView mList;
    private InvoiceHistoryAdapter mAdapter;
    private ImageView mIv_default;
    private HistoryInvoice mHistoryInvoice;
    /**
     * Set only when the reply's status is "1"; the adapter and click listener read it directly
     * rather than keeping their own copy.
     */
    private List<HistoryInvoice.DataBean> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_history);

        initView();
        initData();
    }

    private void initView() {
        RelativeLayout rl_title = (RelativeLayout)findViewById(R.id.rl_activity_invoice_history_title);
        RelativeLayout.LayoutParams rl_title_params = (RelativeLayout.LayoutParams) rl_title.getLayoutParams();
        // Sizes are written in design units and multiplied by a ratio; with HEIGHT_RATE 1.5 the
        // title bar becomes 88 * 1.5 = 132 px.
        rl_title_params.height = (int) (88 * UnicornApplication.HEIGHT_RATE);
        rl_title.setLayoutParams(rl_title_params);

        ImageView iv_back = (ImageView) findViewById(R.id.iv_activity_invoice_history_back);
        RelativeLayout.LayoutParams ib_back_params = (RelativeLayout.LayoutParams) iv_back.getLayoutParams();
        ib_back_params.width = (int) (98 * UnicornApplication.WIDTH_RATE);
        iv_back.setLayoutParams(ib_back_params);
        // Left padding scales by width and top and bottom by height, shrinking the icon inside its
        // 98-unit-wide touch area.
        iv_back.setPadding((int)(28 * UnicornApplication.WIDTH_RATE), (int) (22 * UnicornApplication.HEIGHT_RATE), 0,
                (int) (22 * UnicornApplication.HEIGHT_RATE));
        iv_back.setOnClickListener(this);

        TextView tv_title = (TextView) findViewById(R.id.tv_activity_invoice_history_title);
        // COMPLEX_UNIT_PX makes the scaled value raw pixels, so the system font scale is not
        // applied on top of FONT_SIZE_RATE.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * UnicornApplication.FONT_SIZE_RATE);

        mIv_default = (ImageView) findViewById(R.id.iv_activity_invoice_history_default);
        RelativeLayout.LayoutParams iv_default_params = (RelativeLayout.LayoutParams) mIv_default.getLayoutParams();
        iv_default_params.width = (int) (130 * UnicornApplication.WIDTH_RATE);
        iv_default_params.height = (int) (182 * UnicornApplication.HEIGHT_RATE);
        mIv_default.setLayoutParams(iv_default_params);

        // The rows and listeners belong to the inner list held by the wrapper view, not to the
        // wrapper itself.
        mList = ((RefreshAndTopListView) findViewById(R.id.ratlv_activity_invoice_history_list)).getListView();
    }

    private void initData() {
        mList.setPullLoadEnable(false);
        mList.setPullRefreshEnable(false);

        Map<String, String> params = new HashMap<>();
        // With no stored token, empty strings are sent and the request still goes out.
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));

        VolleyRequest.stringRequestPost(getApplicationContext(),
                "https://www.vendor.example/api_v1/Vip/get_invoice_list", "", params,
                new VolleyInterface(getApplicationContext(),
                        VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        // A reply that cannot be parsed yields null and falls to the placeholder
                        // branch.
                        mHistoryInvoice = JsonUtils.parseJsonToBean(result, HistoryInvoice.class);

                        if (mHistoryInvoice != null) {
                            // Any status other than "1" shows the server's msg as a toast and
                            // leaves the placeholder and list as they were.
                            if (mHistoryInvoice.status.equals("1")) {
                                mData = mHistoryInvoice.data;

                                if (mData != null) {
                                    if (mData.size() > 0) {
                                        mIv_default.setVisibility(View.GONE);
                                        // The first non-empty reply creates and attaches the
                                        // adapter; later ones only notify it, and it picks up the
                                        // new mData because it reads the field on each call.
                                        if (mAdapter == null) {
                                            mAdapter = new InvoiceHistoryAdapter();
                                            mList.setAdapter(mAdapter);
                                        } else {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        // An empty list and a missing list both show the
                                        // placeholder, but an adapter attached earlier is not
                                        // cleared.
                                        mIv_default.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    mIv_default.setVisibility(View.VISIBLE);
                                }
                            } else {
                                MToast.show(mHistoryInvoice.msg);
                            }
                        } else {
                            mIv_default.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // On a network error only the placeholder is shown; any rows already
                        // listed stay.
                        mIv_default.setVisibility(View.VISIBLE);

                    }
                });

        // Attached before the reply arrives; taps only come once rows exist, since rows come from
        // the adapter over mData.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), HistoryInvoiceDetailActivity.class);
                // Subtracts 1 because the list's first position is a row ahead of the data, so
                // tapping position 1 opens mData index 0.
                intent.putExtra("oi_id", mData.get(position - 1).oi_id);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_activity_invoice_history_back:

                finish();
                break;
        }
    }

    /**
     * Adapter over mData; it is created only after mData is known to be non-empty, so getCount
     * never meets a null list on first binding.
     */
    private class InvoiceHistoryAdapter extends BaseAdapter {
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
            // Row ids are not used; the click handler works from position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Sizing and lookups run only when a row is first inflated; a recycled row keeps its
            // scaled layout and its holder from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.item_history_invoice, null);

                RelativeLayout rl_money = (RelativeLayout) convertView
                        .findViewById(R.id.rl_item_history_invoice_money);
                RelativeLayout.LayoutParams rl_money_params = (RelativeLayout.LayoutParams) rl_money.getLayoutParams();
                // Each section gets a top margin scaled by height: 40 units above the money line,
                // 30 above the title and date lines, 40 above the divider.
                rl_money_params.setMargins(0, (int) (40 * UnicornApplication.HEIGHT_RATE), 0, 0);
                rl_money.setLayoutParams(rl_money_params);

                TextView tv_money_hint = (TextView) convertView.findViewById(R.id.tv_item_history_invoice_money_hint);
                RelativeLayout.LayoutParams tv_money_hint_params = (RelativeLayout.LayoutParams) tv_money_hint.getLayoutParams();
                // Labels sit 28 width units from the left and their values 186 units, giving two
                // aligned columns; with WIDTH_RATE 0.5 that is 14 px and 93 px.
                tv_money_hint_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
                tv_money_hint.setLayoutParams(tv_money_hint_params);
                tv_money_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

                holder.tv_money = (TextView) convertView.findViewById(R.id.tv_item_history_invoice_money);
                RelativeLayout.LayoutParams tv_money_params = (RelativeLayout.LayoutParams) holder.tv_money.getLayoutParams();
                tv_money_params.setMargins((int) (186 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
                holder.tv_money.setLayoutParams(tv_money_params);
                // Money and date values use 24 units against 30 for labels, title and status, so
                // they render smaller.
                holder.tv_money.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * UnicornApplication.FONT_SIZE_RATE);

                RelativeLayout rl_title = (RelativeLayout) convertView
                        .findViewById(R.id.rl_item_history_invoice_title);
                RelativeLayout.LayoutParams rl_title_params = (RelativeLayout.LayoutParams) rl_title.getLayoutParams();
                rl_title_params.setMargins(0, (int) (30 * UnicornApplication.HEIGHT_RATE), 0, 0);
                rl_title.setLayoutParams(rl_title_params);

                TextView tv_title_hint = (TextView) convertView.findViewById(R.id.tv_item_history_invoice_title_hint);
                RelativeLayout.LayoutParams tv_title_hint_params = (RelativeLayout.LayoutParams) tv_title_hint.getLayoutParams();
                tv_title_hint_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
                tv_title_hint.setLayoutParams(tv_title_hint_params);
                tv_title_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_item_history_invoice_title);
                RelativeLayout.LayoutParams tv_title_params = (RelativeLayout.LayoutParams) holder.tv_title.getLayoutParams();
                tv_title_params.setMargins((int) (186 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
                holder.tv_title.setLayoutParams(tv_title_params);
                holder.tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

                RelativeLayout rl_created = (RelativeLayout) convertView
                        .findViewById(R.id.rl_item_history_invoice_created);
                RelativeLayout.LayoutParams rl_created_params = (RelativeLayout.LayoutParams) rl_created.getLayoutParams();
                rl_created_params.setMargins(0, (int) (30 * UnicornApplication.HEIGHT_RATE), 0, 0);
                rl_created.setLayoutParams(rl_created_params);

                TextView tv_created_hint = (TextView) convertView.findViewById(R.id.tv_item_history_invoice_created_hint);
                RelativeLayout.LayoutParams tv_created_hint_params = (RelativeLayout.LayoutParams) tv_created_hint.getLayoutParams();
                tv_created_hint_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
                tv_created_hint.setLayoutParams(tv_created_hint_params);
                tv_created_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

                holder.tv_created = (TextView) convertView.findViewById(R.id.tv_item_history_invoice_created);
                RelativeLayout.LayoutParams tv_created_params = (RelativeLayout.LayoutParams) holder.tv_created.getLayoutParams();
                tv_created_params.setMargins((int) (186 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
                holder.tv_created.setLayoutParams(tv_created_params);
                holder.tv_created.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * UnicornApplication.FONT_SIZE_RATE);

                ImageView iv_line = (ImageView) convertView.findViewById(R.id.iv_item_history_invoice_line);
                RelativeLayout.LayoutParams iv_line_params = (RelativeLayout.LayoutParams) iv_line.getLayoutParams();
                iv_line_params.setMargins(0, (int) (40 * UnicornApplication.HEIGHT_RATE), 0, 0);
                iv_line.setLayoutParams(iv_line_params);

                ImageView iv_more = (ImageView) convertView.findViewById(R.id.iv_item_history_invoice_more);
                RelativeLayout.LayoutParams iv_more_params = (RelativeLayout.LayoutParams) iv_more.getLayoutParams();
                iv_more_params.width = (int) (12 * UnicornApplication.WIDTH_RATE);
                iv_more_params.height = (int) (22 * UnicornApplication.HEIGHT_RATE);
                // The arrow is 12 by 22 units and inset 28 width units from the right edge; the
                // status text keeps an 8-unit right margin.
                iv_more_params.setMargins(0, 0, (int) (28 * UnicornApplication.WIDTH_RATE), 0);
                iv_more.setLayoutParams(iv_more_params);

                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_item_history_invoice_status);
                RelativeLayout.LayoutParams tv_status_params = (RelativeLayout.LayoutParams) holder.tv_status.getLayoutParams();
                tv_status_params.setMargins(0, 0, (int) (8 * UnicornApplication.WIDTH_RATE), 0);
                holder.tv_status.setLayoutParams(tv_status_params);
                holder.tv_status.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Only the four value texts change per row, so only they are reset on every bind,
            // whether the row is new or recycled.
            holder.tv_money.setText("¥" + mData.get(position).money);
            holder.tv_title.setText(mData.get(position).title);
            holder.tv_created.setText(mData.get(position).created);
            holder.tv_status.setText(mData.get(position).status);

            return convertView;
        }
    }

    /**
     * Static so it holds no reference to the activity; it caches the four text views that change
     * per row.
     */
    static class ViewHolder {
        public TextView tv_money;
        public TextView tv_title;
        public TextView tv_created;
        public TextView tv_status;
    }
}
