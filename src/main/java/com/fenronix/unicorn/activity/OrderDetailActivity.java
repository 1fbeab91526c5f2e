/*
 * Shows one order, loaded by the "order_id" intent extra, and offers the follow-up actions allowed
 * by its status string. onCreate binds and scales the views, then initOrderDetail posts to
 * get_one_order; a successful parse is stored in mOrderDetail and initData fills the texts, item
 * rows, hint block and button labels. onClick reads the same mOrderDetail status to decide what
 * each of the three buttons does, so the labels set in initData and the branches in onClick must
 * be kept in step. Actions that change the order either refetch through initOrderDetail or finish,
 * and set RESULT_OK so the calling screen can refresh.
 */
package com.fenronix.unicorn.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.fenronix.unicorn.bean.AgainAppointBean;
import com.fenronix.unicorn.bean.AppointCalendar;
import com.fenronix.unicorn.bean.CancelOrderResult;
import com.fenronix.unicorn.bean.OrderDetail;
import com.fenronix.unicorn.bean.UpdateTime;
import com.fenronix.unicorn.dialog.CancelOrderDialog;
import com.fenronix.unicorn.dialog.CustomerServiceDialog;
import com.fenronix.unicorn.dialog.SelectAppointTimeDialog;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.ImageLevel;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.CustomerScrollView;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.RoundedImageView;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;
import com.fenronix.unicorn.volley.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

/**
 * mOrderDetail is the only order state; initData writes it into the views and the click handlers
 * read it. The listeners that depend on it are attached in initData, so mOrderDetail has been set
 * before they can fire.
 */
