/*
 * Shows the signed-in user's orders for the request type "2" as a paged, pull-to-refresh list,
 * with a placeholder image when no rows are loaded. initData wires the list and triggers the first
 * load; initOrder posts the page request and, on the UI-thread callback, merges the rows into
 * mResult according to mCurrentState. The adapter draws each row from mResult and offers up to
 * three action buttons that change the appointment time, open the cost-difference screen, or
 * cancel the order. Successful changes, and results from the screens it starts, reload page one
 * through initOrder.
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
import com.fenronix.unicorn.activity.OrderDetailActivity;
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

/**
 * 待服务订单页面
 */
public class WaitServiceOrderFragment extends BaseFragment {

	/**
	 * Last parsed page response; the success callback in initOrder reads its status again after
	 * merging, to decide whether a failed push must roll back mPage.
	 */
	private Order mOrder;
	private WaitServiceOrderAdapter mAdapter;
	private RefreshListView mList;
	/**
	 * Rows shared by the adapter and every click handler, which index it by adapter position;
	 * stays null until the first successful response.
	 */
	private List<Order.DataBean.ResultBean> mResult;
	/**
	 * Guards against overlapping loads: the refresh and load-more listeners start a request only
	 * from NONE, and each response path returns it to NONE, except a successful first load, which
	 * never leaves NONE.
	 */
	private RefreshListView.State mCurrentState = RefreshListView.State.NONE;
	/**
	 * Page last requested; load-more increments it before the request and the push paths decrement
	 * it again when that page fails.
	 */
	private int mPage = 1;
	/**
	 * Taken from the latest successful response; load-more is allowed only while mPage is below
	 * it.
	 */
	private int totalPage = 1;// 总页数
	private ImageView mIv_default;

	/**
	 * Request codes for startActivityForResult; onActivityResult reloads the list for either one
	 * when the result is RESULT_OK.
	 */
	private static final int ORDER_DETAIL = 0;// 订单详情
	private static final int FILL_COST = 1;// 补差价


	@Override
	public View initView() {
		view = View.inflate(context, R.layout.fragment_wait_service_order, null);
		return view;
	}

