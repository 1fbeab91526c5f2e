/*
 * Drives a booking confirmation screen. It reads the booking details and an initial project JSON
 * from the launching intent, then renders two lists: items that can be changed through a picker
 * screen, and need-items. It also shows the coupon discount and payable totals, loads and submits
 * a poll, and finally submits the order. Tapping a row fetches that row's options and opens
 * ChoiceProjectActivity. Its result overwrites the row's pl_id and tab, and update() posts every
 * selection to recompute prices. On a good reply it re-renders through updateList; otherwise it
 * restores the values saved in prePlId, preTab and preChangeid. The rows, the selected tab names
 * and mClickPosition are shared state across these callbacks.
 */
package com.fenronix.unicorn.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.ConfirmProject2;
import com.fenronix.unicorn.bean.ConfirmVote;
import com.fenronix.unicorn.bean.SubmitOrderResult;
import com.fenronix.unicorn.bean.VoteResult;
import com.fenronix.unicorn.dialog.CustomerServiceDialog;
import com.fenronix.unicorn.utils.ImageLevel;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.NetworkUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.CustomListView;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;
import com.fenronix.unicorn.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every click in the layout funnels through the single onClick below, which ignores a tap whenever
 * Tools.notClick() reports true.
 */
public class ConfirmProjectActivity2 extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * The launching intent is kept so that commitAppointOrder can read s_id, c_id and ot_id again
	 * at submit time.
	 */
	private Intent mIntent;
	// 判断机位是否有变化的标志
	private String change_id;
	// 保存正确 机位 的临时变量
	private String preChangeid;
	/**
	 * Free-text remarks, sent as the "remarks" parameter when the order is submitted.
	 */
	private EditText mSay;
	private RelativeLayout mNext;
	/**
	 * Created on the first updateAdapter call; later calls only notify it.
	 */
	private HasAdapter hasAdapter;
	/**
	 * mPayable and mPayable_next always show the same formatted payable amount.
	 */
	private TextView mPayable, mDiscount, mPayable_next, mStudio_name, mMan_name, mAppoint_time, mTvProjectName;
	/**
	 * Read from the intent and sent unchanged to the price recompute request.
	 */
	private String c_id;
	private CustomListView mSelectable_project;
	private SelectableProjectAdapter mAdapter;
	private ImageButton mBack;
	/**
	 * Sent as-is by update(); commitAppointOrder replaces a null or empty value with an empty
	 * string first.
	 */
	private String g_id;
	private String coupon_id = "";
	private String coupon_price = "0.00";
	/**
	 * Formatted all_money from the last server response; passed to the coupon picker as "money"
	 * and submitted as total_price.
	 */
	private String total_price = "";
	private ImageView mMan_level, mIvAddProject;
	private RelativeLayout mRL, mResult;
	private LinearLayout mVote;
	/**
	 * Used both to draw the level stars and as the level query parameter when fetching a row's
	 * options.
	 */
	private String man_level;
	private TextView mTopic;
	private Button mVote1, mVote2;
	private TextView mTv_result1, mTv_result1_text, mTv_result2, mTv_result2_text;
	private ProgressBar mPb_result1, mPb_result2;
	private RelativeLayout mRl_vote;
	/**
	 * Stays null until the poll request succeeds; both vote buttons check it before submitting.
	 */
	private ConfirmVote mConfirmVote;
	/**
	 * Raw appointment string from the intent; it is reformatted for display and converted by
	 * Tools.appointTime for requests.
	 */
	private String appoint_time;
	/**
	 * Backs SelectableProjectAdapter; a non-negative mClickPosition indexes this list.
	 */
	private ArrayList<ConfirmProject2.DataBean.ItemBean> items;
	/**
	 * Backs HasAdapter; a need-item index i is stored in mClickPosition as i - 100.
	 */
	private List<ConfirmProject2.DataBean.NeeditemBean> needitems;
	private String payable = "";
	private String[] project = new String[] {};
	ArrayList<Double> prices;

	private ListView mHasSelectListView;
	/**
	 * The intent's initial project JSON, parsed once in initData.
	 */
	private String mJson;
	/**
	 * Toggled on every addProject call; it starts false, so the call in initData collapses the
	 * panel.
	 */
	private boolean flag;
	/*** 记录点击的是哪个项目可选 */
	private int mClickPosition = -999;
	/** 修改前的 pl_id 与已选项目名 */
	private String prePlId;
	/**
	 * Tab name saved alongside prePlId just before a picker result overwrites them, so a failed
	 * recompute can put both back.
	 */
	private String preTab;

	/** 优惠券id */
	private String uc_id;
	/** 优惠券金额 */
	private String worth;
	/** 优惠券使用对应的项目 */
	private String opt_item;
	/** 记录已选项目名 */
	private HashMap<Integer, String> tabs = new HashMap<Integer, String>();
	/**
	 * Coupon picker intent, started with request code 521.
	 */
	private Intent intent;

	/**
	 * initView must run before initData and getVote, because both write into the views it binds;
	 * getVote only starts an asynchronous request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_project2);
		initView();
		getVote();
		initData();
	}

	/**
	 * Binds the views and registers the click targets that need no data; the list, vote, back and
	 * next listeners are attached in initData.
	 */
	private void initView() {
		mBack = (ImageButton) findViewById(R.id.ib_activity_confirm_project_back);
		findViewById(R.id.rl_fragment_unicorn_phone).setOnClickListener(this);

		mMan_name = (TextView) findViewById(R.id.tv_activity_confirm_project_man_name);
		mMan_level = (ImageView) findViewById(R.id.rb_activity_confirm_project_man_stars);
		mStudio_name = (TextView) findViewById(R.id.tv_activity_confirm_project_studio_name);
		mAppoint_time = (TextView) findViewById(R.id.tv_activity_confirm_project_appoint_time);
		mSelectable_project = (CustomListView) findViewById(R.id.clv_activity_confirm_project_selectable_project);

		// vote
		mRl_vote = (RelativeLayout) findViewById(R.id.rl_activity_confirm_project_vote);
		mTopic = (TextView) findViewById(R.id.tv_activity_confirm_project_topic);
		mVote = (LinearLayout) findViewById(R.id.ll_activity_confirm_project_vote);
		mVote1 = (Button) findViewById(R.id.bt_activity_confirm_project_vote1);
		mVote2 = (Button) findViewById(R.id.bt_activity_confirm_project_vote2);
		// 投票结果
		mResult = (RelativeLayout) findViewById(R.id.rl_activity_confirm_project_result);
		mTv_result1 = (TextView) findViewById(R.id.tv_activity_confirm_project_result1);
		mPb_result1 = (ProgressBar) findViewById(R.id.pb_activity_confirm_project_result1);
		mTv_result1_text = (TextView) findViewById(R.id.tv_activity_confirm_project_result1_text);

		mTv_result2 = (TextView) findViewById(R.id.tv_activity_confirm_project_result2);
		mPb_result2 = (ProgressBar) findViewById(R.id.pb_activity_confirm_project_result2);
		mTv_result2_text = (TextView) findViewById(R.id.tv_activity_confirm_project_result2_text);

		mDiscount = (TextView) findViewById(R.id.tv_activity_confirm_project_discount);
		mPayable = (TextView) findViewById(R.id.tv_activity_confirm_project_total_price);
		mSay = (EditText) findViewById(R.id.et_activity_confirm_project_say);
		mPayable_next = (TextView) findViewById(R.id.tv_activity_confirm_project_total_price_next);
		mNext = (RelativeLayout) findViewById(R.id.rl_activity_confirm_project_next);
		mTvProjectName = (TextView) findViewById(R.id.tv_activity_confirm_project_name);
		mIvAddProject = (ImageView) findViewById(R.id.iv_add_project);
		findViewById(R.id.rl_addproject).setOnClickListener(this);
		mHasSelectListView = (ListView) findViewById(R.id.clv_activity_confirm_project_has_selectable_project);
		mRL = (RelativeLayout) findViewById(R.id.rl_has_add_project);
		findViewById(R.id.rl_coupon).setOnClickListener(this);
		findViewById(R.id.tv_pricesystem).setOnClickListener(this);

		// The scroll is posted so that it runs after the first layout pass, when the ScrollView
		// can actually move to a 300 px offset.
		final ScrollView sView = (ScrollView) findViewById(R.id.scrollview);
		sView.post(new Runnable() {
			@Override
			public void run() {
				sView.scrollTo(0, 300);
			}
		});

		// Only a warning: once the text reaches 140 characters each further change shows a toast;
		// this watcher does not cut the text.
		mSay.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() >= 140){
					MToast.show("您输入的字数已达上限");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	/** 获取投票 */
	private void getVote() {

		// The poll request sends just the stored token pair.
		Map<String, String> params = new HashMap<String, String>();

		String oauth_token = SharedPreferenceUtils.getString("oauth_token", "");
		String oauth_token_secret = SharedPreferenceUtils.getString("oauth_token_secret", "");

		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);

		String url = "https://www.booking-api.example/api_v1/Bespeak/vote";

		VolleyRequest.stringRequestPost(getApplicationContext(), url, "", params, new VolleyInterface(
				getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {

			@Override
			public void onMySuccess(String result) {
				mConfirmVote = JsonUtils.parseJsonToBean(result, ConfirmVote.class);
				if (mConfirmVote != null && TextUtils.equals("1", mConfirmVote.status)) {
					// 投票
					if (mConfirmVote.data.option.size() == 0 || mConfirmVote.data.option.isEmpty()) {
						// An empty option list hides the whole poll block; otherwise the first two
						// options become the two button labels.
						mRl_vote.setVisibility(View.GONE);
					}else{
						mTopic.setText(mConfirmVote.data.topic);
						mVote1.setText(mConfirmVote.data.option.get(0).answer);
						mVote2.setText(mConfirmVote.data.option.get(1).answer);
					}
				}
			}

			// Errors are ignored, so the poll block keeps whatever state the layout gives it.
			@Override
			public void onMyError(VolleyError error) {

			}
		});
	}

	private void initData() {
		items = new ArrayList<ConfirmProject2.DataBean.ItemBean>();
		needitems = new ArrayList<ConfirmProject2.DataBean.NeeditemBean>();

		mIntent = getIntent();
		c_id = mIntent.getStringExtra("c_id");
		g_id = mIntent.getStringExtra("g_id");

		String studio_name = mIntent.getStringExtra("studio_name");
		mStudio_name.setText(studio_name);

		man_level = mIntent.getStringExtra("man_level");
		ImageLevel.setImageGrayLevel(mMan_level, man_level);

		appoint_time = mIntent.getStringExtra("appoint_time");
		// Example: for "06-18 10:00", substring(0, 2) gives month "06", substring(3, 5) gives day
		// "18" and substring(5) gives " 10:00"; the year comes from Tools.appointYear.
		mAppoint_time.setText(Tools.appointYear(appoint_time) + "年" + appoint_time.substring(0, 2) + "月" + appoint_time.substring(3, 5) + "日"
				+ "  " + appoint_time.substring(5));

		String project_name = mIntent.getStringExtra("project_name");

		if (!TextUtils.isEmpty(project_name)) {
			mTvProjectName.setText(project_name);
		}

		mJson = mIntent.getStringExtra("json");
		// The parsed bean is used directly, so its data must be present for the nickname and list
		// setup that follow.
		final ConfirmProject2 projBean = JsonUtils.parseJsonToBean(mJson, ConfirmProject2.class);

		mMan_name.setText(projBean.data.nickname);

		// Fills items and needitems before addProject checks items.size() to decide the panel's
		// visibility.
		updateList(projBean);

		// The first call flips flag from false to true, so the optional panel starts hidden with
		// the plus icon.
		addProject();

		// 初始化等片中的项目
		mSelectable_project.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (Tools.notClick()) {
					return;
				}

				final ConfirmProject2.DataBean.ItemBean itemBean = items.get(position);
				// If the user has not chosen a city, the request falls back to the default city
				// id.
				final String cityId = SharedPreferenceUtils.getString("user_chioce_city_id", "110100");
				final String oi_id = itemBean.oi_id;
				String request = String.format(
						"https://www.booking-api.example/api_v1/Bespeak/getOption?city=%s&oi_id=%s&level=%s", cityId, oi_id,
						man_level);

				// mClickPosition is set only when the options arrive, so it always names the row
				// whose picker is about to open.
				VolleySingleton.requestGet(request, new VolleySingleton.CallBack() {

					@Override
					public void runOnUiThread(String result) {
						mClickPosition = position;
						Intent intent = new Intent(ConfirmProjectActivity2.this, ChoiceProjectActivity.class);
						intent.putExtra("JSON", result);
						intent.putExtra("TPL", itemBean.tpl);
						intent.putExtra("PL_ID", itemBean.pl_id);
						// Seeds an empty tab for an unselected row so that TABNAME is never sent
						// as null.
						if (TextUtils.isEmpty(tabs.get(mClickPosition))) {
							tabs.put(mClickPosition, "");
						}
						intent.putExtra("TABNAME", tabs.get(mClickPosition));
						// Request code 100 is what onActivityResult matches to apply the picked
						// option to this row.
						startActivityForResult(intent, 100);
					}

				});

			}
		});

		/** 已选的项目 */
		mHasSelectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (Tools.notClick()) {
					return;
				}

				final ConfirmProject2.DataBean.NeeditemBean needitem = needitems.get(position);

				// 'needitem' 的价格,为免费时，不响应item点击
				String price = needitem.price;
				// A row priced exactly "免费" after trimming ignores taps; a row with an empty price
				// still opens the picker.
				if (TextUtils.isEmpty(price) || !TextUtils.equals("免费", price.trim())) {

					final String cityId = SharedPreferenceUtils.getString("user_chioce_city_id", "110100");
					final String oi_id = needitem.oi_id;
					String request = String.format(
							"https://www.booking-api.example/api_v1/Bespeak/getOption?city=%s&oi_id=%s&level=%s", cityId, oi_id,
							man_level);

					VolleySingleton.requestGet(request, new VolleySingleton.CallBack() {

						@Override
						public void runOnUiThread(String result) {
							// Encodes need-item rows as negatives. Position 0 becomes -100 and
							// position 3 becomes -97. Adding 100 recovers the index, and every
							// such value stays above -998, which keeps it distinct from the -999
							// "nothing clicked" value.
							mClickPosition = position - 100;
							Intent intent = new Intent(ConfirmProjectActivity2.this, ChoiceProjectActivity.class);
							intent.putExtra("JSON", result);
							intent.putExtra("TPL", needitem.tpl);
							intent.putExtra("PL_ID", needitem.pl_id);
							// Unlike item rows, a need-item's tab is always reset from its own
							// item_e before the picker opens.
							if (TextUtils.isEmpty(needitem.item_e)) {
								tabs.put(mClickPosition, "");
							} else {
								String tempTab = needitem.item_e.trim();
								tabs.put(mClickPosition, tempTab);
							}

							// The "single" extra is sent only for need-item pickers.
							intent.putExtra("single", true);
							intent.putExtra("TABNAME", tabs.get(mClickPosition));
							startActivityForResult(intent, 100);
						}

					});
				}

			}
		});

		mVote1.setOnClickListener(this);
		mVote2.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mNext.setOnClickListener(this);

	}

	/**
	 * Handles two results. Result 200 for request 100 is a picked option. Result 522 is a chosen
	 * coupon; it is matched on the result code alone, whatever the request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 200) {// 返回的 结果码

			if (requestCode == 100) {// 返回的 料片中的项目 可选插件
				String pl_id = data.getStringExtra("PLID");
				String tabName = data.getStringExtra("TABNAME");
				// The row's current pl_id and tab are saved before they are overwritten, and
				// change_id is set to that row's oi_id. The update below then either keeps these
				// changes or reverts them from the saved copies.
				if (mClickPosition >= 0) {
					ConfirmProject2.DataBean.ItemBean itemBean = items.get(mClickPosition);
					prePlId = itemBean.pl_id;
					preTab = tabs.get(mClickPosition);
					itemBean.pl_id = pl_id;
					tabs.put(mClickPosition, tabName);
					change_id = itemBean.oi_id;

				} else if (mClickPosition > -998) {
					ConfirmProject2.DataBean.NeeditemBean needitemBean = needitems.get(mClickPosition + 100);
					prePlId = needitemBean.pl_id;
					preTab = tabs.get(mClickPosition);
					needitemBean.pl_id = pl_id;
					tabs.put(mClickPosition, tabName);
					change_id = needitemBean.oi_id;
				}
				// 强制更新数据
				update(false, uc_id);
			}
		} else if (resultCode == 522) {
			// 返回使用哪个优惠券的result code
			String tempuc_id = data.getStringExtra("uc_id");
			// This is the only path that passes useCoupon as true. The recompute after a picked
			// option passes false, so it sends no uc_id.
			update(true, tempuc_id);
		}
	}

	@Override
	public void onClick(View v) {
		if (Tools.notClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.ib_activity_confirm_project_back:
			finish();
			break;
		case R.id.rl_fragment_unicorn_phone:
			showCustomerServiceDialog();
			break;
		// 可用优惠券
		case R.id.rl_coupon:
			// Opens the coupon picker only when Tools.checkNetState() passes. opt_item is added
			// only when the last response supplied one.
			if (Tools.checkNetState()) {
				intent = new Intent(this, AbleDiscountActivity.class);
				intent.putExtra("money", total_price);

				if (!TextUtils.isEmpty(opt_item)) {
					intent.putExtra("opt_item", opt_item);
				}

				startActivityForResult(intent, 521);
			}
			break;
		case R.id.bt_activity_confirm_project_vote1:

			// A vote needs the poll loaded with status "1" and a network connection; otherwise the
			// tap does nothing.
			if (mConfirmVote != null && TextUtils.equals("1", mConfirmVote.status) && NetworkUtils.isNetworkAvailable()) {
				// 投票选项1
				voteSubmit(mConfirmVote.data.vote_id, mConfirmVote.data.option.get(0).option_id);
			}
			break;
		case R.id.bt_activity_confirm_project_vote2:

			if (mConfirmVote != null && TextUtils.equals("1", mConfirmVote.status) && NetworkUtils.isNetworkAvailable()) {
				// 投票选项2
				voteSubmit(mConfirmVote.data.vote_id, mConfirmVote.data.option.get(1).option_id);
			}

			break;
		case R.id.rl_activity_confirm_project_next:
			// The button stays unclickable until either request callback turns it back on, so
			// repeated taps cannot submit a second order while one is pending.
			mNext.setClickable(false);
			commitAppointOrder();
			break;
		case R.id.tv_pricesystem:
			startActivity(new Intent(ConfirmProjectActivity2.this, PriceSystemActivity.class));
			break;
		case R.id.rl_addproject:
			addProject();
			break;

		default:
			break;
		}
	}

	/**
	 * Collapsing always hides the panel; expanding shows it only when items is non-empty, though
	 * the icon switches in both cases.
	 */
	private void addProject() {
		flag = !flag;
		if (flag) {
			mIvAddProject.setImageResource(R.drawable.appoint_optional_plus);
			mRL.setVisibility(View.GONE);
		} else {
			mIvAddProject.setImageResource(R.drawable.appoint_optional_subtraction);
			if (items != null && items.size() > 0) {
				mRL.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Copies a server reply into the screen. Each list is replaced only when the reply carries it,
	 * so a null array keeps the previous rows. The totals, the coupon fields and opt_item are
	 * overwritten every time.
	 */
	private void updateList(final ConfirmProject2 projBean) {

		final ConfirmProject2.DataBean data = projBean.data;

		if (data != null) {
			if (data.item != null) {
				items.clear();
				items.addAll(projBean.data.item);
			}

			if (data.needitem != null) {
				needitems.clear();
				needitems.addAll(projBean.data.needitem);
			}
			total_price = Tools.formatMoney(data.all_money);

			payable = Tools.formatMoney(data.pay_money);
			// 应付金额
			mPayable.setText(payable);
			mPayable_next.setText(payable);
			// Coupon type "3" shows worth as raw text with no money icon; every other type shows
			// it formatted with the icon.
			if (TextUtils.equals("3", data.coupon.type)) {
				mDiscount.setCompoundDrawables(null, null, null, null);
				mDiscount.setText(data.coupon.worth);
			} else {

				mDiscount.setText(Tools.formatMoney(data.coupon.worth));
				// setBounds is needed because setCompoundDrawables draws using the drawable's own
				// bounds, which are empty for a freshly loaded drawable.
				Drawable drawable = getResources().getDrawable(R.drawable.paid_content_icon_money2);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mDiscount.setCompoundDrawables(drawable, null, null, null);
			}

			// These values feed the order submit and the coupon picker; uc_id is also what the
			// picked-option recompute receives.
			uc_id = data.coupon.uc_id;
			worth = data.coupon.worth;
			opt_item = data.opt_item;
			/** 更新列表 */
			updateAdapter();
		}
	}

	/**
	 * Both adapters read items and needitems directly, so a notify after updateList is enough to
	 * redraw them.
	 */
	private void updateAdapter() {
		if (mAdapter == null) {
			mAdapter = new SelectableProjectAdapter();
			mSelectable_project.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}

		if (hasAdapter == null) {
			hasAdapter = new HasAdapter();
			mHasSelectListView.setAdapter(hasAdapter);
		} else {
			hasAdapter.notifyDataSetChanged();
		}
	}

	/** 提交预约 */
	private void commitAppointOrder() {
		// Collects the booking, the selections, the remarks, the coupon and the totals for the
		// order request.
		Map<String, String> params = new HashMap<String, String>();

		params.put("s_id", mIntent.getStringExtra("s_id"));
		params.put("c_id", mIntent.getStringExtra("c_id"));
		params.put("appoint_time", Tools.appointTime(appoint_time));
		// The selection string is built from the rows' current pl_id values, picker changes
		// included.
		String project = project();

		params.put("project", project);
		params.put("remarks", mSay.getText().toString());

		// With no coupon both coupon fields are sent as empty strings; this also clears the worth
		// field itself.
		if (TextUtils.isEmpty(uc_id)) {
			uc_id = "";
			worth = "";
		}

		params.put("coupon_id", uc_id);
		params.put("coupon_price", worth);

		params.put("total_price", total_price);
		params.put("payable", payable);
		if (TextUtils.isEmpty(g_id)) {
			g_id = "";
		}
		params.put("g_id", g_id);

		String oauth_token = SharedPreferenceUtils.getString("oauth_token", "");
		String oauth_token_secret = SharedPreferenceUtils.getString("oauth_token_secret", "");
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);

		// A missing or empty ot_id is sent as an empty string rather than left out.
		String ot_id = mIntent.getStringExtra("ot_id");
		if (!TextUtils.isEmpty(ot_id)) {
			params.put("ot_id", ot_id);
		} else {
			params.put("ot_id", "");
		}

		String url = "https://www.booking-api.example/api_v1/Bespeak/submitOrder";

		VolleyRequest.stringRequestPost(getApplicationContext(), url, "", params, new VolleyInterface(
				getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {

			@Override
			public void onMySuccess(String result) {

				// Re-enabled before parsing, so even a reply that cannot be parsed frees the
				// button.
				mNext.setClickable(true);

				SubmitOrderResult submitOrderResult = JsonUtils.parseJsonToBean(result, SubmitOrderResult.class);

				if (submitOrderResult != null) {

					// Status "1" with data opens the payment screen with the order's details and
					// "from" set to "0"; any other status shows the server's msg.
					if (submitOrderResult.status.equals("1")) {

						SubmitOrderResult.DataBean data = submitOrderResult.data;
						if (data != null) {
							Intent intent = new Intent(ConfirmProjectActivity2.this, OrderPayActivity.class);
							intent.putExtra("order_number", data.order_number);
							intent.putExtra("total_money", data.total_money);
							intent.putExtra("account", data.account);
							intent.putExtra("order_id", data.order_id);
							intent.putExtra("countdown", data.countdown);
							intent.putExtra("from", "0");

							startActivity(intent);

							// 关闭相关页面
							closeActivities();
						}
					} else {
						MToast.show(submitOrderResult.msg);
					}
				}
			}

			// Asks AppManager.INSTANCE to finish each listed activity class, this one included,
			// after the payment screen has been started.
			private void closeActivities() {
				Class[] stack = new Class[] { ConfirmProjectActivity2.class, ProductAppointActivity.class,
						ProductAgainAppointActivity.class, ProjectDetailActivity.class, OrderActivity.class,
						OrderDetailActivity.class };
				for (int i = 0; i < stack.length; i++) {
					AppManager.INSTANCE.finishActivity(stack[i]);
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				// On a request error only the next button is re-enabled; no message is shown.
				mNext.setClickable(true);
			}

		});
	}

	/** 投票提交接口 */
	private void voteSubmit(final String vote_id, String option_id) {

		// A user who is not logged in is sent to the login screen and no vote request is made.
		boolean is_login = SharedPreferenceUtils.getBoolean("is_login", false);

		// 是否登录
		if (!is_login) {
			startActivity(new Intent(ConfirmProjectActivity2.this, LoginActivity.class));
		} else {

			Map<String, String> params = new HashMap<String, String>();

			String oauth_token = SharedPreferenceUtils.getString("oauth_token", "");

			String oauth_token_secret = SharedPreferenceUtils.getString("oauth_token_secret", "");

			params.put("oauth_token", oauth_token);
			params.put("oauth_token_secret", oauth_token_secret);

			params.put("vote_id", vote_id);
			params.put("option_id", option_id);

			String url = "https://www.booking-api.example/api_v1/Studio/doVote";

			VolleyRequest.stringRequestPost(getApplicationContext(), url, "", params, new VolleyInterface(
					getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {

				@Override
				public void onMySuccess(String result) {
					VoteResult voteResult = JsonUtils.parseJsonToBean(result, VoteResult.class);
					if (voteResult != null && TextUtils.equals(voteResult.status, "1")) {
						// The vote buttons are swapped for the result block, which shows the first
						// two result entries.
						mVote.setVisibility(View.GONE);
						mResult.setVisibility(View.VISIBLE);
						final String ratio1 = voteResult.data.get(0).ratio;
						mTv_result1.setText(subString(ratio1));
						mTv_result1_text.setText(voteResult.data.get(0).answer);
						final String ratio2 = voteResult.data.get(1).ratio;
						mTv_result2.setText(subString(ratio2));
						mTv_result2_text.setText(voteResult.data.get(1).answer);
						// Animates both bars over 100 steps of 10 ms each. Each step adds
						// ratio/100, so the bar reaches the ratio after the last step. For "60%"
						// the step is 0.6 and the value ends at 60. Every step posts the truncated
						// values to the UI thread.
						new Thread(new Runnable() {

							private float count1 = 0;
							private float count2 = 0;

							@Override
							public void run() {
								for (int i = 0; i < 100; i++) {

									try {
										count1 += Tools.toInt(subString(ratio1)) / 100.0;
										count2 += Tools.toInt(subString(ratio2)) / 100.0;
										Thread.sleep(10);

										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												mPb_result1.setProgress((int) count1);
												mPb_result2.setProgress((int) count2);
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							}
						}).start();

					}

				}

				@Override
				public void onMyError(VolleyError error) {

				}
			});
		}
	}

	/** 去掉百分号 */
	private String subString(String str) {
		// Drops the final character, for example turning "45%" into "45".
		return str.substring(0, str.length() - 1);
	}

	/**
	 * 显示400客服弹框
	 */
	@SuppressWarnings("deprecation")
	protected void showCustomerServiceDialog() {

		// The positive button opens the dialer filled with the number stored under "phone_400";
		// ACTION_DIAL does not place the call itself.
		CustomerServiceDialog.Builder builder = new CustomerServiceDialog.Builder(ConfirmProjectActivity2.this);
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String number = SharedPreferenceUtils.getString("phone_400", "");
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + number));
				startActivity(intent);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	/**
	 * Posts the current selections to the recompute endpoint. uc_id is sent only when useCoupon is
	 * true and the id is non-empty, and change_id only once a picker result has set it.
	 */
	@SuppressWarnings("deprecation")
	/** 更新数据 */
	/**
	 * 更新量片中的可选项目
	 */
	private void update(boolean useCoupon, String uc_id) {

		String project = project();

		Map<String, String> params = new HashMap<String, String>();

		String cityCode = SharedPreferenceUtils.getString("user_chioce_city_id", "");
		params.put("city", cityCode);

		params.put("c_id", c_id);
		// oh_id is always sent empty from this screen.
		params.put("oh_id", "");
		params.put("g_id", g_id);

		if (!TextUtils.isEmpty(uc_id) && useCoupon) {
			params.put("uc_id", uc_id);
		}
		// 判断机位是否更改
		if (!TextUtils.isEmpty(change_id)) {
			params.put("change_id", change_id);
		}
		params.put("project", project);

		String oauth_token = SharedPreferenceUtils.getString("oauth_token", "");

		String oauth_token_secret = SharedPreferenceUtils.getString("oauth_token_secret", "");

		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);

		params.put("appoint_time", Tools.appointTime(appoint_time));

		String url = "https://www.booking-api.example/api_v1/Bespeak/serverount";

		VolleyRequest.stringRequestPost(getApplicationContext(), url, "", params, new VolleyInterface(
				getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {

			@Override
			public void onMySuccess(String result) {
				// Status "1" re-renders from the reply, shows its msg and records change_id as the
				// last value the server accepted.
				ConfirmProject2 projBean = JsonUtils.parseJsonToBean(result, ConfirmProject2.class);
				if (projBean != null) {
					// 合法状态
					if (TextUtils.equals("1", projBean.status)) {
						// 更新界面上面显示的项目
						/** 更新列表 */
						updateList(projBean);
						MToast.show(projBean.data.msg);
						preChangeid = change_id;
					} else {
						// 不合法状态下 需要对数据进行还原
						if (mClickPosition != -999) {

							if (mClickPosition >= 0) {
								ConfirmProject2.DataBean.ItemBean itemBean = items.get(mClickPosition);
								itemBean.pl_id = prePlId;
							} else {
								ConfirmProject2.DataBean.NeeditemBean needitemBean = needitems
										.get(mClickPosition + 100);
								needitemBean.pl_id = prePlId;
							}

							tabs.put(mClickPosition, preTab);

							change_id = preChangeid;

						}
					}
				}
			}

			@Override
			public void onMyError(VolleyError errorMsg) {
				// A network error reverts the same fields in the same way as a rejected status.
				if (mClickPosition != -999) {
					if (mClickPosition >= 0) {
						ConfirmProject2.DataBean.ItemBean itemBean = items.get(mClickPosition);
						itemBean.pl_id = prePlId;
					} else {
						ConfirmProject2.DataBean.NeeditemBean needitemBean = needitems.get(mClickPosition + 100);
						needitemBean.pl_id = prePlId;
					}

					tabs.put(mClickPosition, preTab);
					change_id = preChangeid;
				}
			}

		});
	}

	/** 已选择的项目 */
	private String project() {
		// Builds a bracketed list from each row's toString(). Rows with a non-empty pl_id are
		// included, items first and then need-items. Two such rows give "[a,b]" once the trailing
		// comma is removed, and none give "[]".
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for (int i = 0; i < items.size(); i++) {
			ConfirmProject2.DataBean.ItemBean item = items.get(i);
			if (!TextUtils.isEmpty(item.pl_id)) {
				sb.append(item.toString() + ",");
			}
		}
		for (int i = 0; i < needitems.size(); i++) {
			ConfirmProject2.DataBean.NeeditemBean item = needitems.get(i);
			if (!TextUtils.isEmpty(item.pl_id)) {
				sb.append(item.toString() + ",");
			}
		}

		String string = sb.toString();
		// 去掉末尾多余的逗号
		String temp = string.endsWith(",") ? string.substring(0, string.length() - 1) : string;
		return temp + "]";

	}

	/**
	 * One row per entry in items; getItem returns null, so the click handlers index items
	 * directly.
	 */
	private class SelectableProjectAdapter extends BaseAdapter {
		ViewHolder holder = null;

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {

				// The holder field is reassigned on every getView, so it only ever refers to the
				// row being bound.
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_selectable_project, null);
				holder.item = (TextView) convertView.findViewById(R.id.tv_item_selectable_project_item);
				holder.selected_project = (TextView) convertView
						.findViewById(R.id.tv_item_selecteable_project_selected);
				holder.selected_price = (TextView) convertView
						.findViewById(R.id.tv_item_selecteable_project_selected_price);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ConfirmProject2.DataBean.ItemBean itemBean = items.get(position);

			// 表示未选中
			if (TextUtils.isEmpty(itemBean.item_e)) {
				holder.selected_price.setVisibility(View.INVISIBLE);
				holder.selected_project.setText("（可选）");
				tabs.put(position, "");
			} else {
				holder.selected_price.setVisibility(View.VISIBLE);
				holder.selected_price.setText(itemBean.price);
				holder.selected_project.setText(itemBean.item_e);
			}

			// The row title is the item name trimmed of surrounding spaces.
			holder.item.setText(items.get(position).item.trim());
			return convertView;
		}

	}

	/**
	 * Shared by both adapters; only HasAdapter uses morePic, and price is not read anywhere in
	 * these adapters.
	 */
	static class ViewHolder {
		public TextView item;
		public ImageView morePic;
		public TextView selected_project;
		public TextView selected_price;
		public Double price = 0.00;

	}

	/**
	 * 已选项目列表数据
	 * 
	 */
	public class HasAdapter extends BaseAdapter {
		ViewHolder holder = null;

		@Override
		public int getCount() {

			// One row per need-item; getItem returns null and getItemId returns 0 for every row.
			return needitems.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_selectable_project, null);

				holder.item = (TextView) convertView.findViewById(R.id.tv_item_selectable_project_item);
				holder.selected_project = (TextView) convertView
						.findViewById(R.id.tv_item_selecteable_project_selected);
				holder.selected_price = (TextView) convertView
						.findViewById(R.id.tv_item_selecteable_project_selected_price);
				holder.morePic = (ImageView) convertView.findViewById(R.id.iv_item_selectable_project_more);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ConfirmProject2.DataBean.NeeditemBean itembean = needitems.get(position);

			// A null item_e is replaced by "" in the bean itself, so later taps also see an empty
			// string.
			if (TextUtils.isEmpty(itembean.item_e)) {
				itembean.item_e = "";
			}
			// Need-item titles and selections are always drawn in gray.
			holder.item.setTextColor(Color.GRAY);
			holder.item.setText(itembean.item);
			holder.selected_project.setText(itembean.item_e);
			holder.selected_project.setTextColor(Color.GRAY);
			String price = itembean.price;
			// Paid rows get the money icon and the more arrow; a free or empty price gets neither,
			// which matches the tap filter in initData.
			if (!TextUtils.isEmpty(price) && !TextUtils.equals("免费", price.trim())) {
				Drawable drawable = getResources().getDrawable(R.drawable.paid_content_icon_money2);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.selected_price.setCompoundDrawables(drawable, null, null, null);
				holder.morePic.setVisibility(View.VISIBLE);
			} else {
				holder.selected_price.setCompoundDrawables(null, null, null, null);
				holder.morePic.setVisibility(View.GONE);
			}
			// The price text is shown for every row, including "免费".
			holder.selected_price.setText(itembean.price);
			holder.selected_price.setVisibility(View.VISIBLE);
			return convertView;
		}

	}

}