public class OrderDetailActivity extends SwipeBackActivity implements
		View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the three
	 * values must stay distinct.
	 */
	private final static int NOW_PAY = 0;// 立即支付
	private final static int NOW_EVALUATE = 1;// 立即评价
	private final static int FILL_COST = 2;// 补差价

	private ImageView mIv_back;
	private TextView mPhone_service;
	private CustomerScrollView mScroll;

	private TextView mOrder_number;
	private TextView mStatus_title;
	private TextView mPhone;
	private TextView mName;
	private TextView mAppoint_time;
	private TextView mMan_nickname;
	private ImageView mMan_level;
	private TextView mStudio;
	private RelativeLayout mGo_here;
	private TextView mAddress;
	private TextView mTv_go_here;
	private RoundedImageView mGoods_icon;
	private LinearLayout mOpt;
	private LinearLayout mLl_remarks;
	private TextView mTv_remarks;
	private TextView mTv_child_hint;
	private TextView mChild;
	private TextView mCoupon_price;
	private TextView mTotal_price;
	private TextView mPay_type;
	private TextView mPayable;

	private RelativeLayout mHint;
	private TextView mHint1;
	private TextView mHint2;
	private RelativeLayout mButtons;
	private Button mBt1;
	private Button mBt2;
	private Button mBt3;

	/**
	 * Replaced on every successful fetch, by initOrderDetail and by updateCountdown, so click
	 * handlers act on the latest response.
	 */
	private OrderDetail mOrderDetail;
	/**
	 * Captured once in initView; initData mutates this same object and re-applies it to resize the
	 * button bar for each status.
	 */
	private ViewGroup.LayoutParams buttons_params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initView();
		initOrderDetail();
	}

	/**
	 * Finds the views and rescales fixed sizes, which are design values multiplied by the rates in
	 * UnicornApplication. For example, the back button width of 98 becomes 49 px with a WIDTH_RATE
	 * of 0.5. No order data is touched here.
	 */
	private void initView() {
		RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_activity_order_detail_title);
		RelativeLayout.LayoutParams rl_title_params = (RelativeLayout.LayoutParams) rl_title
				.getLayoutParams();
		rl_title_params.height = (int) (88.0 * UnicornApplication.HEIGHT_RATE);
		rl_title.setLayoutParams(rl_title_params);

		mIv_back = (ImageView) findViewById(R.id.iv_activity_order_detail_back);
		RelativeLayout.LayoutParams iv_back_params = (RelativeLayout.LayoutParams) mIv_back
				.getLayoutParams();
		iv_back_params.width = (int) (98.0 * UnicornApplication.WIDTH_RATE);
		mIv_back.setLayoutParams(iv_back_params);
		mIv_back.setPadding(
				(int) (28.0 * UnicornApplication.WIDTH_RATE),
				(int) (22.0 * UnicornApplication.HEIGHT_RATE),
				0,
				(int) (22.0 * UnicornApplication.HEIGHT_RATE));
		// Only the back and phone-service listeners are set here; the go-here row and the buttons
		// get theirs in initData, once the order is known.
		mIv_back.setOnClickListener(this);

		TextView tv_title = (TextView) findViewById(R.id.tv_activity_order_detail_title);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34.0F
				* UnicornApplication.FONT_SIZE_RATE);

		mPhone_service = (TextView) findViewById(R.id.tv_activity_order_detail_phone_service);
		RelativeLayout.LayoutParams tv_phone_service_params = (RelativeLayout.LayoutParams) mPhone_service
				.getLayoutParams();
		tv_phone_service_params.setMargins(0, 0,
				(int) (28.0 * UnicornApplication.WIDTH_RATE),
				0);
		mPhone_service.setLayoutParams(tv_phone_service_params);
		mPhone_service.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34.0F
				* UnicornApplication.FONT_SIZE_RATE);

		ImageView iv_phone_service = (ImageView) findViewById(R.id.iv_activity_order_detail_phone_service);
		RelativeLayout.LayoutParams iv_phone_service_params = (RelativeLayout.LayoutParams) iv_phone_service
				.getLayoutParams();
		iv_phone_service_params.width = (int) (20.0 * UnicornApplication.WIDTH_RATE);
		iv_phone_service_params.height = (int) (25.0 * UnicornApplication.HEIGHT_RATE);
		iv_phone_service_params.setMargins(0, 0,
				(int) (6.0 * UnicornApplication.WIDTH_RATE),
				0);
		iv_phone_service.setLayoutParams(iv_phone_service_params);

		mButtons = (RelativeLayout) findViewById(R.id.rl_activity_order_detail_buttons);
		buttons_params = mButtons.getLayoutParams();

		mScroll = (CustomerScrollView) findViewById(R.id.csv_activity_order_detail_scroll);

		mPhone_service.setOnClickListener(this);

		mOrder_number = (TextView) findViewById(R.id.tv_activity_order_detail_order_number);
		mStatus_title = (TextView) findViewById(R.id.tv_activity_order_detail_status_title);
		mPhone = (TextView) findViewById(R.id.tv_activity_order_detail_phone);
		mName = (TextView) findViewById(R.id.tv_activity_order_detail_name);
		mAppoint_time = (TextView) findViewById(R.id.tv_activity_order_detail_appoint_time);
		mMan_nickname = (TextView) findViewById(R.id.tv_activity_order_detail_man_nickname);
		mMan_level = (ImageView) findViewById(R.id.iv_activity_order_detail_man_level);
		mStudio = (TextView) findViewById(R.id.tv_activity_order_detail_studio);
		mGo_here = (RelativeLayout) findViewById(R.id.rl_activity_order_detail_gohere);
		mAddress = (TextView) findViewById(R.id.tv_activity_order_detail_address);
		mTv_go_here = (TextView) findViewById(R.id.tv_activity_order_detail_go_here);

		mGoods_icon = (RoundedImageView) findViewById(R.id.riv_activity_order_detail_goods_icon);
		LinearLayout.LayoutParams goods_icon_params = (LinearLayout.LayoutParams) mGoods_icon
				.getLayoutParams();
		// Width and height both use FONT_SIZE_RATE, so the icon stays square even when the width
		// and height rates differ.
		goods_icon_params.width = (int) (148.0F * UnicornApplication.FONT_SIZE_RATE);
		goods_icon_params.height = (int) (148.0F * UnicornApplication.FONT_SIZE_RATE);
		goods_icon_params.setMargins(
				(int) (24.0 * UnicornApplication.WIDTH_RATE),
				0, 0, 0);
		mGoods_icon.setLayoutParams(goods_icon_params);

		mOpt = (LinearLayout) findViewById(R.id.ll_activity_order_detail_opt);

		mLl_remarks = (LinearLayout) findViewById(R.id.ll_activity_order_detail_remarks);
		mTv_remarks = (TextView) findViewById(R.id.tv_activity_order_detail_remarks);

		mTv_child_hint = (TextView) findViewById(R.id.tv_activity_order_detail_child_hint);
		mChild = (TextView) findViewById(R.id.tv_activity_order_detail_child);
		mCoupon_price = (TextView) findViewById(R.id.tv_activity_order_detail_coupon_price);
		mTotal_price = (TextView) findViewById(R.id.tv_activity_order_detail_total_price);
		mPay_type = (TextView) findViewById(R.id.tv_activity_order_detail_pay_type);
		mPayable = (TextView) findViewById(R.id.tv_activity_order_detail_payable);

		mHint = (RelativeLayout) findViewById(R.id.rl_activity_order_detail_hint);
		mHint1 = (TextView) findViewById(R.id.tv_activity_order_detail_hint1);
		mHint2 = (TextView) findViewById(R.id.tv_activity_order_detail_hint2);
		mBt1 = (Button) findViewById(R.id.bt_activity_order_detail_bt1);
		mBt2 = (Button) findViewById(R.id.bt_activity_order_detail_bt2);

		// This button is shown only in the three-button layout built in initData.
		mBt3 = (Button) findViewById(R.id.bt_activity_order_detail_bt3);// 更改时间
	}

	/**
	 * Posts the stored oauth token pair (an empty string when missing) with the order id from the
	 * intent. initData runs only when both the parsed bean and its data are non-null; on a network
	 * error only a toast appears and the views keep their previous content. Later calls serve as
	 * the refresh after a time change, a payment, a fill cost, an expired countdown or a failed
	 * cancel.
	 */
	private void initOrderDetail() {
		// 获取订单详情
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_token",
				SharedPreferenceUtils.getString("oauth_token", ""));
		params.put(
				"oauth_token_secret",
				SharedPreferenceUtils.getString("oauth_token_secret",
						""));
		params.put("order_id", getIntent().getStringExtra("order_id"));

		VolleyRequest.stringRequestPost(
				this,
				"https://api.example/api_v1/Order/get_one_order",
				"",
				params,
				new VolleyInterface(this, VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {

					@Override
					public void onMySuccess(String response) {
						System.out.println("response:" + response);
						// The field is reassigned even when data turns out null, but in that case
						// the views are not redrawn.
						mOrderDetail = JsonUtils
								.parseJsonToBean(response, OrderDetail.class);
						if (mOrderDetail != null && mOrderDetail.data != null) {
							initData();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						MToast.show("加载失败");
					}

				});
	}

	/**
	 * Expects data and its man, goods, opt, status and child fields to be present, since they are
	 * dereferenced directly. Because it reruns on every refresh, it clears or sets both states of
	 * whatever it may have changed before.
	 */
	private void initData() {
		mOrder_number.setText("订单编号：" + mOrderDetail.data.order_number);
		mStatus_title.setText(mOrderDetail.data.status_title);
		mPhone.setText(mOrderDetail.data.phone);
		mName.setText(mOrderDetail.data.user);
		mAppoint_time.setText(mOrderDetail.data.appoint_time);
		mMan_nickname.setText("手艺人：" + mOrderDetail.data.man.nickname);
		ImageLevel.setImageLevel(mMan_level, mOrderDetail.data.man.level);
		mStudio.setText("工作室：" + mOrderDetail.data.store);
		// The go-here row becomes clickable and styled only for status "2" or "8"; for other
		// states its background turns transparent and its label is hidden.
		if (mOrderDetail.data.status.equals("2")
				|| mOrderDetail.data.status.equals("8")) {
			mGo_here.setOnClickListener(this);
			mGo_here.setBackgroundResource(R.drawable.order_details_list_gohere);
			mTv_go_here.setVisibility(View.VISIBLE);
		} else {
			mGo_here.setBackgroundResource(android.R.color.transparent);
			mTv_go_here.setVisibility(View.GONE);
		}
		// District and address are joined with no separator.
		mAddress.setText(mOrderDetail.data.district
				+ mOrderDetail.data.address);

		// 加载商品头像
		ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(mGoods_icon,
				0, 0);
		if (!TextUtils.isEmpty(mOrderDetail.data.goods.cover)) {
			VolleySingleton
					.getVolleySingleton(getApplicationContext())
					.getImageLoader()
					.get(mOrderDetail.data.goods.cover, imageListener);
		} else if (!TextUtils.isEmpty(mOrderDetail.data.man.photo)) {
			VolleySingleton.getVolleySingleton(getApplicationContext())
					.getImageLoader()
					.get(mOrderDetail.data.man.photo, imageListener);
		}
		// Needed because initData reruns after refreshes; without it the item rows would be
		// appended again.
		mOpt.removeAllViews();
		if (mOrderDetail.data.opt.size() > 0) {
			for (int i = 0; i < mOrderDetail.data.opt.size(); i++) {
				// Each item row is inflated without a parent and added to mOpt at the end of the
				// loop body.
				View inflate = View.inflate(getApplicationContext(),
						R.layout.item_order_detail_opt, null);
				RelativeLayout item = (RelativeLayout) inflate
						.findViewById(R.id.rl_item_order_detail_item);
				RelativeLayout.LayoutParams item_params = (RelativeLayout.LayoutParams) item.getLayoutParams();
				item_params.height = (int) (37.0F * UnicornApplication.FONT_SIZE_RATE);
				item.setLayoutParams(item_params);
				TextView opt_brand = (TextView) inflate
						.findViewById(R.id.tv_item_order_detail_opt_brand);
				TextView opt_item = (TextView) inflate
						.findViewById(R.id.tv_item_order_detail_opt_item);
				TextView opt_hair = (TextView) inflate
						.findViewById(R.id.tv_item_order_detail_opt_hair);
				TextView opt_price = (TextView) inflate
						.findViewById(R.id.tv_item_order_detail_opt_price);
				opt_brand.setText(mOrderDetail.data.opt.get(i).brand);
				opt_brand
						.setTextSize(
								TypedValue.COMPLEX_UNIT_PX,
								26.0F
										* UnicornApplication.FONT_SIZE_RATE);

				// The item text is trimmed before display; brand and hair are shown as they are.
				opt_item.setText(mOrderDetail.data.opt.get(i).item.trim());
				opt_item.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						26.0F
								* UnicornApplication.FONT_SIZE_RATE);
				// Hair text is wrapped in full-width parentheses; when it is empty, the text is
				// cleared so no stray brackets show.
				if (!TextUtils.isEmpty(mOrderDetail.data.opt.get(i).hair)) {
					opt_hair.setText("（" + mOrderDetail.data.opt.get(i).hair
							+ "）");
					opt_hair.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							26.0F
									* UnicornApplication.FONT_SIZE_RATE);
				} else {
					opt_hair.setText("");
				}
				// The price string is parsed as a float, and any value of zero or below shows the
				// free label with its compound drawables removed. For example, "0.00" shows as
				// free, while "35" shows as "¥35" with a small left padding.
				if (Float.valueOf(mOrderDetail.data.opt.get(i).price) <= 0) {
					opt_price.setText("免费");
					opt_price.setCompoundDrawables(null, null, null, null);
				} else {
					opt_price.setText("¥" + mOrderDetail.data.opt.get(i).price);
					opt_price.setPadding(
							(int) (6.0 * UnicornApplication.WIDTH_RATE),
							0, 0, 0);
				}
				opt_price
						.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								26.0F
										* UnicornApplication.FONT_SIZE_RATE);
				mOpt.addView(inflate);
			}
		}
		// TextUtils.isEmpty treats null and "" alike, so the remarks row is hidden in both cases.
		if (!TextUtils.isEmpty(mOrderDetail.data.remarks)) {
			mLl_remarks.setVisibility(View.VISIBLE);
			mTv_remarks.setText(mOrderDetail.data.remarks);
		} else {
			mLl_remarks.setVisibility(View.GONE);
		}

		// The child amount is parsed as a double; a value above zero shows its row. The same test
		// later decides whether the fill-cost action is offered, which happens only when child is
		// 0 or less.
		if (Double.valueOf(mOrderDetail.data.child) > 0) {
			mTv_child_hint.setVisibility(View.VISIBLE);
			mChild.setVisibility(View.VISIBLE);
			mChild.setText("¥" + mOrderDetail.data.child);
		} else {
			mTv_child_hint.setVisibility(View.GONE);
			mChild.setVisibility(View.GONE);
		}

		// The minus sign is always prefixed, even for a zero coupon.
		mCoupon_price.setText("-¥" + mOrderDetail.data.coupon_price);
		mTotal_price.setText("¥" + mOrderDetail.data.total_price);
		// The empty-string concatenation turns pay_type into text whatever its declared type.
		mPay_type.setText(mOrderDetail.data.pay_type + "");
		mPayable.setText("¥" + mOrderDetail.data.payable);

		// 加载底部提示部分
		if (!mOrderDetail.data.status.equals("1")) {
			if (mOrderDetail.data.status.equals("2")
					|| mOrderDetail.data.status.equals("8")) {
				mHint.setVisibility(View.VISIBLE);
				mHint1.setText("温馨提示");
				mHint1.setTextColor(getResources().getColor(R.color.gray));
				mHint1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						24.0F
								* UnicornApplication.FONT_SIZE_RATE);
				mHint2.setText("建议您提前十分钟到达工作室");
				mHint2.setTextColor(getResources().getColor(R.color.gray));
				mHint2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						24.0F
								* UnicornApplication.FONT_SIZE_RATE);
			} else if (mOrderDetail.data.status.equals("5")) {
				mHint.setVisibility(View.VISIBLE);
				mHint1.setText("您的订单已取消");
				mHint1.setTextColor(getResources().getColor(R.color.black));
				mHint1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						30.0F
								* UnicornApplication.FONT_SIZE_RATE);
				mHint2.setVisibility(View.GONE);
			} else if (mOrderDetail.data.status.equals("6")) {
				mHint.setVisibility(View.VISIBLE);
				mHint1.setText("您已申请退款");
				mHint1.setTextColor(getResources().getColor(R.color.black));
				mHint1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						30.0F
								* UnicornApplication.FONT_SIZE_RATE);
				mHint2.setText("客服将在24小时之内处理您的申请");
				mHint2.setTextColor(getResources().getColor(R.color.black));
				mHint2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						30.0F
								* UnicornApplication.FONT_SIZE_RATE);
			} else if (mOrderDetail.data.status.equals("7")) {
				mHint.setVisibility(View.VISIBLE);
				mHint1.setText("您的退款已完成");
				mHint1.setTextColor(getResources().getColor(R.color.black));
				mHint1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						30.0F
								* UnicornApplication.FONT_SIZE_RATE);
				// The second refund line is chosen by _pay_type "1", "2" or "3"; any other value
				// leaves hint2 with its previous text.
				if (mOrderDetail.data._pay_type.equals("1")) {
					mHint2.setText("退款将在2小时内退回到您的微信账户");
				} else if (mOrderDetail.data._pay_type.equals("2")) {
					mHint2.setText("退款将在2小时内退回到您的支付宝账户");
				} else if (mOrderDetail.data._pay_type.equals("3")) {
					mHint2.setText("退款将在2小时内退回到您的百度钱包账户");
				}
				mHint2.setTextColor(getResources().getColor(R.color.black));
				mHint2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						30.0F
								* UnicornApplication.FONT_SIZE_RATE);
			}
		}

		// 加载按钮部分
		if (mOrderDetail.data.status.equals("1")) {
			mBt1.setText("取消订单");
			mBt2.setText("立即支付");
			mBt1.setVisibility(View.VISIBLE);
			mBt2.setVisibility(View.VISIBLE);
			mBt3.setVisibility(View.GONE);
		} else if (mOrderDetail.data.status.equals("2")
				|| mOrderDetail.data.status.equals("8")) {
			if (TextUtils.equals(mOrderDetail.data.is_can_cancel, "1")) {// 可以取消
				if (Double.valueOf(mOrderDetail.data.child) <= 0) {
					// 显示3个按钮
					buttons_params.width = (int) (646.0
							* UnicornApplication.WIDTH_RATE);
					buttons_params.height = (int) (90.0 * UnicornApplication.HEIGHT_RATE);
					mButtons.setLayoutParams(buttons_params);

					ViewGroup.LayoutParams bt1_params = mBt1
							.getLayoutParams();
					bt1_params.width = (int) (180.0 * UnicornApplication.WIDTH_RATE);
					bt1_params.height = (int) (70.0 * UnicornApplication.HEIGHT_RATE);
					mBt1.setLayoutParams(bt1_params);
					mBt1.setText("取消订单");
					mBt1.setVisibility(View.VISIBLE);

					ViewGroup.LayoutParams bt2_params = mBt2
							.getLayoutParams();
					bt2_params.width = (int) (180.0 * UnicornApplication.WIDTH_RATE);
					bt2_params.height = (int) (70.0 * UnicornApplication.HEIGHT_RATE);
					mBt2.setLayoutParams(bt2_params);
					mBt2.setText("补差价");
					mBt2.setVisibility(View.VISIBLE);

					ViewGroup.LayoutParams bt3_params = mBt3
							.getLayoutParams();
					bt3_params.width = (int) (180.0 * UnicornApplication.WIDTH_RATE);
					bt3_params.height = (int) (70.0 * UnicornApplication.HEIGHT_RATE);
					mBt3.setLayoutParams(bt3_params);
					mBt3.setText("更改时间");
					mBt3.setVisibility(View.VISIBLE);
				} else {
					buttons_params.width = (int) (530.0
							* UnicornApplication.WIDTH_RATE);
					buttons_params.height = (int) (90.0 * UnicornApplication.HEIGHT_RATE);
					mButtons.setLayoutParams(buttons_params);
					mBt1.setText("取消订单");
					mBt1.setVisibility(View.VISIBLE);
					mBt2.setText("更改时间");
					mBt2.setVisibility(View.VISIBLE);
					mBt3.setVisibility(View.GONE);
				}
			} else {
				if (Double.valueOf(mOrderDetail.data.child) <= 0) {
					buttons_params.width = (int) (530.0
							* UnicornApplication.WIDTH_RATE);
					buttons_params.height = (int) (90.0 * UnicornApplication.HEIGHT_RATE);
					mButtons.setLayoutParams(buttons_params);
					mBt1.setText("更改时间");
					mBt1.setVisibility(View.VISIBLE);
					mBt2.setText("补差价");
					mBt2.setVisibility(View.VISIBLE);
					mBt3.setVisibility(View.GONE);
				} else {
					mBt1.setText("更改时间");
					mBt1.setVisibility(View.VISIBLE);
					mBt2.setVisibility(View.GONE);
					mBt3.setVisibility(View.GONE);
				}
			}
		} else if (mOrderDetail.data.status.equals("3")) {
			mBt1.setText("再次预约");
			mBt2.setText("立刻评价");
			mBt1.setVisibility(View.VISIBLE);
			mBt2.setVisibility(View.VISIBLE);
		} else if (mOrderDetail.data.status.equals("4")) {
			mBt1.setText("再次预约");
			mBt2.setText("查看评价");
			mBt1.setVisibility(View.VISIBLE);
			mBt2.setVisibility(View.VISIBLE);
		} else if (mOrderDetail.data.status.equals("5")) {
			mBt1.setText("再次预约");
			mBt1.setVisibility(View.VISIBLE);
			mBt2.setVisibility(View.GONE);
		} else if (mOrderDetail.data.status.equals("6")) {
			mBt1.setText("查看退款进度");
			mBt1.setVisibility(View.VISIBLE);
			mBt2.setVisibility(View.GONE);
		} else if (mOrderDetail.data.status.equals("7")) {
			mBt1.setText("再次预约");
			mBt1.setVisibility(View.VISIBLE);
			mBt2.setVisibility(View.GONE);
		} else if (mOrderDetail.data.status.equals("9")) {
			// Status "9" hides both main buttons.
			mBt1.setVisibility(View.GONE);
			mBt2.setVisibility(View.GONE);
		}

		// These are set on every refresh; setting a listener again replaces the previous one, so
		// clicks are not doubled.
		mBt1.setOnClickListener(this);
		mBt2.setOnClickListener(this);
		mBt3.setOnClickListener(this);

		// 数据加载完成后显示
		mScroll.setVisibility(View.VISIBLE);
		mButtons.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_activity_order_detail_back:
			finish();
			break;
		case R.id.tv_activity_order_detail_phone_service:
			if (!Tools.notClick()) {
				showCustomerServiceDialog();
			}
			break;
		case R.id.bt_activity_order_detail_bt1:
			if (!Tools.notClick()) {
				// Status "1": the first button cancels the order after confirmation.
				if (mOrderDetail.data.status.equals("1")) {// 取消订单
					showCancelOrderDialog();
				} else if (mOrderDetail.data.status.equals("2")
						|| mOrderDetail.data.status.equals("8")) {
					if (TextUtils.equals(mOrderDetail.data.is_can_cancel, "1")) {// 可以取消
						showCancelOrderDialog();
					} else {// 不可以取消，只能更改时间
						// The time change runs only when is_can_cancel is exactly "0"; any other
						// value makes this click do nothing.
						if (TextUtils.equals(mOrderDetail.data.is_can_cancel,
								"0")) {
							// 更改时间
							getAppointCalendar(mOrderDetail.data.c_id,
									mOrderDetail.data.goods.g_id,
									mOrderDetail.data.order_id);
						}
					}
				} else if (mOrderDetail.data.status.equals("3")) {// 再次预约
					// Statuses "3", "4", "5" and "7" all start a new booking from this order.
					appointAgain(mOrderDetail.data.order_id);
				} else if (mOrderDetail.data.status.equals("4")) {// 再次预约
					appointAgain(mOrderDetail.data.order_id);
				} else if (mOrderDetail.data.status.equals("5")) {// 再次预约
					appointAgain(mOrderDetail.data.order_id);
				} else if (mOrderDetail.data.status.equals("6")) {// 查看退款进度
					Intent intent2 = new Intent(getApplicationContext(),
							RefundDetailActivity.class);
					intent2.putExtra("order_id",
							mOrderDetail.data.order_id);
					startActivity(intent2);
				} else if (mOrderDetail.data.status.equals("7")) {// 再次预约
					appointAgain(mOrderDetail.data.order_id);
				} else if (mOrderDetail.data.status.equals("9")) {// 取消订单
					showCancelOrderDialog();
				}
			}
			break;
		// The third button exists only in the three-button layout, where it always means change
		// time.
		case R.id.bt_activity_order_detail_bt3:// 更改时间

			if (!Tools.notClick()) {
				if (TextUtils.equals(mOrderDetail.data.status, "2")
						|| TextUtils.equals(mOrderDetail.data.status, "8")) {
					// 更改时间
					getAppointCalendar(mOrderDetail.data.c_id,
							mOrderDetail.data.goods.g_id,
							mOrderDetail.data.order_id);
				}
			}

			break;
		case R.id.bt_activity_order_detail_bt2:
			if (!Tools.notClick()) {
				// Status "1": the second button pays, going through updateCountdown first.
				if (mOrderDetail.data.status.equals("1")) {// 立即支付
					nowPay();
				} else if (mOrderDetail.data.status.equals("2")
						|| mOrderDetail.data.status.equals("8")) {

					// Mirrors initData. When the order can be cancelled, this button is fill cost
					// if child is 0 or less, and change time otherwise. When it cannot be
					// cancelled, the button shows only if child is 0 or less, and then it means
					// fill cost.
					if (TextUtils.equals(mOrderDetail.data.is_can_cancel, "1")) {
						// 可以取消
						if (Double.valueOf(mOrderDetail.data.child) <= 0) {// 补差价
							fillCost(mOrderDetail.data.order_id);
						} else {
							// 更改时间
							getAppointCalendar(mOrderDetail.data.c_id,
									mOrderDetail.data.goods.g_id,
									mOrderDetail.data.order_id);
						}
					} else {
						if (Double.valueOf(mOrderDetail.data.child) <= 0) {// 补差价
							fillCost(mOrderDetail.data.order_id);
						}
					}
				} else if (mOrderDetail.data.status.equals("3")) {// 立刻评价
					Intent intent = new Intent(this, NowEvaluateActivity.class);
					intent.putExtra("order_id", mOrderDetail.data.order_id);
					// Started for a result; a RESULT_OK comes back as NOW_EVALUATE and closes this
					// screen.
					startActivityForResult(intent, NOW_EVALUATE);
				} else if (mOrderDetail.data.status.equals("4")) {// 查看评价
					Intent intent1 = new Intent(this, MyEvaluateActivity.class);
					intent1.putExtra("order_id", mOrderDetail.data.order_id);
					startActivity(intent1);
				}
			}
			break;
		case R.id.rl_activity_order_detail_gohere:
			if (!Tools.notClick()) {
				// The map screen receives only the store id s_id.
				Intent intent = new Intent(this, MapActivity.class);
				intent.putExtra("s_id", mOrderDetail.data.s_id);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	// 补差价
	private void fillCost(String order_id) {
		// The FILL_COST result triggers a refresh in onActivityResult.
		Intent intent = new Intent(this, FillCostActivity.class);
		intent.putExtra("order_id", order_id);
		startActivityForResult(intent, FILL_COST);
	}

	// 获取手艺人预约日历
	private void getAppointCalendar(final String c_id, final String g_id,
			final String order_id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("c_id", c_id);
		if (!TextUtils.isEmpty(g_id)) {
			params.put("g_id", g_id);
		} else {
			params.put("g_id", "");
		}
		VolleySingleton.getVolleySingleton(this).StringPost(
				"http://api.example/api_v1/Bespeak/calendar_android", "", params,
				new VolleySingleton.CallBack() {

					@Override
					public void runOnUiThread(String result) {
						AppointCalendar appointCalendar = JsonUtils
								.parseJsonToBean(result, AppointCalendar.class);
						if (appointCalendar == null) {
							return;
						}
						if (TextUtils.equals(appointCalendar.status, "1")) {// 显示预约时间dialog
							showSelectAppointTimeDialog(result, order_id);
						} else {
							MToast.show(appointCalendar.msg);
						}
					}
				}, new VolleySingleton.CallBack() {

					@Override
					public void runOnUiThread(String result) {

					}
				});
	}

	private void showSelectAppointTimeDialog(final String result,
			final String order_id) {
		// The raw calendar JSON string is handed to the dialog as is, so the dialog does its own
		// parsing.
		SelectAppointTimeDialog.Builder builder = new SelectAppointTimeDialog.Builder(
				this, result, 0, -1, 0);
		// All three methods are empty; the chosen time arrives through the confirm listener's
		// refreshActivity.
		builder.setItemClickListener(new SelectAppointTimeDialog.Builder.ExchangeOthersListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}

			@Override
			public void exchangeOthers(String reason, int positionDate,
					int positionHour) {
			}

		});
		builder.setConfirmButton(new SelectAppointTimeDialog.Builder.ConfirmListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

			// Builds the appoint_time sent to the server: the Tools.appointYear value for result,
			// then a dot, the first five characters, a space and the rest. For a ten-character
			// result, five characters go before the space and five after. The result must be at
			// least five characters long for substring(0, 5).
			@Override
			public void refreshActivity(String result, int positionDate,
					int positionHour) {
				// 更新时间
				String appointTime = Tools.appointYear(result) + "."
						+ result.substring(0, 5)
						+ " " + result.substring(5);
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

	// 更新时间
	private void updateTime(final String order_id, String appoint_time) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_token",
				SharedPreferenceUtils.getString("oauth_token", ""));
		params.put(
				"oauth_token_secret",
				SharedPreferenceUtils.getString("oauth_token_secret",
						""));
		params.put("order_id", order_id);
		params.put("appoint_time", appoint_time);
		VolleySingleton.getVolleySingleton(this).StringPost(
				"https://api.example/api_v1/Order/update_time", "", params,
				new VolleySingleton.CallBack() {

					@Override
					public void runOnUiThread(String result) {
						UpdateTime updateTime = JsonUtils.parseJsonToBean(
								result, UpdateTime.class);
						if (updateTime != null) {
							if (TextUtils.equals(updateTime.status, "1")) {
								if (updateTime.data != null) {
									if (TextUtils.equals(updateTime.data.result,
											"1")) {
										MToast.show(updateTime.data.msg);
										// 更新界面
										initOrderDetail();
										setResult(RESULT_OK);
									}
								}
							} else {
								MToast.show(updateTime.msg);
							}
						}
					}
				}, new VolleySingleton.CallBack() {

					@Override
					public void runOnUiThread(String result) {

					}
				});

	}

	// 再次预约
	private void appointAgain(String order_id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", order_id);
		params.put("oauth_token",
				SharedPreferenceUtils.getString("oauth_token", ""));
		params.put(
				"oauth_token_secret",
				SharedPreferenceUtils.getString("oauth_token_secret",
						""));
		params.put("lng",
				SharedPreferenceUtils.getString("locaton_lng", ""));
		params.put("lat",
				SharedPreferenceUtils.getString("locaton_lat", ""));
		VolleyRequest.stringRequestPost(this,
				"https://api.example/api_v1/Order/again", "", params,
				new VolleyInterface(this, VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {

					@Override
					public void onMySuccess(String response) {
						AgainAppointBean againAppointBean = JsonUtils
								.parseJsonToBean(response,
										AgainAppointBean.class);

						if (TextUtils.equals(againAppointBean.status, "1")) {
							if (TextUtils
									.isEmpty(againAppointBean.data.goods.g_id)) {
								Intent intent = new Intent(
										OrderDetailActivity.this,
										ManAgainAppointActivity.class);
								intent.putExtra("json", response);
								startActivity(intent);
							} else {
								Intent intent = new Intent(
										OrderDetailActivity.this,
										ProductAgainAppointActivity.class);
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

	// 更新倒计时
	private void updateCountdown() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_token",
				SharedPreferenceUtils.getString("oauth_token", ""));
		params.put(
				"oauth_token_secret",
				SharedPreferenceUtils.getString("oauth_token_secret",
						""));
		params.put("order_id", getIntent().getStringExtra("order_id"));
		VolleyRequest.stringRequestPost(
				this,
				"https://api.example/api_v1/Order/get_one_order",
				"",
				params,
				new VolleyInterface(this, VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {

					@Override
					public void onMySuccess(String response) {
						mOrderDetail = JsonUtils
								.parseJsonToBean(response, OrderDetail.class);
						if (mOrderDetail != null) {
							if (mOrderDetail.data != null) {
								if (TextUtils.equals("0",
										mOrderDetail.data.countdown)) {
									MToast.show("该订单已过期");
									// 更新界面
									initOrderDetail();
									setResult(RESULT_OK);
								} else {
									// 跳转到支付页面
									Intent intent = new Intent(
											OrderDetailActivity.this,
											OrderPayActivity.class);
									intent.putExtra("order_number",
											mOrderDetail.data.order_number);
									intent.putExtra("total_money",
											mOrderDetail.data.payable);
									intent.putExtra("account",
											mOrderDetail.data.account);
									intent.putExtra("order_id",
											mOrderDetail.data.order_id);
									intent.putExtra("countdown",
											mOrderDetail.data.countdown);
									intent.putExtra("from", "2");
									startActivityForResult(intent, NOW_PAY);
								}
							} else {
								MToast.show(mOrderDetail.msg);
							}
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						MToast.show("网络异常，请稍后重试");
					}

				});
	}

	// 立即支付
	private void nowPay() {
		// 先更新倒计时
		updateCountdown();

	}

	// 取消订单
	private void showCancelOrderDialog() {
		// The positive button dismisses the dialog and then sends the cancel request; the negative
		// one only dismisses it.
		CancelOrderDialog.Builder builder = new CancelOrderDialog.Builder(this);
		builder.setPositiveButton(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 发出取消订单请求
				cancelOrder();

			}
		});

		builder.setNegativeButton(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * The request is built with the application context. Success needs non-null data with result
	 * "1"; it shows data.msg, returns RESULT_OK with an empty intent and closes the screen.
	 * Otherwise the top-level msg is shown and the order is refetched so the screen reflects the
	 * server's current state.
	 */
	private void cancelOrder() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_token",
				SharedPreferenceUtils.getString("oauth_token", ""));
		params.put(
				"oauth_token_secret",
				SharedPreferenceUtils.getString("oauth_token_secret",
						""));
		params.put("order_id", mOrderDetail.data.order_id);

		VolleyRequest.stringRequestPost(getApplicationContext(),
				"https://api.example/api_v1/Order/cancel_order", "", params,
				new VolleyInterface(getApplicationContext(),
						VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {

					@Override
					public void onMySuccess(String response) {
						CancelOrderResult cancelOrderResult = JsonUtils
								.parseJsonToBean(response,
										CancelOrderResult.class);
						if (cancelOrderResult.data != null
								&& cancelOrderResult.data.result.equals("1")) {
							MToast.show(cancelOrderResult.data.msg);
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							finish();
						} else {
							MToast.show(cancelOrderResult.msg);
							initOrderDetail();
						}
					}

					@Override
					public void onMyError(VolleyError error) {

					}

				});
	}

	// 显示客服电话dialog
	protected void showCustomerServiceDialog() {
		// The number comes from the "phone_400" preference, and an empty value yields just "tel:".
		// ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
		CustomerServiceDialog.Builder builder = new CustomerServiceDialog.Builder(
				this);
		builder.setPositiveButton(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String number = SharedPreferenceUtils.getString(
						"phone_400", "");
				Intent intent = new Intent();
				intent.setAction("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:" + number));
				startActivity(intent);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case NOW_PAY:
				// 更新界面
				initOrderDetail();
				setResult(RESULT_OK);
				break;
			case NOW_EVALUATE:// 评价之后关闭页面
				setResult(RESULT_OK);
				finish();
				break;
			case FILL_COST:
				// 更新界面
				initOrderDetail();
				setResult(RESULT_OK);
				break;
			default:
				break;
			}
		}
	}
}
