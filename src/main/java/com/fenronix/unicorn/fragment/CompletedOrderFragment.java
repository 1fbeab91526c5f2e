/*
 * Shows the user's completed orders as a pull-to-refresh list that can load more pages. initData
 * sizes the empty-state image, finds the list, sends the first page request and wires the
 * row-click and refresh/load-more callbacks. initOrder posts a page request, and its UI-thread
 * callback either replaces or appends to mResult, depending on mCurrentState. It then refreshes
 * the adapter, the empty image and the footer. mCurrentState is set to PULL or PUSH before a
 * request and returned to NONE when that request ends, and the callbacks only start a new request
 * while it is NONE. CompletedOrderAdapter draws each row from mResult, and its first button calls
 * appointAgain, which opens one of two rebooking screens depending on the reply.
 */
package com.fenronix.unicorn.fragment;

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
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.activity.ManAgainAppointActivity;
import com.fenronix.unicorn.activity.MyEvaluateActivity;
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

/**
 * 已完成订单
 */
public class CompletedOrderFragment extends BaseFragment {
	/**
	 * Inner list taken from the RefreshAndTopListView; its click positions are one higher than
	 * mResult indexes, which is why the click handler uses position - 1.
	 */
	private RefreshListView mList;
	private Order mOrder;
	/**
	 * Backing list read directly by the adapter; null until the first successful response, then
	 * replaced on a refresh or first load and appended to on load-more.
	 */
	private List<Order.DataBean.ResultBean> mResult;
	private CompletedOrderAdapter mAdapter;
	/**
	 * NONE means idle, PULL a pull-to-refresh and PUSH a load-more; initOrder's callback uses it
	 * to decide whether to replace or append rows and which animations to stop.
	 */
	private RefreshListView.State mCurrentState = RefreshListView.State.NONE;	//当前的状态
	/**
	 * Page of the last request; it is raised before a load-more request and lowered again if that
	 * request fails, so the same page is retried next time.
	 */
	private int mPage = 1;	//加载更多页数
	/**
	 * Page count reported by the server; load-more only asks for another page while this is
	 * greater than mPage.
	 */
	private int totalPage = 1;	//分页总页数
	private ImageView mIv_default;	//默认图片

	@Override
	public View initView() {
		// initData reads this view field, so it depends on initView having run first.
		view = View.inflate(context, R.layout.fragment_completed_order, null);
		return view;
	}

	/**
	 * 结束刷新加载的动画
	 */
	private void finishLoad() {
		mList.finishRefresh();
		mList.setRefreshTime("刚刚");
		mCurrentState = RefreshListView.State.NONE;
	}

