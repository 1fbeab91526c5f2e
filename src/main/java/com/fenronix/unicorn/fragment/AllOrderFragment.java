/*
 * Shows the signed-in user's orders in a list with pull-to-refresh and load-more. Orders are
 * fetched 20 per page with type 1 from the order-list endpoint. mCurrentState (NONE, PULL or PUSH)
 * records which gesture started a fetch; the initOrder callback reads it to decide whether to
 * replace, append or reset the rows, then sets it back to NONE. AllOrderAdapter draws each order
 * and chooses its action buttons from the order's status string. Those buttons lead to the cancel
 * dialog, payment, the appointment-calendar dialog, fill-cost, re-appointment, evaluation or
 * refund screens. Payment first re-fetches the order's page to check its countdown. Any screen
 * started for a result reloads the list when it returns RESULT_OK.
 */
package com.fenronix.unicorn.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.fenronix.unicorn.FillCostActivity;
import com.fenronix.unicorn.MapActivity;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.RefundDetailActivity;
import com.fenronix.unicorn.activity.ManAgainAppointActivity;
import com.fenronix.unicorn.activity.MyEvaluateActivity;
import com.fenronix.unicorn.activity.NowEvaluateActivity;
import com.fenronix.unicorn.activity.OrderDetailActivity;
import com.fenronix.unicorn.activity.OrderPayActivity;
import com.fenronix.unicorn.activity.ProductAgainAppointActivity;
import com.fenronix.unicorn.bean.AgainAppointBean;
import com.fenronix.unicorn.bean.AppointCalendar;
import com.fenronix.unicorn.bean.CancelOrderResult;
import com.fenronix.unicorn.bean.Order;
import com.fenronix.unicorn.bean.UpdateTime;
import com.fenronix.unicorn.dialog.CancelOrderDialog;
import com.fenronix.unicorn.dialog.SelectAppointTimeDialog;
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

public class AllOrderFragment extends BaseFragment {

	/**
	 * Inner list view taken from the RefreshAndTopListView wrapper in initData; it carries both
	 * the refresh header and the load-more footer.
	 */
	private RefreshListView mList;
	private AllOrderAdapter mAdapter;
	/**
	 * Rows behind the adapter. Stays null until the first successful response, is replaced on
	 * refresh and is appended to on load-more.
	 */
	private List<Order.DataBean.ResultBean> mResult;
	/**
	 * Last parsed order response, written by both the initOrder and updateCountDown callbacks.
	 */
	private Order mOrder;
	/**
	 * Gesture in progress. onRefresh and onLoadMore act only while this is NONE, so overlapping
	 * loads are ignored; each request's callback returns it to NONE.
	 */
	private RefreshListView.State mCurrentState = RefreshListView.State.NONE;
	private ImageView mIv_default;
	/**
	 * 1-based number of the last page loaded; totalPage holds the server's page count, which
	 * decides whether load-more may fetch another page.
	 */
	private int mPage = 1;
	private int totalPage = 1;
	/**
	 * Request codes for screens started for a result; on RESULT_OK, onActivityResult reloads the
	 * list for all four.
	 */
	private static final int ORDER_DETAIL = 0;
	private static final int NOW_PAY = 1;
	private static final int NOW_EVALUATE = 2;
	private static final int FILL_COST = 3;

	@Override
	public View initView() {
		view = View.inflate(context, R.layout.fragment_all_order, null);
		return view;
	}