	@Override
	public void initData() {

		// The placeholder is sized from fixed design values scaled by the application's width and
		// height rates; if WIDTH_RATE were 2.0, its width would be (int) 350.0 = 350 px.
		mIv_default = (ImageView) view.findViewById(R.id.iv_fragment_wait_service_order_default);

		RelativeLayout.LayoutParams iv_default_params = (RelativeLayout.LayoutParams) mIv_default.getLayoutParams();
		iv_default_params.width = (int) (175.0 * UnicornApplication.WIDTH_RATE);
		iv_default_params.height = (int) (171.0 * UnicornApplication.HEIGHT_RATE);
		mIv_default.setLayoutParams(iv_default_params);

		// The list sits inside a wrapper view, and all refresh and load-more calls go to the inner
		// list it returns.
		RefreshAndTopListView ratlv = (RefreshAndTopListView) view.findViewById(R.id.ratlv_fragment_wait_service_order);
		mList = ratlv.getListView();

		//初始化列表数据
		initOrder(mPage);

		/**
		 * 列表项点击事件
		 */
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tools.notClick acts as a click filter here and in every row button, so a click
				// it rejects does nothing.
				if (!Tools.notClick()) {
					//直接进入订单详情
					if (NetworkUtils.isNetworkAvailable()) {
						Intent intent = new Intent(context, OrderDetailActivity.class);
						// The clicked position is one higher than the matching index in mResult,
						// so position - 1 selects the order.
						intent.putExtra("order_id", mResult.get(position - 1).order_id);
						startActivityForResult(intent, ORDER_DETAIL);
					}
				}
			}
		});

		//加载更多
		mList.setPullLoadEnable(true);
		mList.setXListViewListener(new RefreshListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A pull that arrives while a load is running is ignored; initOrder resets the
				// page to 1 for any state other than PUSH.
				if (mCurrentState == RefreshListView.State.NONE) {
					mCurrentState = RefreshListView.State.PULL;
					initOrder(mPage);
				}
			}

			@Override
			public void onLoadMore() {
				// Without a network the footer shows an error and no request is sent; with rows
				// loaded and mPage below totalPage, the next page is requested, e.g. mPage 1 and
				// totalPage 3 request page 2, and otherwise the footer shows the end state.
				if (mCurrentState == RefreshListView.State.NONE) {
					//判断网络状态
					if (!NetworkUtils.isNetworkAvailable()) {
						mList.errLoadMore();
					} else {
						//如果有已加载数据并且当前页小于总页数
						if (mResult != null && mResult.size() > 0 && totalPage > mPage) {
							mCurrentState = RefreshListView.State.PUSH;
							initOrder(++mPage);
						} else {
							mList.stopLoadMoreAtEnd();
						}
					}
				}
			}
		});
	}

	/**
	 * 订单
	 */
	public void initOrder(int page) {

		// Only a push keeps the requested page; a pull, the first load or any reload after an
		// action always fetches page 1, whatever page argument is passed.
		if (mCurrentState != RefreshListView.State.PUSH) {
			page = 1;
			mPage = 1;
		}

		// Each request carries the stored token pair plus type, page size and page number; missing
		// tokens are sent as empty strings.
		Map<String, String> params = new HashMap<>();
		params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
		params.put("type", "2");
		params.put("limit", "20");
		params.put("page", page + "");

		// Both callbacks run on the UI thread, so they can touch mResult, the adapter and the
		// views directly.
		VolleySingleton.getVolleySingleton(context).StringPost("https://api.example/api_v1/Order/get_my_order", "", params, new VolleySingleton.CallBack() {
			@Override
			public void runOnUiThread(String singleTon) {
				mOrder = JsonUtils.parseJsonToBean(singleTon, Order.class);
				if (mOrder != null) {
					// Only status "1" updates totalPage and the rows; any other status shows the
					// server message and keeps the current rows.
					if (mOrder.status.equals("1")) {
						totalPage = Tools.toInt(mOrder.data.totalPage);
						// A pull replaces the rows with the new page, a push appends its rows to
						// the existing list, and a first load takes the response list as the new
						// rows.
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

						// The adapter is created on the first successful response, since getCount
						// reads mResult and needs it non-null; after that, only a change
						// notification is sent.
						if (mAdapter == null) {
							mAdapter = new WaitServiceOrderAdapter();
							mList.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}

						//已加载的数据不为空时,隐藏默认图片
						if (mResult.size() > 0) {
							mIv_default.setVisibility(View.GONE);
						} else {
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
							//已加载数据为空时,显示默认图片
							mIv_default.setVisibility(View.VISIBLE);
						}
					} else {
						MToast.show(mOrder.msg);
					}
				} else {
					//返回数据解析失败
					mIv_default.setVisibility(View.VISIBLE);
				}

				// Load-more is offered only when at least three rows are loaded, so an empty or
				// very short list shows no load-more footer.
				if (mResult != null && mResult.size() >= 3) {
					mList.setPullLoadEnable(true);
				} else {
					mList.setPullLoadEnable(false);

				}

				// A pull ends through finishLoad; a push that failed to parse or returned a status
				// other than "1" gives back its page number, e.g. page 3 drops back to 2, so the
				// next load-more asks for the same page again.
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
		}, new VolleySingleton.CallBack() {
			@Override
			public void runOnUiThread(String singleTon) {

				// On a network error a failed push also rolls back mPage and marks the footer as
				// failed; every other state just stops both indicators, and every path returns to
				// NONE so new loads are accepted.
				if (mCurrentState == RefreshListView.State.PUSH) {
					mPage--;
					mList.errLoadMore();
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

	/**
	 * 结束刷新
	 */
	private void finishLoad() {
		// Ends the pull indicator, sets the refresh label and frees the state guard for the next
		// load.
		mList.finishRefresh();//加载完成
		mList.setRefreshTime("刚刚");//设置刷新时间
		mCurrentState = RefreshListView.State.NONE;
	}

	/**
	 * 补差价
	 */
	private void fillCost(String order_id) {
		// The order id is the only extra; a RESULT_OK return under FILL_COST reloads the list.
		Intent intent = new Intent(getActivity(), FillCostActivity.class);
		intent.putExtra("order_id", order_id);
		startActivityForResult(intent, FILL_COST);
	}

	/**
	 * 获取服务时间日历并显示对话框
	 */
	private void getAppointCalendar(String c_id, String g_id, final String order_id) {
		// An empty g_id is sent as an empty string rather than left out, so the request always
		// carries both keys.
		Map<String, String> params = new HashMap<String, String>();
		params.put("c_id", c_id);
		if (!TextUtils.isEmpty(g_id)) {
			params.put("g_id", g_id);
		} else {
			params.put("g_id", "");
		}
		// The calendar dialog opens only when the response parses and its status is "1"; a parse
		// failure or a network error does nothing visible.
		VolleySingleton.getVolleySingleton(context).StringPost("http://api.example/api_v1/Bespeak/calendar_android", "", params, new VolleySingleton.CallBack() {
			@Override
			public void runOnUiThread(String singleTon) {
				AppointCalendar appointCalendar = JsonUtils.parseJsonToBean(singleTon, AppointCalendar.class);
				if (appointCalendar == null) {
					return;
				}
				if (TextUtils.equals(appointCalendar.status, "1")) {
					showSelectAppointTimeDialog(singleTon, order_id);
				} else {
					MToast.show(appointCalendar.msg);
				}
			}
		}, new VolleySingleton.CallBack() {
			@Override
			public void runOnUiThread(String singleTon) {
			}
		});
	}

	/**
	 * 显示服务时间日历对话框
	 */
	private void showSelectAppointTimeDialog(String singleTon, final String order_id) {
		// The raw calendar JSON is passed to the dialog builder, which builds its choices from it;
		// the item and exchange listeners do nothing here.
		SelectAppointTimeDialog.Builder selectTimeDialog = new SelectAppointTimeDialog.Builder(getActivity(), singleTon, 0, -1, 0);
		selectTimeDialog.setItemClickListener(new SelectAppointTimeDialog.Builder.ExchangeOthersListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}

			@Override
			public void exchangeOthers(String text, int week, int halfDay) {

			}
		});

		selectTimeDialog.setConfirmButton(new SelectAppointTimeDialog.Builder.ConfirmListener() {
			@Override
			public void refreshActivity(String text, int week, int halfDay) {
				// The chosen text must be at least five characters, or substring throws; its first
				// five characters are the date part and the rest the time, joined as year + "." +
				// date + " " + time, so a year Y and text "ABCDEFG" give "Y.ABCDE FG".
				String year = Tools.appointYear(text) + ".";
				String date = text.substring(0, 5);
				String time = text.substring(5);
				String appoint_time = year + date + " " + time;
				updateTime(order_id, appoint_time);
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The dismiss listener is empty, so closing the dialog without confirming changes nothing.
		SelectAppointTimeDialog create = selectTimeDialog.create();
		create.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		create.show();
	}

	/**
	 * 更新时间
	 */
	private void updateTime(String order_id, String appoint_time) {
		// Sends the order id and the formatted appointment time with the stored token pair.
		Map<String, String> params = new HashMap<>();
		params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
		params.put("order_id", order_id);
		params.put("appoint_time", appoint_time);

		VolleySingleton.getVolleySingleton(context).StringPost("https://api.example/api_v1/Order/update_time", "", params, new VolleySingleton.CallBack() {
			@Override
			public void runOnUiThread(String singleTon) {
				UpdateTime updateTime = JsonUtils.parseJsonToBean(singleTon, UpdateTime.class);
				if (updateTime != null) {
					if (TextUtils.equals(updateTime.status, "1")) {
						if (updateTime.data != null) {
							// The list reloads only when both the outer status and data.result are
							// "1"; an inner result other than "1" shows no message at all.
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
		}, new VolleySingleton.CallBack() {
			@Override
			public void runOnUiThread(String singleTon) {
			}
		});
	}

	/**
	 * 取消订单对话框
	 */
	private void showCancelOrderDialog(final String order_id) {
		// Cancellation needs this confirmation step; only the positive button calls cancelOrder,
		// and both buttons dismiss the dialog first.
		CancelOrderDialog.Builder cancel_order_dialog = new CancelOrderDialog.Builder(getActivity());
		cancel_order_dialog.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelOrder(order_id);
			}
		});
		cancel_order_dialog.setNegativeButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		cancel_order_dialog.create().show();
	}

	/**
	 * 取消订单
	 */
	private void cancelOrder(String order_id) {
		// Uses the VolleyRequest helper rather than VolleySingleton, and its error handler is
		// empty.
		Map<String, String> params = new HashMap<>();
		params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
		params.put("order_id", order_id);
		VolleyRequest.stringRequestPost(context, "https://api.example/api_v1/Order/cancel_order", "", params, new VolleyInterface(context, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
			@Override
			public void onMySuccess(String result) {
				CancelOrderResult cancelOrderResult = JsonUtils.parseJsonToBean(result, CancelOrderResult.class);
				// The inner message is shown only when data.result is "1"; otherwise the outer
				// message is shown if the response parsed at all.
				if (cancelOrderResult != null && cancelOrderResult.data != null && "1".equals(cancelOrderResult.data.result)) {
					MToast.show(cancelOrderResult.data.msg);
				} else if (cancelOrderResult != null) {
					MToast.show(cancelOrderResult.msg);
				}

				// The list reloads after any successful response, even when the cancel was
				// refused, so the rows match the server.
				initOrder(mPage);
			}

			@Override
			public void onMyError(VolleyError error) {

			}
		});
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a back press, leave the list as it is.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case ORDER_DETAIL:
					initOrder(mPage);
					break;
				case FILL_COST:
					initOrder(mPage);
					break;
			}
		}
	}


	/**
	 * Draws rows straight from the outer mResult, so it must only be attached after mResult has
	 * been set.
	 */
	private class WaitServiceOrderAdapter extends BaseAdapter {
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
			// Ids are not used; clicks are resolved through the position instead.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// Inflation, view lookup and cover sizing happen only for a new row view; recycled
			// views reuse the holder stored in their tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_order, null);

				viewHolder.item = (LinearLayout) convertView.findViewById(R.id.ll_item_order_item);

				viewHolder.order_number = (TextView) convertView.findViewById(R.id.tv_order_item_order_number);

				viewHolder.appoint_time = (TextView) convertView.findViewById(R.id.tv_order_item_appoint_time);

				viewHolder.rl_go_here = (RelativeLayout) convertView.findViewById(R.id.rl_order_item_gohere);

				viewHolder.address = (TextView) convertView.findViewById(R.id.tv_item_order_address);

				viewHolder.status_title = (TextView) convertView.findViewById(R.id.tv_order_item_status_title);

				viewHolder.goods_cover = (RoundedImageView) convertView.findViewById(R.id.riv_item_order_icon);
				LinearLayout.LayoutParams goods_cover_params = (LinearLayout.LayoutParams) viewHolder.goods_cover.getLayoutParams();
				// The cover is square, 148 design units scaled by FONT_SIZE_RATE, with a left
				// margin scaled by WIDTH_RATE.
				goods_cover_params.width = (int) (148 * UnicornApplication.FONT_SIZE_RATE);
				goods_cover_params.height = (int) (148 * UnicornApplication.FONT_SIZE_RATE);
				goods_cover_params.setMargins((int) (24.0 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
				viewHolder.goods_cover.setLayoutParams(goods_cover_params);

				viewHolder.opt = (LinearLayout) convertView.findViewById(R.id.ll_item_order_opt);

				viewHolder.nickname = (TextView) convertView.findViewById(R.id.tv_order_item_master_nickname);

				viewHolder.level = (ImageView) convertView.findViewById(R.id.iv_item_order_level);

				viewHolder.rl_time = (RelativeLayout) convertView.findViewById(R.id.rl_item_order_spend_time);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_order_item_spend_time);

				viewHolder.payable = (TextView) convertView.findViewById(R.id.tv_item_order_payable);

				viewHolder.bt1 = (Button) convertView.findViewById(R.id.bt_item_order_bt1);

				viewHolder.bt2 = (Button) convertView.findViewById(R.id.bt_item_order_bt2);

				viewHolder.bt3 = (Button) convertView.findViewById(R.id.bt_item_order_bt3);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Margins are set on both branches because a recycled view may have served either
			// position; only the first row has no top gap.
			if (position == 0) {
				RelativeLayout.LayoutParams item_params = (RelativeLayout.LayoutParams) viewHolder.item.getLayoutParams();
				item_params.setMargins(0, 0, 0, 0);
				viewHolder.item.setLayoutParams(item_params);
			} else {
				RelativeLayout.LayoutParams item_params = (RelativeLayout.LayoutParams) viewHolder.item.getLayoutParams();
				item_params.setMargins(0, (int) (16.0 * UnicornApplication.HEIGHT_RATE), 0, 0);
				viewHolder.item.setLayoutParams(item_params);
			}

			// Every field below is written on each bind, including empty values, so no text from a
			// recycled row stays visible.
			viewHolder.order_number.setText("订单编号" + mResult.get(position).order_number);

			viewHolder.appoint_time.setText(mResult.get(position).appoint_time);

			//地区 地址
			viewHolder.address.setText(mResult.get(position).district + "" + mResult.get(position).address);

			//位置
			viewHolder.rl_go_here.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener captures the final position, so it opens the map with the s_id
					// of the row bound most recently to this view.
					if (!Tools.notClick()) {
						Intent intent = new Intent(context, MapActivity.class);
						intent.putExtra("s_id", mResult.get(position).s_id);
						startActivity(intent);
					}
				}
			});

			//状态标题
			viewHolder.status_title.setText(mResult.get(position).status_title);

			//物品图片cover

			ImageLoader.ImageListener studioImageListener = ImageLoader.getImageListener(viewHolder.goods_cover, 0, 0);
			// The goods cover is preferred, then the provider photo; with neither, the image is
			// cleared so a recycled view does not keep an old picture.
			if (!TextUtils.isEmpty(mResult.get(position).goods.cover)) {
				VolleySingleton.getVolleySingleton(context).getImageLoader().get(mResult.get(position).goods.cover, studioImageListener);
			} else {
				if (!TextUtils.isEmpty(mResult.get(position).man.photo)) {
					VolleySingleton.getVolleySingleton(context).getImageLoader().get(mResult.get(position).man.photo, studioImageListener);
				} else {
					viewHolder.goods_cover.setImageDrawable(null);
				}
			}

			//服务
			viewHolder.opt.removeAllViews();//先清除，再添加，防止复用

			// Each option becomes a numbered line starting at 1, e.g. two options give lines "1 "
			// and "2 ", with text sized at 26 design units times FONT_SIZE_RATE.
			if (mResult.get(position).opt.size() > 0) {
				for (int i = 0; i < mResult.get(position).opt.size(); i++) {
					View inflate = View.inflate(context, R.layout.item_order_list_opt, null);
					TextView opt_number = (TextView) inflate.findViewById(R.id.tv_item_order_list_opt_number);
					TextView opt_detail = (TextView) inflate.findViewById(R.id.tv_item_order_list_opt_detail);
					opt_number.setText((i + 1) + " ");
					opt_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * UnicornApplication.FONT_SIZE_RATE);
					opt_detail.setText(mResult.get(position).opt.get(i).trim());
					opt_detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * UnicornApplication.FONT_SIZE_RATE);

					viewHolder.opt.addView(inflate);
				}
			} else {
				// With no options, a line is inflated and blanked but never added, so the
				// container stays empty after removeAllViews.
				View inflate = View.inflate(context, R.layout.item_order_list_opt, null);
				TextView opt_number = (TextView) inflate.findViewById(R.id.tv_item_order_list_opt_number);
				TextView opt_detail = (TextView) inflate.findViewById(R.id.tv_item_order_list_opt_detail);
				opt_number.setText("");
				opt_detail.setText("");
			}

			//达人
			viewHolder.nickname.setText(mResult.get(position).man.nickname);

			//达人 等级
			ImageLevel.setImageLevel(viewHolder.level, mResult.get(position).man.level);

			//耗时
			if (!TextUtils.isEmpty(mResult.get(position).total_time)) {
				// The time block is hidden and its text cleared when total_time is empty.
				viewHolder.rl_time.setVisibility(View.VISIBLE);
				viewHolder.tv_time.setText(mResult.get(position).total_time);
			} else {
				viewHolder.rl_time.setVisibility(View.GONE);
				viewHolder.tv_time.setText("");
			}

			//操作

			if (TextUtils.equals(mResult.get(position).is_can_cancel, "1")) {
				// child must parse as a number, since Double.valueOf throws on null or non-numeric
				// text. The is_can_cancel flag and the sign of child give four layouts:
				// cancellable with child <= 0 shows time change, cost difference and cancel;
				// cancellable with child > 0 shows cancel and time change; not cancellable with
				// child <= 0 shows time change and cost difference; otherwise only time change.
				// Each branch sets every button's visibility because views are recycled.
				if (Double.valueOf(mResult.get(position).child) <= 0) {
					viewHolder.bt1.setText("更改时间");
					viewHolder.bt1.setVisibility(View.VISIBLE);
					// Time change fetches the calendar for this row's c_id and g_id, then shows
					// the picker for its order.
					viewHolder.bt1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!Tools.notClick()) {
								getAppointCalendar(mResult.get(position).c_id, mResult.get(position).goods.g_id, mResult.get(position).order_id);
							}
						}
					});

					viewHolder.bt2.setText("补差价");
					viewHolder.bt2.setVisibility(View.VISIBLE);
					viewHolder.bt2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!Tools.notClick()) {
								fillCost(mResult.get(position).order_id);
							}
						}
					});

					viewHolder.bt3.setText("取消订单");
					viewHolder.bt3.setVisibility(View.VISIBLE);
					viewHolder.bt3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!Tools.notClick()) {
								showCancelOrderDialog(mResult.get(position).order_id);
							}
						}
					});

				} else {
					// In this layout cancel moves to the first button and time change to the
					// second; the third button is hidden.
					viewHolder.bt1.setText("取消订单");
					viewHolder.bt1.setVisibility(View.VISIBLE);
					viewHolder.bt1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!Tools.notClick()) {
								showCancelOrderDialog(mResult.get(position).order_id);
							}
						}
					});

					viewHolder.bt2.setText("更改时间");
					viewHolder.bt2.setVisibility(View.VISIBLE);
					viewHolder.bt2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!Tools.notClick()) {
								getAppointCalendar(mResult.get(position).c_id, mResult.get(position).goods.g_id, mResult.get(position).order_id);
							}
						}
					});

					// Hidden here so a recycled view does not keep a cancel button from an earlier
					// row.
					viewHolder.bt3.setVisibility(View.GONE);
				}
			} else {
				// Rows that cannot be cancelled never show a cancel button.
				if (Double.valueOf(mResult.get(position).child) <= 0) {
					viewHolder.bt1.setText("更改时间");
					viewHolder.bt1.setVisibility(View.VISIBLE);
					viewHolder.bt1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!Tools.notClick()) {
								getAppointCalendar(mResult.get(position).c_id, mResult.get(position).goods.g_id, mResult.get(position).order_id);
							}
						}
					});

					viewHolder.bt2.setText("补差价");
					viewHolder.bt2.setVisibility(View.VISIBLE);
					viewHolder.bt2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!Tools.notClick()) {
								fillCost(mResult.get(position).order_id);
							}
						}
					});

					viewHolder.bt3.setVisibility(View.GONE);
				} else {
					// Only the middle button stays, for changing the time.
					viewHolder.bt1.setVisibility(View.GONE);

					viewHolder.bt2.setText("更改时间");
					viewHolder.bt2.setVisibility(View.VISIBLE);
					viewHolder.bt2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!Tools.notClick()) {
								getAppointCalendar(mResult.get(position).c_id, mResult.get(position).goods.g_id, mResult.get(position).order_id);
							}
						}
					});

					viewHolder.bt3.setVisibility(View.GONE);
				}
			}

			// The pay type and payable amount are joined around a currency sign, e.g. pay_type P
			// and payable 10 give "P ¥ 10".
			viewHolder.payable.setText(mResult.get(position).pay_type + " ¥ " + mResult.get(position).payable);

			return convertView;
		}
	}

	/**
	 * Holds the row's looked-up views so binding a recycled view needs no findViewById calls.
	 */
	static class ViewHolder {
		public LinearLayout item;
		public TextView order_number;
		public TextView appoint_time;
		public RelativeLayout rl_go_here;
		public TextView address;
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