	@Override
	public void initData() {
		// The empty-state image is scaled as 175 x WIDTH_RATE wide and 171 x HEIGHT_RATE high; for
		// example, a WIDTH_RATE of 2 gives 350 px.
		mIv_default = (ImageView) view.findViewById(R.id.iv_fragment_completed_order_default);
		RelativeLayout.LayoutParams iv_default_params = (RelativeLayout.LayoutParams)mIv_default.getLayoutParams();
		iv_default_params.width = (int) (175*UnicornApplication.WIDTH_RATE);
		iv_default_params.height = (int) (171*UnicornApplication.HEIGHT_RATE);
		mIv_default.setLayoutParams(iv_default_params);
		mList = ((RefreshAndTopListView)view.findViewById(R.id.ratlv_fragment_completed_order)).getListView();

		// 请求服务器，获取订单列表
		initOrder(1);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored when Tools.notClick() returns true or there is no network;
				// tapping the first order arrives as position 1 and reads mResult.get(0).
				if (!Tools.notClick() && NetworkUtils.isNetworkAvailable()) {
					Intent intent = new Intent(context, OrderDetailActivity.class);
					intent.putExtra("order_id", mResult.get(position - 1).order_id);
					startActivity(intent);
				}
			}
		});
		// Enabled at first, then set again after every response according to how many rows are
		// loaded.
		mList.setPullLoadEnable(true);	//是否允许加载更多
		mList.setXListViewListener(new RefreshListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A pull is ignored while any request is running, so a refresh cannot overlap a
				// load-more.
				if (mCurrentState == RefreshListView.State.NONE) {
					mCurrentState = RefreshListView.State.PULL;
					initOrder(1);
				}
			}

			@Override
			public void onLoadMore() {
				// When idle and offline, the footer shows its error state. Otherwise, when idle,
				// it asks for the next page only if rows exist and pages remain: with totalPage 3
				// and mPage 1, page 2 is requested and mPage becomes 2 first.
				if (mCurrentState == RefreshListView.State.NONE && !NetworkUtils.isNetworkAvailable()) {
					mList.errLoadMore();
				} else {
					if (mCurrentState == RefreshListView.State.NONE) {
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
	 * Any call that is not a load-more forces page 1 and resets mPage, so initOrder(5) from an
	 * idle or pull state still asks for page 1.
	 */
	public void initOrder(int page) {
		if (mCurrentState != RefreshListView.State.PUSH) {
			page = 1;
			mPage = 1;
		}

		Map<String, String> params = new HashMap<>();
		// Credentials come from shared preferences, with an empty string when they are missing.
		params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
		params.put("type", "4");
		params.put("limit", "20");
		params.put("page", page+"");

		VolleySingleton.getVolleySingleton(context).StringPost(
				"https://www.shop.example/api_v1/Order/get_my_order",
				"",
				params,
				new VolleySingleton.CallBack() {
					@Override
					public void runOnUiThread(String result) {
						// A reply that does not parse gives null, which shows the empty image and
						// leaves the rows unchanged.
						mOrder = JsonUtils.parseJsonToBean(result, Order.class);

						if (mOrder != null) {
							// Only status "1" updates the rows; any other status shows the
							// server's message and keeps the current list.
							if (mOrder.status.equals("1")) {
								totalPage = Tools.toInt(mOrder.data.totalPage);		//分页的页数

								// A refresh drops the old rows and takes the new page as the list,
								// resetting paging to page 1.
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

								// The adapter is created only after a successful response because
								// getCount reads mResult directly; after that the existing adapter
								// is just notified.
								if (mAdapter == null) {
									mAdapter = new CompletedOrderAdapter();
									mList.setAdapter(mAdapter);
								} else {
									mAdapter.notifyDataSetChanged();
								}

								// 判断集合中是否有数据
								if (mResult.size() > 0) {
									mIv_default.setVisibility(View.GONE);
								} else {
									// 默认图片显示
									mIv_default.setVisibility(View.VISIBLE);
								}
							} else {
								MToast.show(mOrder.msg);
							}
						} else {
							// 默认图片显示
							mIv_default.setVisibility(View.VISIBLE);
						}

						// 判断底部是否显示
						if (mResult == null || mResult.size() < 3) {
							// The load-more footer is hidden when there is no list or it has fewer
							// than 3 rows; for example, 2 completed orders turn it off.
							mList.setPullLoadEnable(false);
						} else {
							mList.setPullLoadEnable(true);
						}

						// 结束刷新
						if (mCurrentState == RefreshListView.State.PULL) {
							finishLoad();
						} else if (mCurrentState == RefreshListView.State.PUSH) {
							// A failed or unparsable load-more lowers mPage again, for example
							// from 2 back to 1, so the next attempt asks for page 2 once more.
							if (mOrder == null || !"1".equals(mOrder.status)) {
								mPage--;
							}
							// Stopping both animations and returning to NONE lets the next pull or
							// load-more start.
							mList.stopRefresh();
							mList.stopLoadMore();
							mList.setRefreshTime("刚刚");
							mCurrentState = RefreshListView.State.NONE;
						}
					}
				}, new VolleySingleton.CallBack() {

                    @Override
                    public void runOnUiThread(String result) {
                        // On a network error, a load-more rolls back its page and shows the footer
                        // error; a refresh or first load only stops the animations. Either way the
                        // state goes back to NONE.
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

	// 再次预约
	private void appointAgain(String order_id) {
		// Sends the order id with the stored credentials so the server can return the booking data
		// for that order.
		Map<String, String> params = new HashMap<>();
		params.put("order_id", order_id);
		params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));

		VolleyRequest.stringRequestPost(
				context,
				"https://www.shop.example/api_v1/Order/again",
				"",
				params,
				new VolleyInterface(context, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
					@Override
					public void onMySuccess(String response) {
						// An unparsable reply is dropped without any message.
						AgainAppointBean againAppointBean = JsonUtils.parseJsonToBean(response, AgainAppointBean.class);
						if (againAppointBean == null) {
							return;
						}
						// On success, an empty goods g_id opens the man rebooking screen, and a
						// non-empty one opens the product rebooking screen.
						if (TextUtils.equals(againAppointBean.status, "1")) {
							// 判断是产品有id还是男士有id
							if (TextUtils.isEmpty(againAppointBean.data.goods.g_id)) {
								// 跳转到男士再次预约界面
								Intent intent = new Intent(context, ManAgainAppointActivity.class);
								// The whole raw reply is passed on, so the opened screen reads the
								// booking data from this JSON itself.
								intent.putExtra("json", response);
								startActivity(intent);
							} else {
								// 跳转到产品再次预约界面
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
				}
		);
	}

	/**
	 * Reads mResult on every call, so mResult must not be null while this adapter is attached to
	 * the list.
	 */
	private class CompletedOrderAdapter extends BaseAdapter {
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
			// The row position serves as the id, since the data offers no other stable key here.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up and the image is sized only when a row is first inflated.
			// The icon becomes a square of 148 x FONT_SIZE_RATE with a left margin of 24 x
			// WIDTH_RATE, and reused rows get their holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_order, null);
				holder.item = (LinearLayout) convertView.findViewById(R.id.ll_item_order_item);
				holder.order_number = (TextView) convertView.findViewById(R.id.tv_order_item_order_number);
				holder.status_title = (TextView) convertView.findViewById(R.id.tv_order_item_status_title);
				holder.appoint_time= (TextView) convertView.findViewById(R.id.tv_order_item_appoint_time);
				holder.goods_cover = (RoundedImageView) convertView.findViewById(R.id.riv_item_order_icon);
				LinearLayout.LayoutParams goods_cover_params = (LinearLayout.LayoutParams)holder.goods_cover.getLayoutParams();
				goods_cover_params.width = (int) (148*UnicornApplication.FONT_SIZE_RATE);
				goods_cover_params.height = (int) (148*UnicornApplication.FONT_SIZE_RATE);
				goods_cover_params.setMargins((int) (24*UnicornApplication.WIDTH_RATE), 0, 0, 0);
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
				holder.bt1 = (Button) convertView.findViewById(R.id.bt_item_order_bt1);
				holder.bt2 = (Button) convertView.findViewById(R.id.bt_item_order_bt2);
				holder.bt3 = (Button) convertView.findViewById(R.id.bt_item_order_bt3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Both branches set the top margin because a reused row keeps its old margin: the
			// first row gets none, every other row gets 16 x HEIGHT_RATE.
			if(position==0){
				RelativeLayout.LayoutParams item_params = (RelativeLayout.LayoutParams)holder.item.getLayoutParams();
				item_params.setMargins(0, 0, 0, 0);
				holder.item.setLayoutParams(item_params);
			}else{
				RelativeLayout.LayoutParams item_params = (RelativeLayout.LayoutParams)holder.item.getLayoutParams();
				item_params.setMargins(0, (int) (16*UnicornApplication.HEIGHT_RATE), 0, 0);
				holder.item.setLayoutParams(item_params);
			}

			// 订单编号
			holder.order_number.setText("订单编号 " + mResult.get(position).order_number);

			// 订单状态
			holder.status_title.setText(mResult.get(position).status_title);

			// 预约时间
			holder.appoint_time.setText(mResult.get(position).appoint_time);

			// 判断图片显示
			if (TextUtils.isEmpty(mResult.get(position).goods.cover)) {
				// The goods cover is used when present, then the man's photo, and otherwise the
				// image is cleared so a reused row does not show a stale picture; 0 means no
				// placeholder or error image.
				ImageLoader.ImageListener studioImageListener = ImageLoader.getImageListener(holder.goods_cover, 0, 0);
				if (!TextUtils.isEmpty(mResult.get(position).man.photo)) {
					VolleySingleton.getVolleySingleton(context).getImageLoader().get(mResult.get(position).man.photo, studioImageListener);
				} else {
					holder.goods_cover.setImageDrawable(null);
				}
			} else {
				ImageLoader.ImageListener studioImageListener = ImageLoader.getImageListener(holder.goods_cover, 0, 0);
				VolleySingleton.getVolleySingleton(context).getImageLoader().get(mResult.get(position).goods.cover, studioImageListener);
			}

			// The option lines are cleared first, because a reused row would otherwise keep the
			// previous order's lines. Each option gets a 1-based number such as "1 " or "2 ", and
			// text sized at 26 x FONT_SIZE_RATE pixels.
			holder.opt.removeAllViews();
			if (mResult.get(position).opt.size() > 0) {
				for (int i=0; i<mResult.get(position).opt.size(); i++) {
					View inflate = View.inflate(context, R.layout.item_order_list_opt, null);
					TextView opt_number = (TextView) inflate.findViewById(R.id.tv_item_order_list_opt_number);
					TextView opt_detail = (TextView) inflate.findViewById(R.id.tv_item_order_list_opt_detail);

					opt_number.setText((i+1)+" ");
					opt_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, UnicornApplication.FONT_SIZE_RATE*26);
					opt_detail.setText(mResult.get(position).opt.get(i).trim());
					opt_detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, UnicornApplication.FONT_SIZE_RATE*26);

					holder.opt.addView(inflate);
				}
			} else {
				View inflate = View.inflate(context, R.layout.item_order_list_opt, null);
				TextView opt_number = (TextView) inflate.findViewById(R.id.tv_item_order_list_opt_number);
				TextView opt_detail = (TextView) inflate.findViewById(R.id.tv_item_order_list_opt_detail);

				opt_number.setText("");
				opt_detail.setText("");
			}
			// 昵称
			holder.nickname.setText(mResult.get(position).man.nickname);

			// 等级
			ImageLevel.setImageLevel(holder.level, mResult.get(position).man.level);

			// 判断服务时间是否显示
			if (!TextUtils.isEmpty(mResult.get(position).total_time)) {
				// The service time row appears only when total_time is non-empty, and its text is
				// cleared otherwise so reused rows stay correct.
				holder.rl_time.setVisibility(View.VISIBLE);
				holder.tv_time.setText(mResult.get(position).total_time);
			} else {
				holder.rl_time.setVisibility(View.GONE);
				holder.tv_time.setText("");
			}

			// For completed orders, the go-here area has a transparent background and its link is
			// hidden.
			holder.rl_go_here.setBackgroundResource(android.R.color.transparent);
			// 订单地址
			holder.address.setText(mResult.get(position).district + mResult.get(position).address);
			holder.tv_go_here.setVisibility(View.GONE);

			// 实付
			holder.payable.setText(mResult.get(position).pay_type  +" ¥ "+ mResult.get(position).payable);

			// 按钮显示
			holder.bt1.setText("再次预约");
			// The listener is set again on every bind, so a reused button always acts on the order
			// at the captured position.
			holder.bt1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Tools.notClick()) {
						appointAgain(mResult.get(position).order_id);
					}
				}
			});

			holder.bt2.setText("查看评价");
			// Opens the review screen for this order's id.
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

			// Only two action buttons are used for completed orders.
			holder.bt3.setVisibility(View.GONE);

			return convertView;
		}
	}

	/**
	 * Holds one row's child views, stored on the row through setTag so getView avoids repeated
	 * findViewById calls.
	 */
	static class ViewHolder {
		public LinearLayout item;
		public TextView order_number;
		public TextView status_title;
		public TextView appoint_time;
		public RoundedImageView goods_cover;
		public LinearLayout opt;
		public TextView nickname;
		public ImageView level;
		public RelativeLayout rl_time;
		public TextView tv_time;
		public RelativeLayout rl_go_here;
		public TextView address;
		public TextView tv_go_here;
		public TextView payable;
		public Button bt1;
		public Button bt2;
		public Button bt3;
	}
}
