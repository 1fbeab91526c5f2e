/*
 * Shows a list of orders parsed from the "json" intent extra, each with a checkbox, and lets the
 * user pick some of them and send the pick back to the calling screen. Any ids in the "order_list"
 * extra start out selected. Three arrays share one index per order: mData, the adapter's
 * isSelected and order_ids, while checkNum and total_money hold the count and sum of the selected
 * rows. Row clicks and the select-all box both update that shared state and the total text. Submit
 * reads the total back from the text and returns it along with the joined order ids.
 */
package com.fenronix.unicorn.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.NoInvoiceOrder;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.RoundedImageView;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleySingleton;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class InvoiceSelectOrderActivity extends SwipeBackActivity implements View.OnClickListener {


    private ImageView mIv_back;
    private CheckBox mCb_all;
    private TextView mTv_total_money;
    private Button mBt_submit;
    private ListView mList;

    private InvoiceSelectOrderAdapter mAdapter;
    /**
     * The same list object as mNoInvoiceOrder.data; the adapter and every click handler index into
     * it by list position.
     */
    private List<NoInvoiceOrder.DataBean> mData;
    private NoInvoiceOrder mNoInvoiceOrder;

    /**
     * Number of selected rows; once it reaches isSelected.length, the select-all box is shown
     * checked.
     */
    private int checkNum;
    /**
     * Sum of the payable values of the selected rows; row clicks change it by one order at a time,
     * and select-all rebuilds it from zero.
     */
    private double total_money;
    /** Always two decimals and at least one integer digit, with '.' whatever the locale: 3.5 shows as "3.50", 0 as "0.00". */
    private final DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
    /**
     * Holds the incoming comma-separated preselection at first; submit later overwrites it with
     * the joined ids it sends back.
     */
    private String order_list;
    /**
     * Holds, per row, the order id when that row is selected; otherwise null if the row was never
     * selected, or "" after it is deselected, and submit skips both cases.
     */
    private String[] order_ids;
    private String mJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData reads mList, mTv_total_money and
        // mCb_all.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_select_order);

        initView();
        initData();
    }

    private void initView() {
        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_activity_invoice_select_order_title);
        RelativeLayout.LayoutParams rl_title_params = (RelativeLayout.LayoutParams) rl_title.getLayoutParams();
        // Each size is a fixed number times a UnicornApplication rate, cut down to an int; with a
        // rate of 1.5, 88 becomes 132 pixels.
        rl_title_params.height = (int) (88 * UnicornApplication.HEIGHT_RATE);
        rl_title.setLayoutParams(rl_title_params);

        mIv_back = (ImageView) findViewById(R.id.iv_activity_invoice_select_order_back);
        RelativeLayout.LayoutParams ib_back_params = (RelativeLayout.LayoutParams) mIv_back.getLayoutParams();
        ib_back_params.width = (int) (98 * UnicornApplication.WIDTH_RATE);
        mIv_back.setLayoutParams(ib_back_params);
        mIv_back.setPadding((int) (28 * UnicornApplication.WIDTH_RATE), (int) (22 * UnicornApplication.HEIGHT_RATE), 0, (int) (22 * UnicornApplication.HEIGHT_RATE));

        TextView tv_title = (TextView) findViewById(R.id.tv_activity_invoice_select_order_title);
        // COMPLEX_UNIT_PX uses the scaled number as raw pixels, so the system's font scaling is
        // not applied on top of the rate.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * UnicornApplication.FONT_SIZE_RATE);


        RelativeLayout rl_all = (RelativeLayout) findViewById(R.id.rl_activity_invoice_select_order_all);
        RelativeLayout.LayoutParams rl_all_params = (RelativeLayout.LayoutParams) rl_all.getLayoutParams();
        rl_all_params.height = (int) (110 * UnicornApplication.HEIGHT_RATE);
        rl_all.setLayoutParams(rl_all_params);

        mCb_all = (CheckBox) findViewById(R.id.cb_activity_invoice_select_order_all);
        RelativeLayout.LayoutParams cb_all_params = (RelativeLayout.LayoutParams) mCb_all.getLayoutParams();
        cb_all_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
        mCb_all.setLayoutParams(cb_all_params);
        Drawable drawable = getResources().getDrawable(R.drawable.selector_no_invoice_order_checkbox);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
        // first or the checkbox icon has no size.
        drawable.setBounds(0, 0, (int) (44 * UnicornApplication.FONT_SIZE_RATE), (int) (44 * UnicornApplication.FONT_SIZE_RATE));
        mCb_all.setCompoundDrawables(drawable, null, null, null);
        mCb_all.setCompoundDrawablePadding((int) (28 * UnicornApplication.WIDTH_RATE));
        mCb_all.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

        mTv_total_money = (TextView) findViewById(R.id.tv_activity_invoice_select_order_total_money);
        RelativeLayout.LayoutParams tv_total_money_params = (RelativeLayout.LayoutParams) mTv_total_money.getLayoutParams();
        tv_total_money_params.setMargins(0, 0, (int) (28 * UnicornApplication.WIDTH_RATE), 0);
        mTv_total_money.setLayoutParams(tv_total_money_params);
        mTv_total_money.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

        TextView tv_total_money_hint = (TextView) findViewById(R.id.tv_activity_invoice_select_order_total_money_hint);
        RelativeLayout.LayoutParams tv_total_money_hint_params = (RelativeLayout.LayoutParams) tv_total_money_hint
                .getLayoutParams();
        tv_total_money_hint_params.setMargins(0, 0, (int) (20 * UnicornApplication.WIDTH_RATE), 0);
        tv_total_money_hint.setLayoutParams(tv_total_money_hint_params);

        RelativeLayout rl_submit = (RelativeLayout) findViewById(R.id.rl_activity_invoice_select_order_submit);
        rl_submit.setPadding(0, 0, 0, (int) (24 * UnicornApplication.HEIGHT_RATE));

        mBt_submit = (Button) findViewById(R.id.bt_activity_invoice_select_order_submit);
        RelativeLayout.LayoutParams bt_submit_params = (RelativeLayout.LayoutParams) mBt_submit.getLayoutParams();
        bt_submit_params.width = (int) (366 * UnicornApplication.WIDTH_RATE);
        bt_submit_params.height = (int) (80 * UnicornApplication.HEIGHT_RATE);
        bt_submit_params.setMargins(0, (int) (30 * UnicornApplication.HEIGHT_RATE), 0, 0);
        mBt_submit.setLayoutParams(bt_submit_params);
        mBt_submit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38 * UnicornApplication.FONT_SIZE_RATE);

        TextView tv_state1 = (TextView) findViewById(R.id.tv_activity_invoice_select_order_state1);
        RelativeLayout.LayoutParams tv_state1_params = (RelativeLayout.LayoutParams) tv_state1.getLayoutParams();
        tv_state1_params.setMargins(0, (int) (10 * UnicornApplication.HEIGHT_RATE), 0, 0);
        tv_state1.setLayoutParams(tv_state1_params);
        tv_state1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * UnicornApplication.FONT_SIZE_RATE);

        TextView tv_state2 = (TextView) findViewById(R.id.tv_activity_invoice_select_order_state2);
        RelativeLayout.LayoutParams tv_state2_params = (RelativeLayout.LayoutParams) tv_state2.getLayoutParams();
        tv_state2_params.setMargins(0, (int) (2 * UnicornApplication.HEIGHT_RATE), 0, 0);
        tv_state2.setLayoutParams(tv_state2_params);
        tv_state2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * UnicornApplication.FONT_SIZE_RATE);

        mList = (ListView) findViewById(R.id.lv_activity_invoice_select_order_list);
    }

    private void initData() {
        Intent intent = getIntent();
        mJson = intent.getStringExtra("json");
        // The parsed bean and its data list must be non-null, since the adapter and order_ids are
        // both sized from that list.
        mNoInvoiceOrder = JsonUtils.parseJsonToBean(mJson, NoInvoiceOrder.class);
        mData = mNoInvoiceOrder.data;
        // Parallel to mData; entries stay null until a row is selected.
        order_ids = new String[mNoInvoiceOrder.data.size()];

        // The adapter's constructor reads mData to size isSelected, so it must be created after
        // mData is assigned.
        mAdapter = new InvoiceSelectOrderAdapter();
        mList.setAdapter(mAdapter);
        if (mData.size() > 0) {
            order_list = intent.getStringExtra("order_list");

            // Preselect the orders passed in as a comma-separated list
            for (int i = 0; i < mData.size(); i++) {
                // Each row is compared with every id in order_list, and break stops at the first
                // match, so a repeated id still counts a row only once; for order_list "a,b" and
                // rows a, c, b, rows 0 and 2 are selected and checkNum is 2.
                for (int j = 0; j < order_list.split(",").length; j++) {
                    if (mData.get(i).order_id.equals(order_list.split(",")[j])) {
                        mAdapter.isSelected[i] = true;
                        order_ids[i] = mData.get(i).order_id;
                        checkNum++;
                        // Each payable string is parsed as a Double and added to a double running
                        // total.
                        total_money += Double.valueOf(mData.get(i).payable);
                        break;
                    }
                }
            }
        }
        // With nothing preselected the text reads "¥0.00"; submit later strips the first character
        // to get the number back.
        mTv_total_money.setText("¥" + df.format(total_money));

        // When there are no orders, 0 >= 0 holds, so the select-all box starts checked.
        if (checkNum >= mAdapter.isSelected.length) {
            mCb_all.setTextColor(getResources().getColor(R.color.black));
            mCb_all.setChecked(true);
        } else {
            mCb_all.setTextColor(getResources().getColor(R.color.gray));
            mCb_all.setChecked(false);
        }

        mIv_back.setOnClickListener(this);
        mCb_all.setOnClickListener(this);

        // By the time onClick runs, the CheckBox has already toggled itself, so isChecked() gives
        // the state the user just chose.
        mCb_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The count and total restart from zero rather than adjusting, so rows that were
                // already selected are not added twice.
                total_money = 0;
                checkNum = 0;
                if (mCb_all.isChecked()) {
                    mCb_all.setTextColor(getResources().getColor(R.color.black));

                    // Selecting all sets every row's flag and id and adds every payable; with
                    // payables 10 and 2.5 the total becomes 12.50.
                    for (int i = 0; i < mAdapter.isSelected.length; i++) {
                        mAdapter.isSelected[i] = true;
                        order_ids[i] = mData.get(i).order_id;
                        checkNum++;
                        total_money += Double.valueOf(mData.get(i).payable);
                    }
                } else {
                    checkNum = 0;
                    mCb_all.setTextColor(getResources().getColor(R.color.gray));
                    // Clearing all leaves the total at the 0 set above and marks each id as "",
                    // which submit skips.
                    for (int i = 0; i < mAdapter.isSelected.length; i++) {
                        mAdapter.isSelected[i] = false;
                        order_ids[i] = "";
                    }
                }
                mTv_total_money.setText("¥" + df.format(total_money));
                // Redraws the visible rows so their checkboxes pick up the new isSelected values
                // in getView.
                mAdapter.notifyDataSetChanged();
            }
        });

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The holder comes from the tag set in getView; the row's current checkbox state
                // decides whether this click selects or deselects it.
                ViewHolder holder = (ViewHolder) view.getTag();
                if (holder.cb_select.isChecked()) {
                    mAdapter.isSelected[position] = false;
                    order_ids[position] = "";
                    checkNum--;
                    // Only this row's checkbox is changed directly, so no full redraw of the list
                    // is needed.
                    holder.cb_select.setChecked(false);
                    // Subtracts the same parsed value that was added; a total of 30.00 minus a
                    // payable of 12.5 shows "¥17.50".
                    total_money -= Double.valueOf(mData.get(position).payable);
                    mTv_total_money.setText("¥" + df.format(total_money));
                } else {
                    mAdapter.isSelected[position] = true;
                    order_ids[position] = mData.get(position).order_id;
                    checkNum++;
                    holder.cb_select.setChecked(true);
                    total_money += Double.valueOf(mData.get(position).payable);
                    mTv_total_money.setText("¥" + df.format(total_money));
                }

                // Keeps the select-all box in step with the rows; deselecting any single row
                // unchecks it.
                if (checkNum >= mAdapter.isSelected.length) {
                    mCb_all.setTextColor(getResources().getColor(R.color.black));
                    mCb_all.setChecked(true);
                } else {
                    mCb_all.setTextColor(getResources().getColor(R.color.gray));
                    mCb_all.setChecked(false);
                }

            }
        });

        mBt_submit.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_activity_invoice_select_order_back:
                finish();
                break;
            case R.id.bt_activity_invoice_select_order_submit:
                Intent intent = new Intent();
                // The amount is taken from the displayed text after the "¥" sign, so a "0.00"
                // total shows the prompt instead of returning a result.
                if (Double.valueOf(mTv_total_money.getText().toString().substring(1)) > 0) {
                    intent.putExtra("money", mTv_total_money.getText().toString().substring(1));
                    // Joins the ids of the selected rows with commas; ids [a, "", c] give "a,c,".
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < order_ids.length; i++) {
                        if (!TextUtils.isEmpty(order_ids[i])) {
                            buffer.append(order_ids[i] + ",");
                        }
                    }

                    if (!TextUtils.isEmpty(buffer.toString())) {
                        // Drops the trailing comma, turning "a,c," into "a,c".
                        order_list = buffer.toString().substring(0, buffer.toString().length() - 1);
                    }

                    // The caller receives RESULT_OK with the "money" string exactly as shown,
                    // without the sign, and the comma-separated "order_list".
                    if (!TextUtils.isEmpty(order_list)) {
                        intent.putExtra("order_list", order_list);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Shows a toast asking the user to choose orders to invoice.
                        MToast.show("请选择开票订单");
                    }
                } else {
                    MToast.show("请选择开票订单");
                }
                break;
        }
    }

    /**
     * Binds each order to a row and owns isSelected, which the activity writes and getView reads
     * to set each row's checkbox.
     */
    private class InvoiceSelectOrderAdapter extends BaseAdapter {

        private boolean[] isSelected;

        public InvoiceSelectOrderAdapter() {
            // Sized once from mData, so isSelected stays the same length as the list as long as
            // mData does not change size.
            isSelected = new boolean[mData.size()];
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The list position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Sizing and view lookups run only when a row is first inflated; a recycled row reuses
            // the holder stored in its tag.
            if (view == null) {
                holder = new ViewHolder();

                // 加载布局
                view = View.inflate(getApplicationContext(),
                        R.layout.item_no_invoice_order, null);

                // 订单
                holder.rl_item = (RelativeLayout) view.findViewById(R.id.rl_item_no_invoice_order_item);
                RelativeLayout.LayoutParams rl_item_params = (RelativeLayout.LayoutParams) holder.rl_item.getLayoutParams();
                rl_item_params.height = (int) (190 * UnicornApplication.HEIGHT_RATE);

                // 选择
                holder.rl_select = (RelativeLayout) view.findViewById(R.id.rl_item_no_invoice_order_select);
                RelativeLayout.LayoutParams rl_select_params = (RelativeLayout.LayoutParams) holder.rl_select.getLayoutParams();
                rl_select_params.width = (int) (100 * UnicornApplication.WIDTH_RATE);
                holder.rl_select.setLayoutParams(rl_select_params);
                holder.rl_select.setPadding((int) (28 * UnicornApplication.WIDTH_RATE), 0, 0, 0);

                holder.cb_select = (CheckBox) view.findViewById(R.id.cb_item_no_invoice_order_select);
                Drawable drawable = getResources().getDrawable(R.drawable.selector_no_invoice_order_checkbox);
                drawable.setBounds(0, 0, (int) (44 * UnicornApplication.FONT_SIZE_RATE), (int) (44 * UnicornApplication.FONT_SIZE_RATE));
                holder.cb_select.setCompoundDrawables(drawable, null, null, null);

                // 图标
                holder.riv_icon = (RoundedImageView) view.findViewById(R.id.riv_item_no_invoice_order_icon);
                RelativeLayout.LayoutParams riv_icon_params = (RelativeLayout.LayoutParams) holder.riv_icon.getLayoutParams();
                riv_icon_params.width = (int) (148 * UnicornApplication.FONT_SIZE_RATE);
                riv_icon_params.height = (int) (148 * UnicornApplication.FONT_SIZE_RATE);
                holder.riv_icon.setLayoutParams(riv_icon_params);

                // 信息
                holder.rl_info = (RelativeLayout) view.findViewById(R.id.rl_item_no_invoice_order_info);
                RelativeLayout.LayoutParams rl_info_params = (RelativeLayout.LayoutParams) holder.rl_info.getLayoutParams();
                rl_info_params.height = (int) (148 * UnicornApplication.HEIGHT_RATE);
                rl_info_params.setMargins((int) (34 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
                holder.rl_info.setLayoutParams(rl_info_params);

                holder.tv_name = (TextView) view.findViewById(R.id.iv_item_no_invoice_order_name);
                holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

                holder.tv_payable = (TextView) view.findViewById(R.id.tv_item_no_invoice_order_payable);
                RelativeLayout.LayoutParams tv_payable_params = (RelativeLayout.LayoutParams) holder.tv_payable.getLayoutParams();
                tv_payable_params.setMargins(0, 0, (int) (28 * UnicornApplication.WIDTH_RATE), 0);
                holder.tv_payable.setLayoutParams(tv_payable_params);
                holder.tv_payable.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

                holder.tv_number = (TextView) view.findViewById(R.id.tv_item_no_invoice_order_number);
                RelativeLayout.LayoutParams tv_number_params = (RelativeLayout.LayoutParams) holder.tv_number.getLayoutParams();
                tv_number_params.setMargins(0, (int) (83 * UnicornApplication.HEIGHT_RATE), 0, 0);
                holder.tv_number.setLayoutParams(tv_number_params);
                holder.tv_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * UnicornApplication.FONT_SIZE_RATE);

                holder.tv_created = (TextView) view.findViewById(R.id.tv_item_no_invoice_order_created);
                holder.tv_created.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * UnicornApplication.FONT_SIZE_RATE);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // 加载数据
            if (mData.get(position).cover != null) {
                if (!mData.get(position).cover.equals("")) {
                    // URL地址 ----> ImageLoader.ImageListener
                    ImageLoader.ImageListener manImageListener = ImageLoader
                            .getImageListener(holder.riv_icon, 0, 0);
                    // ImageLoader.ImageListener ----> imageLoader.get(url, listener) 解析、显示图片
                    VolleySingleton
                            .getVolleySingleton(getApplicationContext())
                            .getImageLoader()
                            .get(mData.get(position).cover,
                                    manImageListener);

                } else {
                    holder.riv_icon.setImageResource(R.drawable.touxiang_shuiyin);
                }
            } else {
                holder.riv_icon.setImageResource(R.drawable.touxiang_shuiyin);
            }

            holder.tv_name.setText(mData.get(position).name);
            holder.tv_payable.setText("¥" + mData.get(position).payable);
            holder.tv_number.setText("订单号：" + mData.get(position).order_number);
            holder.tv_created.setText("订单日期：" + mData.get(position).created);

            // The checkbox is set from isSelected on every bind, so a recycled row does not keep
            // another order's checked state.
            if (isSelected[position]) {
                holder.cb_select.setChecked(true);
            } else {
                holder.cb_select.setChecked(false);
            }
            return view;
        }
    }

    /**
     * Holds one row's child views; getView stores it as the row's tag, and the item click handler
     * reads it back to reach cb_select.
     */
    static class ViewHolder {
        public RelativeLayout rl_item;
        public RelativeLayout rl_select;
        public RelativeLayout rl_info;
        public RoundedImageView riv_icon;
        public CheckBox cb_select;
        public TextView tv_name;
        public TextView tv_payable;
        public TextView tv_number;
        public TextView tv_created;
    }
}