	@Override
	public void initData() {
		// Scales the empty-list placeholder from a 175 by 171 base using the application's width
		// and height rates, e.g. a width rate of 2.0 gives 350 px.
		mIv_default = (ImageView) view.findViewById(R.id.iv_fragment_all_order_default);
		RelativeLayout.LayoutParams iv_default_params = (RelativeLayout.LayoutParams) mIv_default.getLayoutParams();
		iv_default_params.width = (int) (175.0 * UnicornApplication.WIDTH_RATE);
		iv_default_params.height = (int) (171.0 * UnicornApplication.HEIGHT_RATE);
		mIv_default.setLayoutParams(iv_default_params);
		mList = ((RefreshAndTopListView) view.findViewById(R.id.ratlv_fragment_all_oder)).getListView();
		// The first load runs with state NONE, so initOrder fetches page 1 and the callback sets
		// the rows from the response.
		initOrder(1);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Acts only when Tools.notClick() returns false and the network is available;
				// otherwise the tap is ignored silently.
				if (!Tools.notClick()) {
					if (NetworkUtils.isNetworkAvailable()) {
						Intent intent = new Intent(context, OrderDetailActivity.class);
						// Subtracts one from the list position to index mResult; the list is
						// expected to report the first order at position 1.
						intent.putExtra("order_id", mResult.get(position - 1).order_id);
						startActivityForResult(intent, ORDER_DETAIL);
					}
				}
			}
		});
		mList.setPullLoadEnable(true);
		mList.setXListViewListener(new RefreshListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// PULL makes the callback replace every row with page 1 and call finishLoad.
				if (mCurrentState == RefreshListView.State.NONE) {
					mCurrentState = RefreshListView.State.PULL;
					mPage = 1;
					initOrder(1);
				}
			}

			@Override
			public void onLoadMore() {
				// Fetches the next page only when rows exist and pages remain, e.g. mPage 2 with
				// totalPage 3 requests page 3. When mPage has reached totalPage, the footer is set
				// to its end state instead.
				if (mCurrentState == RefreshListView.State.NONE) {
					if (!NetworkUtils.isNetworkAvailable()) {
						mList.errLoadMore();
					} else if (mResult != null && mResult.size() > 0 && (totalPage > mPage)) {
						mCurrentState = RefreshListView.State.PUSH;
						// The page is incremented before the request. The callbacks decrement it
						// again if the response is not a success or the request fails, so the next
						// load-more retries the same page.
						initOrder(++mPage);
					} else {
						mList.stopLoadMoreAtEnd();
					}
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mCurrentState is NONE here, so initOrder ignores mPage, fetches page 1 and replaces the
		// rows with that first page.
		if (resultCode==Activity.RESULT_OK){
			switch (requestCode) {
				case ORDER_DETAIL:
					initOrder(mPage);
					break;
				case NOW_PAY:
					initOrder(mPage);
					break;
				case NOW_EVALUATE:
					initOrder(mPage);
					break;
				case FILL_COST:
					initOrder(mPage);
					break;
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void initOrder(int page) {
		// Only a load-more (PUSH) keeps the requested page; every other caller is reset to page 1.
		if (mCurrentState != RefreshListView.State.PUSH) {
			page = 1;
			mPage = 1;
		}
		Map<String, String> params = new HashMap<String, String>();
		// Credentials come from shared preferences and default to empty strings when absent.
		params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
		params.put("type", "1");
		// Page size of 20; updateCountDown derives page numbers from this same value.
		params.put("limit", "20");
		params.put("page", page + "");
		VolleySingleton.CallBack vi_postOrder = new VolleySingleton.CallBack() {
			@Override
			public void runOnUiThread(String result) {
				mOrder = JsonUtils.parseJsonToBean(result, Order.class);
				if (mOrder != null) {
					// A status of "1" marks success; any other status only shows the server's
					// message and leaves the rows unchanged.
					if (mOrder.status.equals("1")) {
						totalPage = Tools.toInt(mOrder.data.totalPage);
						// Refresh: clears the old list and adopts the response's list, resetting
						// the page to 1.
						if (mCurrentState == RefreshListView.State.PULL) {
							if (mResult != null) {
								mResult.clear();
							}
							mResult = mOrder.data.result;
							mPage = 1;
						} else if (mCurrentState == RefreshListView.State.PUSH) {
							if (mResult == null) {
								mResult = new ArrayList<>();
							}
							mResult.addAll(mOrder.data.result);
						} else if (mCurrentState == RefreshListView.State.NONE) {
							if (mResult == null) {
								mResult = new ArrayList<>();
							}
							mResult = mOrder.data.result;
						}
						// The adapter is created only after mResult has been assigned on this
						// success path, which keeps getCount from reading a null list.
						if (mAdapter == null) {
							mAdapter = new AllOrderAdapter();
							mList.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
						// The placeholder image is shown when the result list is empty and hidden
						// otherwise.
						if (mResult.size() > 0) {
							mIv_default.setVisibility(View.GONE);
						} else {
							mIv_default.setVisibility(View.VISIBLE);
						}
					} else {
						MToast.show(mOrder.msg);
					}
				} else {
					mIv_default.setVisibility(View.VISIBLE);
				}
				// Load-more is enabled only when at least three rows are present; with fewer rows,
				// or none, the footer is turned off.
				if (mResult != null && mResult.size() >= 3) {
					mList.setPullLoadEnable(true);
				} else {
					mList.setPullLoadEnable(false);
				}
				// finishLoad ends the refresh gesture. For load-more, both spinners are stopped
				// and the time label is set to the literal "刚刚" before the state returns to NONE.
				if (mCurrentState == RefreshListView.State.PULL) {
					finishLoad();
				} else if (mCurrentState == RefreshListView.State.PUSH) {
					if (mOrder == null || !"1".equals(mOrder.status)) {
						mPage--;
					}
					mList.stopRefresh();
					mList.stopLoadMore();
					mList.setRefreshTime("刚刚");
					mCurrentState = RefreshListView.State.NONE;
				}
			}
		};
		// Second callback handed to StringPost. For a load-more it shows the footer's error state
		// and rolls the page back, e.g. from 3 to 2. For anything else it stops both spinners; in
		// both cases the state returns to NONE.
		VolleySingleton.CallBack vi_null_postOrder = new VolleySingleton.CallBack() {
			@Override
			public void runOnUiThread(String result) {
				if (mCurrentState == RefreshListView.State.PUSH) {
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
		};
		VolleySingleton.getVolleySingleton(context).StringPost("https://www.shop.example/api_v1/Order/get_my_order", "", params, vi_postOrder, vi_null_postOrder);
	}

	/**
	 * Binds mResult rows to item_order views; getItemId returns the position itself.
	 */
	private class AllOrderAdapter extends BaseAdapter {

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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Holder pattern: the child views are looked up, and the cover image sized, only when
			// a row view is first inflated.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_order, null);
				holder = new ViewHolder();
				holder.item = (LinearLayout) convertView.findViewById(R.id.ll_item_order_item);
				holder.order_number = (TextView) convertView.findViewById(R.id.tv_order_item_order_number);
				holder.status_title = (TextView) convertView.findViewById(R.id.tv_order_item_status_title);
				holder.appoint_time = (TextView) convertView.findViewById(R.id.tv_order_item_appoint_time);
				holder.goods_cover = (RoundedImageView) convertView.findViewById(R.id.riv_item_order_icon);
				LinearLayout.LayoutParams goods_cover_params = (LinearLayout.LayoutParams) holder.goods_cover.getLayoutParams();
				// The cover is a square of 148 scaled by FONT_SIZE_RATE, with a left margin of 24
				// scaled by WIDTH_RATE.
				goods_cover_params.width = (int) (148.0F * UnicornApplication.FONT_SIZE_RATE);
				goods_cover_params.height = (int) (148.0F * UnicornApplication.FONT_SIZE_RATE);
				goods_cover_params.setMargins((int) (24.0 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
				holder.goods_cover.setLayoutParams(goods_cover_params);
				holder.opt = (LinearLayout) convertView.findViewById(R.id.ll_item_order_opt);
				holder.nickname = (TextView) convertView.findViewById(R.id.tv_order_item_master_nickname);
				holder.level = (ImageView) convertView.findViewById(R.id.iv_item_order_level);
				holder.rl_time = (RelativeLayout) convertView.findViewById(R.id.rl_item_order_spend_time);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_order_item_spend_time);
				holder.rl_go_here = (RelativeLayout) convertView.findViewById(R.id.rl_order_item_gohere);
				holder.address = (TextView) convertView.findViewById(R.id.tv_item_order_address);
				holder.tv_go_here = (TextView) convertView.findViewById(R.id.tv_item_order_go_here);
				holder.payable = (TextView) convertView.findViewById(R.id.tv_item_order_payable);
				holder.rl_buttons = (RelativeLayout) convertView.findViewById(R.id.rl_item_order_buttons);
				holder.bt1 = (Button) convertView.findViewById(R.id.bt_item_order_bt1);
				holder.bt2 = (Button) convertView.findViewById(R.id.bt_item_order_bt2);
				holder.bt3 = (Button) convertView.findViewById(R.id.bt_item_order_bt3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both branches set the margin because a recycled view may carry either one: the first
			// row has no top margin, later rows get 16 scaled by HEIGHT_RATE.
			if (position == 0) {
				RelativeLayout.LayoutParams item_params = (RelativeLayout.LayoutParams) holder.item.getLayoutParams();
				item_params.setMargins(0, 0, 0, 0);
				holder.item.setLayoutParams(item_params);
			} else {
				RelativeLayout.LayoutParams item_params = (RelativeLayout.LayoutParams) holder.item.getLayoutParams();
				item_params.setMargins(0, (int) (16.0 * UnicornApplication.HEIGHT_RATE), 0, 0);
				holder.item.setLayoutParams(item_params);
			}
			holder.order_number.setText("订单编号" + mResult.get(position).order_number);
			holder.appoint_time.setText(mResult.get(position).appoint_time);
			holder.status_title.setText(mResult.get(position).status_title);
			//以此方法加载图片
			ImageLoader.ImageListener studioImageListener = ImageLoader.getImageListener(holder.goods_cover, 0, 0);
			// Prefers the goods cover, falls back to the provider's photo, and otherwise clears
			// the drawable so a recycled row does not keep an earlier image.
			if (!TextUtils.isEmpty(mResult.get(position).goods.cover)) {
				VolleySingleton.getVolleySingleton(context).getImageLoader().get(mResult.get(position).goods.cover, studioImageListener);
			} else if (!TextUtils.isEmpty(mResult.get(position).man.photo)) {
				VolleySingleton.getVolleySingleton(context).getImageLoader().get(mResult.get(position).man.photo, studioImageListener);
			} else {
				holder.goods_cover.setImageDrawable(null);
			}
			// The option lines are rebuilt on every bind; clearing first stops a recycled row from
			// accumulating old lines. Each line is numbered from 1 and sized 26 px scaled by
			// FONT_SIZE_RATE.
			holder.opt.removeAllViews();
			if (mResult.get(position).opt.size() > 0) {
				for (int i = 0; i < mResult.get(position).opt.size(); i++) {
					View inflate = View.inflate(context, R.layout.item_order_list_opt, null);
					TextView opt_number = (TextView) inflate.findViewById(R.id.tv_item_order_list_opt_number);
					TextView opt_detail = (TextView) inflate.findViewById(R.id.tv_item_order_list_opt_detail);
					opt_number.setText((i + 1) + " ");
					opt_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26.0F * UnicornApplication.FONT_SIZE_RATE);
					opt_detail.setText(mResult.get(position).opt.get(i).trim());
					opt_detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26.0F * UnicornApplication.FONT_SIZE_RATE);
					holder.opt.addView(inflate);
				}
			} else {
				View inflate = View.inflate(context, R.layout.item_order_list_opt, null);
				TextView opt_number = (TextView) inflate.findViewById(R.id.tv_item_order_list_opt_number);
				TextView opt_detail = (TextView) inflate.findViewById(R.id.tv_item_order_list_opt_detail);
				opt_number.setText("");
				opt_detail.setText("");
			}
			holder.nickname.setText(mResult.get(position).man.nickname);
			ImageLevel.setImageLevel(holder.level, mResult.get(position).man.level);
			// The duration row is shown only when total_time is non-empty.
			if (!TextUtils.isEmpty(mResult.get(position).total_time)) {
				holder.rl_time.setVisibility(View.VISIBLE);
				holder.tv_time.setText(mResult.get(position).total_time);
			} else {
				holder.rl_time.setVisibility(View.GONE);
				holder.tv_time.setText("");
			}
			// Status "2" or "8" makes the address area a button that opens the map with s_id.
			// Other statuses remove the listener and clickability, since the view may be recycled
			// from a clickable row.
			if (mResult.get(position).status.equals("2") || mResult.get(position).status.equals("8")) {
				holder.rl_go_here.setBackgroundResource(R.drawable.order_details_list_gohere);
				holder.tv_go_here.setVisibility(View.VISIBLE);
				holder.rl_go_here.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Tools.notClick()) {
							Intent intent = new Intent(context, MapActivity.class);
							intent.putExtra("s_id", mResult.get(position).s_id);
							startActivity(intent);
						}
					}
				});
			} else {
				holder.rl_go_here.setBackgroundResource(android.R.color.transparent);
				holder.rl_go_here.setOnClickListener(null);
				holder.rl_go_here.setClickable(false);
				holder.tv_go_here.setVisibility(View.GONE);
			}
			holder.address.setText(mResult.get(position).district + mResult.get(position).address);
			// The payable line joins the pay type, a yen sign and the amount.
			holder.payable.setText(mResult.get(position).pay_type + " ¥ " + mResult.get(position).payable);
			holder.bt1.setVisibility(View.VISIBLE);
			// Status "1": bt1 cancels through the confirm dialog, and bt2 pays through
			// updateCountDown, which checks the countdown before opening payment.
			if (mResult.get(position).status.equals("1")) {
				holder.rl_buttons.setVisibility(View.VISIBLE);
				holder.bt1.setVisibility(View.VISIBLE);
				holder.bt1.setText("取消订单");
				holder.bt1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Tools.notClick()) {
							showCancelOrderDialog(mResult.get(position).order_id);
						}
					}
				});
				holder.bt2.setVisibility(View.VISIBLE);
				holder.bt2.setText("立即支付");
				holder.bt2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Tools.notClick()) {
							updateCountDown(position);
						}
					}
				});
				holder.bt3.setVisibility(View.GONE);
			} else if (mResult.get(position).status.equals("2") || mResult.get(position).status.equals("8")) {
				holder.rl_buttons.setVisibility(View.VISIBLE);
				if (TextUtils.equals(mResult.get(position).is_can_cancel, "1")) {
					if (Double.valueOf(mResult.get(position).child) <= 0.0) {
						holder.bt1.setText("更改时间");
						holder.bt1.setVisibility(View.VISIBLE);
						holder.bt1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!Tools.notClick()) {
									getAppointCalendar(mResult.get(position).c_id, mResult.get(position).goods.g_id, mResult.get(position).order_id);
								}
							}
						});
						holder.bt2.setText("补差价");
						holder.bt2.setVisibility(View.VISIBLE);
						holder.bt2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!Tools.notClick()) {
									fillCost(mResult.get(position).order_id);
								}
							}
						});
						holder.bt3.setText("取消订单");
						holder.bt3.setVisibility(View.VISIBLE);
						holder.bt3.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!Tools.notClick()) {
									showCancelOrderDialog(mResult.get(position).order_id);
								}
							}
						});
					} else {
						holder.bt1.setText("取消订单");
						holder.bt1.setVisibility(View.VISIBLE);
						holder.bt1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!Tools.notClick()) {
									showCancelOrderDialog(mResult.get(position).order_id);
								}
							}
						});
						holder.bt2.setText("更改时间");
						holder.bt2.setVisibility(View.VISIBLE);
						holder.bt2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!Tools.notClick()) {
									getAppointCalendar(mResult.get(position).c_id, mResult.get(position).goods.g_id, mResult.get(position).order_id);
								}
							}
						});
						holder.bt3.setVisibility(View.GONE);
					}
				} else {
					if (Double.valueOf(mResult.get(position).child) <= 0.0) {
						holder.bt1.setText("更改时间");
						holder.bt1.setVisibility(View.VISIBLE);
						holder.bt1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!Tools.notClick()) {
									getAppointCalendar(mResult.get(position).c_id, mResult.get(position).goods.g_id, mResult.get(position).order_id);
								}
							}
						});
						holder.bt2.setText("补差价");
						holder.bt2.setVisibility(View.VISIBLE);
						holder.bt2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!Tools.notClick()) {
									fillCost(mResult.get(position).order_id);
								}
							}
						});
						holder.bt3.setVisibility(View.GONE);
					} else {
						holder.bt1.setVisibility(View.GONE);
						holder.bt2.setText("更改时间");
						holder.bt2.setVisibility(View.VISIBLE);
						holder.bt2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!Tools.notClick()) {
									getAppointCalendar(mResult.get(position).c_id, mResult.get(position).goods.g_id, mResult.get(position).order_id);
								}
							}
						});
						holder.bt3.setVisibility(View.GONE);
					}
				}
			} else if (mResult.get(position).status.equals("3")) {
				holder.rl_buttons.setVisibility(View.VISIBLE);
				holder.bt1.setVisibility(View.VISIBLE);
				holder.bt1.setText("再次预约");
				holder.bt1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Tools.notClick()) {
							appointAgain(mResult.get(position).order_id);
						}
					}
				});
				holder.bt2.setVisibility(View.VISIBLE);
				holder.bt2.setText("立刻评价");
				holder.bt2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Tools.notClick()) {
							Intent intent = new Intent(context, NowEvaluateActivity.class);
							intent.putExtra("order_id", mResult.get(position).order_id);
							startActivityForResult(intent, NOW_EVALUATE);
						}
					}
				});
				holder.bt3.setVisibility(View.GONE);
			} else if (mResult.get(position).status.equals("4")) {
				holder.rl_buttons.setVisibility(View.VISIBLE);
				holder.bt1.setVisibility(View.VISIBLE);
				holder.bt1.setText("再次预约");
				holder.bt1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Tools.notClick()) {
							appointAgain(mResult.get(position).order_id);
						}
					}
				});
				holder.bt2.setVisibility(View.VISIBLE);
				holder.bt2.setText("查看评价");
				holder.bt2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Tools.notClick()) {
							Intent intent = new Intent(context, MyEvaluateActivity.class);
							intent.putExtra("order_id", mResult.get(position).order_id);
							startActivity(intent);
						}
					}
				});
				holder.bt3.setVisibility(View.GONE);
			} else if (mResult.get(position).status.equals("5")) {
				holder.rl_buttons.setVisibility(View.VISIBLE);
				holder.bt1.setVisibility(View.GONE);
				holder.bt2.setVisibility(View.VISIBLE);
				holder.bt2.setText("再次预约");
				holder.bt2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Tools.notClick()) {
							appointAgain(mResult.get(position).order_id);
						}
					}
				});
				holder.bt3.setVisibility(View.GONE);
			} else if (mResult.get(position).status.equals("6")) {
				holder.rl_buttons.setVisibility(View.VISIBLE);
				holder.bt1.setVisibility(View.GONE);
				holder.bt2.setVisibility(View.VISIBLE);
				holder.bt2.setText("查看退款进度");
				holder.bt2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Tools.notClick()) {
							Intent intent = new Intent(context, RefundDetailActivity.class);
							intent.putExtra("order_id", mResult.get(position).order_id);
							startActivity(intent);
						}
					}
				});
				holder.bt3.setVisibility(View.GONE);
			} else if (mResult.get(position).status.equals("7")) {
				holder.rl_buttons.setVisibility(View.VISIBLE);
				holder.bt1.setVisibility(View.GONE);
				holder.bt2.setVisibility(View.VISIBLE);
				holder.bt2.setText("再次预约");
				holder.bt2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Tools.notClick()) {
							appointAgain(mResult.get(position).order_id);
						}
					}
				});
				holder.bt3.setVisibility(View.GONE);
			} else if (mResult.get(position).status.equals("9")) {
				holder.rl_buttons.setVisibility(View.GONE);
				holder.bt1.setVisibility(View.GONE);
				holder.bt2.setVisibility(View.GONE);
				holder.bt3.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Caches one row's child views in the row's tag, so rebinding skips findViewById.
	 */
	static class ViewHolder {
		public LinearLayout item;
		public TextView order_number;
		public TextView appoint_time;
		public TextView status_title;
		public RoundedImageView goods_cover;
		public ImageView level;
		public LinearLayout opt;
		public TextView nickname;
		public RelativeLayout rl_time;
		public TextView tv_time;
		public RelativeLayout rl_go_here;
		public TextView address;
		public TextView tv_go_here;
		public TextView payable;
		public RelativeLayout rl_buttons;
		public Button bt1;
		public Button bt2;
		public Button bt3;
	}

	/**
	 * Started for FILL_COST, so a RESULT_OK return reloads the list.
	 */
	private void fillCost(String order_id) {
		Intent intent = new Intent(getActivity(), FillCostActivity.class);
		intent.putExtra("order_id", order_id);
		startActivityForResult(intent, FILL_COST);
	}

	/**
	 * Fetches the appointment calendar for c_id and g_id, sending an empty g_id when none is
	 * given. On status "1" the raw JSON goes to the time dialog, and other statuses toast the
	 * message. A response that cannot be parsed, or a failed request, does nothing.
	 */
	private void getAppointCalendar(final String c_id, final String g_id, final String order_id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("c_id", c_id);
		if (!TextUtils.isEmpty(g_id)) {
			params.put("g_id", g_id);
		} else {
			params.put("g_id", "");
		}
		VolleySingleton.CallBack vi_postCalendar = new VolleySingleton.CallBack() {
			@Override
			public void runOnUiThread(String result) {
				AppointCalendar appointCalendar = JsonUtils.parseJsonToBean(result, AppointCalendar.class);
				if (appointCalendar == null) {
					return;
				}
				if (TextUtils.equals(appointCalendar.status, "1")) {
					showSelectAppointTimeDialog(result, order_id);
				} else {
					MToast.show(appointCalendar.msg);
				}
			}
		};
		VolleySingleton.CallBack vi_null_postCalendar = new VolleySingleton.CallBack() {
			@Override
			public void runOnUiThread(String result) {

			}
		};
		VolleySingleton.getVolleySingleton(context).StringPost("http://www.shop.example/api_v1/Bespeak/calendar_android", "", params, vi_postCalendar, vi_null_postCalendar);
	}

	/**
	 * When the user confirms a slot, refreshActivity builds the new time as
	 * Tools.appointYear(time), a dot, the first five characters of time, a space, then the rest of
	 * time. time must hold at least five characters or substring throws. The result is then posted
	 * through updateTime.
	 */
	private void showSelectAppointTimeDialog(String result, final String order_id) {
		SelectAppointTimeDialog.Builder builder = new SelectAppointTimeDialog.Builder(getActivity(), result, 0, -1, 0);
		builder.setItemClickListener(new SelectAppointTimeDialog.Builder.ExchangeOthersListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}

			@Override
			public void exchangeOthers(String time, int date, int hour) {

			}
		});
		builder.setConfirmButton(new SelectAppointTimeDialog.Builder.ConfirmListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

			@Override
			public void refreshActivity(String time, int date, int hour) {
				String appointTime = Tools.appointYear(time) + "." + time.substring(0, 5) + " " + time.substring(5);
				updateTime(order_id, appointTime);
			}
		});
		SelectAppointTimeDialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
		dialog.show();
	}

	/**
	 * Posts the new appointment time for the order. The list reloads with a toast only when both
	 * the top-level status and data.result equal "1"; a top-level failure toasts the top-level
	 * message.
	 */
	private void updateTime(final String order_id, String appoint_time) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
		params.put("order_id", order_id);
		params.put("appoint_time", appoint_time);
		VolleySingleton.CallBack vi_updateTime = new VolleySingleton.CallBack() {
			@Override
			public void runOnUiThread(String result) {
				UpdateTime updateTime = JsonUtils.parseJsonToBean(result, UpdateTime.class);
				if (updateTime != null) {
					if (TextUtils.equals(updateTime.status, "1")) {
						if (updateTime.data != null) {
							if (TextUtils.equals(updateTime.data.result, "1")) {
								MToast.show(updateTime.data.msg);
								initOrder(mPage);
							}
						}
					} else {
						MToast.show(updateTime.msg);
					}
				}
			}
		};
		VolleySingleton.CallBack vi_null_updateTime = new VolleySingleton.CallBack() {
			@Override
			public void runOnUiThread(String result) {

			}
		};
		VolleySingleton.getVolleySingleton(context).StringPost("https://www.shop.example/api_v1/Order/update_time", "", params, vi_updateTime, vi_null_updateTime);
	}

	/**
	 * Asks the server to prepare a repeat order. On success the raw response goes to the man
	 * re-appointment screen when the returned goods id is empty, and to the product re-appointment
	 * screen otherwise. The error callback does nothing.
	 */
	private void appointAgain(String order_id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", order_id);
		params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
		VolleyRequest.stringRequestPost(context,
				"https://www.shop.example/api_v1/Order/again", "", params,
				new VolleyInterface(context, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
					@Override
					public void onMySuccess(String response) {
						AgainAppointBean againAppointBean = JsonUtils.parseJsonToBean(response, AgainAppointBean.class);
						if (againAppointBean == null) {
							return;
						}
						if (TextUtils.equals(againAppointBean.status, "1")) {
							if (TextUtils.isEmpty(againAppointBean.data.goods.g_id)) {
								Intent intent = new Intent(context, ManAgainAppointActivity.class);
								intent.putExtra("json", response);
								startActivity(intent);
							} else {
								Intent intent = new Intent(context, ProductAgainAppointActivity.class);
								intent.putExtra("json", response);
								startActivity(intent);
							}
						} else {
							MToast.show(againAppointBean.msg);
						}
					}

					@Override
					public void onMyError(VolleyError error) {
					}
				});
	}

	/**
	 * 显示取消订单对话框
	 */
	private void showCancelOrderDialog(final String order_id) {
		// The positive button dismisses the dialog before starting the cancel request; the
		// negative button only dismisses it.
		CancelOrderDialog.Builder builder = new CancelOrderDialog.Builder(getActivity());
		//set positive button
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelOrder(order_id);
			}
		});
		//set negative button
		builder.setNegativeButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		CancelOrderDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 取消订单
	 *
	 * @param order_id 订单Id
	 */
	private void cancelOrder(String order_id) {
		// On any server response the list reloads, even when the body cannot be parsed. The toast
		// shows data.msg when data.result is "1", and the top-level msg otherwise. A failed
		// request does nothing.
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
		params.put("order_id", order_id);
		VolleyRequest.stringRequestPost(context,
				"https://www.shop.example/api_v1/Order/cancel_order", "", params,
				new VolleyInterface(context, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
					@Override
					public void onMySuccess(String response) {
						CancelOrderResult cancelOrderResult = JsonUtils.parseJsonToBean(response, CancelOrderResult.class);
						if (cancelOrderResult != null && cancelOrderResult.data != null && "1".equals(cancelOrderResult.data.result)) {
							MToast.show(cancelOrderResult.data.msg);
						} else if (cancelOrderResult != null) {
							MToast.show(cancelOrderResult.msg);
						}
						initOrder(mPage);
					}

					@Override
					public void onMyError(VolleyError error) {
					}
				});
	}

	@SuppressWarnings("unchecked")
	private void updateCountDown(final int position) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
		params.put("type", "1");
		params.put("limit", "20");
		// The order id is read before the request so the matching row can be found in the
		// response.
		final String order_id = mResult.get(position).order_id;
		params.put("page", (position / 20 + 1) + "");
		VolleySingleton.CallBack vi_postOrder = new VolleySingleton.CallBack() {
			@Override
			public void runOnUiThread(String result) {
				mOrder = JsonUtils.parseJsonToBean(result, Order.class);
				if (mOrder != null) {
					if (mOrder.status.equals("1")) {
						totalPage = Tools.toInt(mOrder.data.totalPage);
						if (mCurrentState == RefreshListView.State.PULL) {
							if (mResult != null) {
								mResult.clear();
							}
							mResult = mOrder.data.result;
							mPage = 1;
						} else if (mCurrentState == RefreshListView.State.PUSH) {
							if (mResult == null) {
								mResult = new ArrayList<>();
							}
							mResult.addAll(mOrder.data.result);
						} else if (mCurrentState == RefreshListView.State.NONE) {
							if (mResult == null) {
								mResult = new ArrayList<>();
							}
							for (Order.DataBean.ResultBean bean : mOrder.data.result) {
								if (TextUtils.equals(bean.order_id, order_id) && position < mResult.size()) {
									mResult.set(position, bean);
								}
							}
						}
						// A countdown of "0" shows an expired-order toast and stops. Any other
						// value redraws the list and opens payment with the refreshed row.
						if (TextUtils.equals("0", mResult.get(position).countdown)) {
							MToast.show("该订单已过期");
							mAdapter.notifyDataSetChanged();
							return;
						} else {
							mAdapter.notifyDataSetChanged();
							nowPay(position);
						}
					} else {
						MToast.show(mOrder.msg);
					}
				} else {
					mIv_default.setVisibility(View.VISIBLE);
				}
				if (mResult != null && mResult.size() >= 3) {
					mList.setPullLoadEnable(true);
				} else {
					mList.setPullLoadEnable(false);
				}
				if (mCurrentState == RefreshListView.State.PULL) {
					finishLoad();
				} else if (mCurrentState == RefreshListView.State.PUSH) {
					mList.stopRefresh();
					mList.stopLoadMore();
					mList.setRefreshTime("刚刚");
					mCurrentState = RefreshListView.State.NONE;
				}
			}
		};
		// A failed request does nothing, so payment is simply not opened.
		VolleySingleton.CallBack vi_null_postOrder = new VolleySingleton.CallBack() {
			@Override
			public void runOnUiThread(String result) {
			}
		};
		VolleySingleton.getVolleySingleton(context).StringPost("https://www.shop.example/api_v1/Order/get_my_order", "", params, vi_postOrder, vi_null_postOrder);
	}

	/**
	 * Ends a pull-to-refresh: hides the header, sets the time label to "刚刚" and returns the state
	 * to NONE so new gestures are accepted.
	 */
	private void finishLoad() {
		mList.finishRefresh();
		mList.setRefreshTime("刚刚");
		mCurrentState = RefreshListView.State.NONE;
	}

	/**
	 * Passes the row's number, amount, account, id and countdown to payment with "from" set to
	 * "1". NOW_PAY makes a RESULT_OK return reload the list.
	 */
	private void nowPay(int position) {
		Intent intent = new Intent(context, OrderPayActivity.class);
		intent.putExtra("order_number", mResult.get(position).order_number);
		intent.putExtra("total_money", mResult.get(position).payable);
		intent.putExtra("account", mResult.get(position).account);
		intent.putExtra("order_id", mResult.get(position).order_id);
		intent.putExtra("countdown", mResult.get(position).countdown);
		intent.putExtra("from", "1");
		startActivityForResult(intent, NOW_PAY);
	}


}
