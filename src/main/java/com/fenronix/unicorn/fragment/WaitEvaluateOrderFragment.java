/*
 * Shows a paged list of the signed-in user's orders requested with type "3", fetched 20 at a time
 * over Volley and drawn by an inner adapter. initData wires the list and starts the first load.
 * initOrder is the one loader for the first load, pull-to-refresh, load-more and the reload after
 * a child activity returns OK. The shared state mCurrentState (NONE, PULL, PUSH) decides how a
 * response is merged into mResult and how the list indicators are stopped, while mPage and
 * totalPage decide whether more pages are fetched. Each row offers a repeat booking through
 * appointAgain, which opens one of two activities depending on the response, and an evaluation
 * screen.
 */
package com.fenronix.unicorn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.activity.ManAgainAppointActivity;
import com.fenronix.unicorn.activity.NowEvaluateActivity;
import com.fenronix.unicorn.activity.OrderDetailActivity;
import com.fenronix.unicorn.activity.ProductAgainAppointActivity;
import com.fenronix.unicorn.bean.AgainAppointBean;
import com.fenronix.unicorn.bean.Order;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.ImageLevel;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.NetworkUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.RefreshAndTopListView;
import com.fenronix.unicorn.view.RefreshListView;
import com.fenronix.unicorn.view.RoundedImageView;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;
import com.fenronix.unicorn.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WaitEvaluateOrderFragment extends BaseFragment {
    /**
     * Placeholder image shown when the loaded list is empty or the response cannot be parsed; it
     * is sized in initData.
     */
    private ImageView mIv_default;
    /**
     * Inner list taken from the RefreshAndTopListView; initOrder's callbacks stop its refresh and
     * load-more indicators.
     */
    private RefreshListView mList;
    /**
     * Orders backing the adapter; null until the first successful response, then replaced by first
     * and pull loads and appended to by load-more.
     */
    private List<Order.DataBean.ResultBean> mResult;
    /**
     * Last parsed response, checked again after the success handling to decide whether a load-more
     * page counts.
     */
    private Order mOrder;
    private WaitEvaluateOrderAdapter mAdapter;
    /**
     * Kind of load in flight: NONE for idle or a plain load, PULL for refresh, PUSH for load-more;
     * the refresh and load-more listeners start a request only while this is NONE.
     */
    private RefreshListView.State mCurrentState = RefreshListView.State.NONE;
    /**
     * 1-based number of the last page requested; advanced before a load-more request and stepped
     * back when that request fails.
     */
    private int mPage = 1;
    /**
     * Page count from the last successful response; load-more fetches another page only while this
     * exceeds mPage.
     */
    private int totalPage = 1;
    /**
     * Request codes for startActivityForResult; onActivityResult reloads the list for either one
     * when the result is RESULT_OK.
     */
    private static final int ORDER_DETAIL = 0;
    private static final int NOW_EVALUATE = 1;

    @Override
    public View initView() {
        // initData reads this inherited view field for every findViewById, so it depends on the
        // root being stored here first.
        view = View.inflate(context, R.layout.fragment_wait_evaluate_order, null);
        return view;
    }

    @Override
    public void initData() {
        mIv_default = (ImageView) view.findViewById(R.id.iv_fragment_wait_evaluate_order_default);
        RelativeLayout.LayoutParams iv_default_params = (RelativeLayout.LayoutParams) mIv_default.getLayoutParams();
        // Scales the placeholder from a 175x171 base by the app's width and height rates; e.g. a
        // WIDTH_RATE of 1.5 gives 262.5, truncated to a width of 262.
        iv_default_params.width = (int) (175.0 * UnicornApplication.WIDTH_RATE);
        iv_default_params.height = (int) (171.0 * UnicornApplication.HEIGHT_RATE);
        mIv_default.setLayoutParams(iv_default_params);

        mList = ((RefreshAndTopListView) view.findViewById(R.id.ratlv_fragment_wait_evaluate_order)).getListView();

        // State is still NONE here, so initOrder forces page 1, and the response replaces mResult
        // and creates the adapter.
        initOrder(1);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen opens only when Tools.notClick() returns false and the network
                // is available; otherwise the tap is ignored without a message.
                if (!Tools.notClick()) {
                    if (NetworkUtils.isNetworkAvailable()) {
                        Intent intent = new Intent(context, OrderDetailActivity.class);
                        // The clicked position minus one indexes mResult, so list position 1 maps
                        // to the first order at index 0.
                        intent.putExtra("order_id", mResult.get(position - 1).order_id);
                        // ORDER_DETAIL lets onActivityResult reload the list when the detail
                        // screen returns RESULT_OK.
                        startActivityForResult(intent, ORDER_DETAIL);
                    }
                }
            }
        });

        mList.setPullLoadEnable(true);
        mList.setXListViewListener(new RefreshListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A pull is ignored while another load is running; the PULL state makes the
                // success path replace mResult and call finishLoad.
                if (mCurrentState == RefreshListView.State.NONE) {
                    mCurrentState = RefreshListView.State.PULL;

                    initOrder(1);
                }
            }

            @Override
            public void onLoadMore() {
                if (mCurrentState == RefreshListView.State.NONE) {
                    // Without a network the footer shows the load-more error and the state stays
                    // NONE, so the user can try again.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        mList.errLoadMore();
                    } else {
                        // Another page is requested only if orders are already loaded and the
                        // server reported more pages; e.g. mPage 2 with totalPage 3 requests page
                        // 3, while mPage 3 with totalPage 3 ends the footer instead.
                        if (mResult != null && mResult.size() > 0 && (totalPage > mPage)) {
                            mCurrentState = RefreshListView.State.PUSH;
                            // Pre-increment keeps mPage equal to the page being requested; the
                            // success and error handlers step it back if the request fails.
                            initOrder(++mPage);
                        } else {
                            mList.stopLoadMoreAtEnd();
                        }
                    }
                }
            }
        });
    }

    public void initOrder(int page) {
        // Anything but a load-more restarts from page 1, whatever page the caller passed.
        if (mCurrentState != RefreshListView.State.PUSH) {
            page = 1;
            mPage = 1;
        }

        Map<String, String> params = new HashMap<String, String>();
        // Credentials come from shared preferences, and empty strings are sent when they are
        // absent.
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        params.put("type", "3");
        // Fixed page size of 20; the server's totalPage is counted against this size.
        params.put("limit", "20");
        params.put("page", page + "");

        VolleySingleton.getVolleySingleton(context).StringPost("https://www.shop.example/api_v1/Order/get_my_order", "", params, new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String string) {
                mOrder = JsonUtils.parseJsonToBean(string, Order.class);

                // An unparsable response skips all data handling and only shows the placeholder,
                // leaving mResult as it was.
                if (mOrder != null) {
                    if (mOrder.status.equals("1")) {
                        // totalPage is refreshed on every response with status "1", so load-more
                        // always checks against the latest count.
                        totalPage = Tools.toInt(mOrder.data.totalPage);
                        // 下拉刷新
                        if (mCurrentState == RefreshListView.State.PULL) {
                            if (mResult != null) {
                                mResult.clear();
                            }
                            // On a pull the new first page replaces the list reference and mPage
                            // returns to 1; the adapter reads the field, so it sees the new list.
                            mResult = mOrder.data.result;
                            mPage = 1;
                        } else if (mCurrentState == RefreshListView.State.PUSH) {
                            // 上拉加载
                            if (mResult == null) {
                                mResult = new ArrayList<Order.DataBean.ResultBean>();
                            }
                            // Load-more appends the new page to the loaded orders, so the list
                            // grows by up to 20 rows per page.
                            mResult.addAll(mOrder.data.result);
                        } else if (mCurrentState == RefreshListView.State.NONE) {
                            // 普通加载，直接替换数据
                            if (mResult == null) {
                                mResult = new ArrayList<Order.DataBean.ResultBean>();
                            }

                            // In NONE (the first load or a reload after a child activity) the
                            // response page replaces mResult outright; the state stays NONE, since
                            // only PULL and PUSH are reset below.
                            mResult = mOrder.data.result;
                        }

                        // The adapter is created only on the first successful response, because
                        // getCount reads mResult.size() and needs a non-null list; later loads
                        // just notify it.
                        if (mAdapter == null) {
                            mAdapter = new WaitEvaluateOrderAdapter();
                            mList.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        if (mResult.size() > 0) {
                            mIv_default.setVisibility(View.GONE);
                        } else {
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            mIv_default.setVisibility(View.VISIBLE);
                        }
                    } else {
                        MToast.show(mOrder.msg);
                    }
                } else {
                    mIv_default.setVisibility(View.VISIBLE);
                }

                // The load-more footer is enabled only when at least 3 orders are loaded, e.g. 2
                // orders disable it and 3 enable it; this also runs after a failed parse or a
                // status other than "1".
                if (mResult == null || mResult.size() < 3) {
                    mList.setPullLoadEnable(false);
                } else {
                    mList.setPullLoadEnable(true);
                }

                // 结束刷新
                if (mCurrentState == RefreshListView.State.PULL) {
                    finishLoad();
                } else if (mCurrentState == RefreshListView.State.PUSH) {
                    // A load-more whose response did not parse or has a status other than "1"
                    // rolls mPage back, e.g. from 3 to 2, so the next attempt asks for the same
                    // page again.
                    if (mOrder == null || !"1".equals(mOrder.status)) {
                        mPage--;
                    }
                    mList.stopRefresh();
                    mList.stopLoadMore();
                    mList.setRefreshTime("刚刚");
                    // Returning to NONE lets the listeners accept the next pull or load-more.
                    mCurrentState = RefreshListView.State.NONE;
                }

            }
        }, new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String string) {
                // On a request error, a load-more shows the footer error and undoes its page
                // increment, and any other load stops both indicators; both paths return the state
                // to NONE.
                if(mCurrentState == RefreshListView.State.PUSH){
                    mList.errLoadMore();
                    mPage--;
                    mCurrentState = RefreshListView.State.NONE;
                } else {
                    mList.stopRefresh();
                    mList.stopLoadMore();
                    mList.setRefreshTime("刚刚");
                    mCurrentState = RefreshListView.State.NONE;
                }
            }
        });
    }

    private void finishLoad() {
        // Ends a pull refresh; it is called only after a PULL success, which also returns the
        // state to NONE.
        mList.finishRefresh();
        mList.setRefreshTime("刚刚");
        mCurrentState = RefreshListView.State.NONE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results trigger a reload, so a cancelled child activity leaves the list
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ORDER_DETAIL:
                    // 重新加载当前页
                    initOrder(mPage);
                    break;

                case NOW_EVALUATE:
                    // 重新加载当前页
                    initOrder(mPage);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 再次预约
     *
     * @param order_id 订单id
     */
    private void appointAgain(String order_id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_id", order_id);
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));

        VolleyRequest.stringRequestPost(context, "https://www.shop.example/api_v1/Order/again", "", params, new VolleyInterface(context,
                VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                AgainAppointBean againAppointBean = JsonUtils.parseJsonToBean(result, AgainAppointBean.class);
                // An unparsable response ends without any message, and onMyError below is empty as
                // well.
                if (againAppointBean == null) {
                    return;
                }

                if (TextUtils.equals(againAppointBean.status, "1")) {
                    // 判断商品g_id是否为空
                    if (TextUtils.isEmpty(againAppointBean.data.goods.g_id)) {
                        // 没有商品，进入男神再次预约提交订单界面
                        Intent intent = new Intent(context, ManAgainAppointActivity.class);
                        // The whole raw response is passed under the "json" extra, so the target
                        // activity receives all of the server data.
                        intent.putExtra("json", result);
                        startActivity(intent);
                    } else {
                        // 有商品，进入商品再次预约提交订单界面
                        Intent intent = new Intent(context, ProductAgainAppointActivity.class);
                        intent.putExtra("json", result);
                        startActivity(intent);
                    }
                } else {
                    // A status other than "1" shows the server's message instead of opening a
                    // screen.
                    MToast.show(againAppointBean.msg);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
            }
        });
    }

    /**
     * Reads the fragment's mResult field directly instead of keeping a copy, so
     * notifyDataSetChanged after mResult is replaced shows the new list.
     */
    private class WaitEvaluateOrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mResult.size();
        }

        @Override
        public Object getItem(int position) {
            return mResult.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; list clicks rely on the position, not the id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are looked up once per inflated row and cached in its tag; recycled rows reuse
            // the holder.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = View.inflate(context, R.layout.item_order, null);
                holder.item = (LinearLayout) convertView.findViewById(R.id.ll_item_order_item);
                holder.order_number = (TextView) convertView.findViewById(R.id.tv_order_item_order_number);
                holder.appoint_time = (TextView) convertView.findViewById(R.id.tv_order_item_appoint_time);
                holder.rl_go_here = (RelativeLayout) convertView.findViewById(R.id.rl_order_item_gohere);
                holder.address = (TextView) convertView.findViewById(R.id.tv_item_order_address);
                holder.tv_go_here = (TextView) convertView.findViewById(R.id.tv_item_order_go_here);
                holder.status_title = (TextView) convertView.findViewById(R.id.tv_order_item_status_title);
                holder.goods_cover = (RoundedImageView) convertView.findViewById(R.id.riv_item_order_icon);
                LinearLayout.LayoutParams goods_cover_params = (LinearLayout.LayoutParams) holder.goods_cover.getLayoutParams();
                // The cover is a square of 148 times FONT_SIZE_RATE pixels, e.g. 148 px at a rate
                // of 1.0, with a left margin of 24 times WIDTH_RATE.
                goods_cover_params.width = (int) (148 * UnicornApplication.FONT_SIZE_RATE);
                goods_cover_params.height = (int) (148 * UnicornApplication.FONT_SIZE_RATE);
                goods_cover_params.setMargins((int) (24.0 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
                holder.goods_cover.setLayoutParams(goods_cover_params);
                holder.opt = (LinearLayout) convertView.findViewById(R.id.ll_item_order_opt);
                holder.nickname = (TextView) convertView.findViewById(R.id.tv_order_item_master_nickname);
                holder.level = (ImageView) convertView.findViewById(R.id.iv_item_order_level);
                holder.rl_time = (RelativeLayout) convertView.findViewById(R.id.rl_item_order_spend_time);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_order_item_spend_time);
                holder.payable = (TextView) convertView.findViewById(R.id.tv_item_order_payable);
                holder.bt1 = (Button) convertView.findViewById(R.id.bt_item_order_bt1);
                holder.bt2 = (Button) convertView.findViewById(R.id.bt_item_order_bt2);
                holder.bt3 = (Button) convertView.findViewById(R.id.bt_item_order_bt3);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 每个条目之间的间距
            if (position == 0) {
                // The first row gets no top margin and every other row gets 16 times HEIGHT_RATE;
                // both branches set the margin because a recycled row may carry the other value.
                RelativeLayout.LayoutParams item_params = (RelativeLayout.LayoutParams) holder.item.getLayoutParams();
                item_params.setMargins(0, 0, 0, 0);
                holder.item.setLayoutParams(item_params);
            } else {
                RelativeLayout.LayoutParams item_params = (RelativeLayout.LayoutParams) holder.item.getLayoutParams();
                item_params.setMargins(0, (int) (16.0 * UnicornApplication.HEIGHT_RATE), 0, 0);
                holder.item.setLayoutParams(item_params);
            }

            // 订单编号
            holder.order_number.setText("订单编号" + mResult.get(position).order_number);
            // 预约时间
            holder.appoint_time.setText(mResult.get(position).appoint_time);
            // 订单状态
            holder.status_title.setText(mResult.get(position).status_title);
            // 商品图片获取图片监听器
            ImageLoader.ImageListener studioImageListener = ImageLoader.getImageListener(holder.goods_cover, 0, 0);
            // Uses the goods cover first, then man.photo; when both are empty the drawable is
            // cleared, so a recycled row does not keep a previous image.
            if (!TextUtils.isEmpty(mResult.get(position).goods.cover)) {
                // 有商品
                VolleySingleton.getVolleySingleton(context).getImageLoader().get(mResult.get(position).goods.cover, studioImageListener);
            } else {
                // 没有商品，就显示男神头像
                if (!TextUtils.isEmpty(mResult.get(position).man.photo)) {
                    VolleySingleton.getVolleySingleton(context).getImageLoader().get(mResult.get(position).man.photo, studioImageListener);
                } else {
                    holder.goods_cover.setImageDrawable(null);
                }
            }


            // 服务项目
            holder.opt.removeAllViews();
            // The old option rows are removed first because recycled rows keep their children;
            // each option becomes a numbered row "1 ", "2 ", and so on, with trimmed text at 26
            // times FONT_SIZE_RATE pixels.
            if (mResult.get(position).opt.size() > 0) {
                for (int i = 0; i < mResult.get(position).opt.size(); i++) {
                    View inflate = View.inflate(context, R.layout.item_order_list_opt,
                            null);

                    TextView opt_number = (TextView) inflate.findViewById(R.id.tv_item_order_list_opt_number);
                    TextView opt_detail = (TextView) inflate.findViewById(R.id.tv_item_order_list_opt_detail);

                    opt_number.setText((i + 1) + " ");
                    opt_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * UnicornApplication.FONT_SIZE_RATE);
                    opt_detail.setText((mResult.get(position).opt.get(i)).trim());
                    opt_detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * UnicornApplication.FONT_SIZE_RATE);

                    holder.opt.addView(inflate);
                }
            } else {
                View inflate = View.inflate(context, R.layout.item_order_list_opt,
                        null);
                TextView opt_number = (TextView) inflate.findViewById(R.id.tv_item_order_list_opt_number);
                TextView opt_detail = (TextView) inflate.findViewById(R.id.tv_item_order_list_opt_detail);

                opt_number.setText("");
                opt_detail.setText("");
            }

            // 服务人名字
            holder.nickname.setText(mResult.get(position).man.nickname);
            // 服务人等级
            ImageLevel.setImageLevel(holder.level, mResult.get(position).man.level);
            // 服务时长
            if (!TextUtils.isEmpty(mResult.get(position).total_time)) {
                // The duration row is hidden when total_time is empty, and its text is cleared as
                // well.
                holder.rl_time.setVisibility(View.VISIBLE);
                holder.tv_time.setText(mResult.get(position).total_time);
            } else {
                holder.rl_time.setVisibility(View.GONE);
                holder.tv_time.setText("");
            }

            // 地址
            holder.rl_go_here.setBackgroundColor(Color.TRANSPARENT);
            // The district is joined directly to the address with no separator.
            holder.address.setText(mResult.get(position).district + mResult.get(position).address);
            // The go-here label is always hidden and its background made transparent in this list.
            holder.tv_go_here.setVisibility(View.GONE);


            // 应付款
            holder.payable.setText(mResult.get(position).pay_type + " ¥ " + mResult.get(position).payable);

            // 按钮
            holder.bt1.setText("再次预约");
            // The listeners are set again on every getView so that a recycled button acts on this
            // row's position, not the row it was first built for.
            holder.bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Tools.notClick()) {
                        // 再次预约
                        appointAgain(mResult.get(position).order_id);
                    }
                }
            });
            holder.bt2.setText("立刻评价");
            holder.bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Tools.notClick()) {
                        // 立刻评价
                        Intent intent = new Intent(context, NowEvaluateActivity.class);
                        intent.putExtra("order_id", mResult.get(position).order_id);
                        // NOW_EVALUATE makes onActivityResult reload the list when the evaluation
                        // screen returns RESULT_OK.
                        startActivityForResult(intent, NOW_EVALUATE);
                    }
                }
            });

            // Each row offers only two actions, so the third button is always hidden.
            holder.bt3.setVisibility(View.GONE);

            return convertView;
        }
    }

    /**
     * Static holder, one per inflated row, stored in the row's tag by getView.
     */
    static class ViewHolder {
        public LinearLayout item;
        public TextView order_number;
        public TextView appoint_time;
        public RelativeLayout rl_go_here;
        public TextView address;
        public TextView tv_go_here;
        public TextView status_title;
        public RoundedImageView goods_cover;
        public LinearLayout opt;
        public TextView nickname;
        public ImageView level;
        public RelativeLayout rl_time;
        public TextView tv_time;
        public TextView payable;
        public Button bt1;
        public Button bt2;
        public Button bt3;
    }
}
