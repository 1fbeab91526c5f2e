/*
 * Shows a pull-to-refresh list of studio entries fetched by a POST request. Each row is laid out
 * by its type and status: two-option poll rows, studio cards that can be collected and booked,
 * closed-studio cards, and image banners that open a web page. The retry view, the pull listener
 * and activity results all funnel into refreshStudioList, whose success callback fills the shared
 * mResult list and then creates or notifies the adapter. mCurrentState records whether a load is
 * initial, a pull or a load-more, and stopLoad or finishLoad return it to NONE so a new pull is
 * accepted. Poll answers are cached in voteResults by vote id until the next successful list load
 * clears them.
 */
package com.fenronix.unicorn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.activity.H5Activity;
import com.fenronix.unicorn.activity.HomeActivity;
import com.fenronix.unicorn.activity.LoginActivity;
import com.fenronix.unicorn.activity.StudioAppointActivity;
import com.fenronix.unicorn.activity.StudioDetailActivity;
import com.fenronix.unicorn.bean.Collection;
import com.fenronix.unicorn.bean.Studio;
import com.fenronix.unicorn.bean.Studio.DataBean.ResultBean;
import com.fenronix.unicorn.bean.VoteResult;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.NetworkUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.NetworkStatus;
import com.fenronix.unicorn.view.NetworkStatus.RefreshListener;
import com.fenronix.unicorn.view.RefreshListView;
import com.fenronix.unicorn.view.RefreshListView.IXListViewListener;
import com.fenronix.unicorn.view.RefreshListView.State;
import com.fenronix.unicorn.view.RoundedImageView;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;
import com.fenronix.unicorn.volley.VolleySingleton;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudioFragment extends BaseFragment {
	private NetworkStatus netStatus;
	/**
	 * Last parsed list response; only its data.result rows are used, copied into or appended to
	 * mResult.
	 */
	private Studio mStudioList;
	private RefreshListView mList;
	private StudioListAdapter mAdapter;
	/**
	 * Rows the adapter reads by index. They are replaced on initial and pull loads, appended on
	 * load-more, and nulled in onDestroy, so getListSize and getCount treat null as zero.
	 */
	private List<ResultBean> mResult;
	/**
	 * NONE means no list request is running from a pull or load-more; the callbacks branch on it
	 * to decide how to merge rows and which indicator to stop.
	 */
	private State mCurrentState = State.NONE;
	/**
	 * Set to 1 after a pull refresh and resent when a child screen returns 1000; nothing shown
	 * here increments it.
	 */
	private int mPage = 1;
	private VoteResult voteResult;
	/**
	 * Vote responses keyed by vote_id, so a poll row that scrolls away and back shows its results
	 * instead of the buttons.
	 */
	private Map<String, VoteResult> voteResults = new HashMap<String, VoteResult>();

	@Override
	public View initView() {
		view = View.inflate(context, R.layout.fragment_studio, null);
		// lock the drawer closed
		((HomeActivity) getActivity()).mDrawerLayout.setDrawerLockMode(1);
		netStatus = (NetworkStatus) view.findViewById(R.id.ns_fragment_studio_network_status);
		netStatus.setRefreshListener(new RefreshListener() {
			@Override
			public void againRefresh() {
				// The retry view reloads page 1 with the default order and no area filter.
				refreshStudioList("default", "", 1);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		// Page tracking is paired: onPageStart here matches onPageEnd in onPause.
		MobclickAgent.onPageStart("StudioFragment");
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("StudioFragment");
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// With mAdapter null, the next successful response builds and attaches a fresh adapter.
		mResult = null;
		mAdapter = null;
		super.onDestroy();
	}

	@Override
	public void initData() {
		// The request goes out first; its callback uses mList, which is assigned further down in
		// this method.
		refreshStudioList("default", "", 1);
		RelativeLayout rl_title = (RelativeLayout) view.findViewById(R.id.rl_fragment_studio_title);
		LayoutParams rl_title_params = (LayoutParams) rl_title.getLayoutParams();
		// Heights are design pixels scaled by the screen rate, e.g. 88 at a rate of 1.5 gives a
		// 132 px title bar.
		rl_title_params.height = (int) (88.0 * UnicornApplication.HEIGHT_RATE);
		rl_title.setLayoutParams(rl_title_params);

		TextView tv_title = (TextView) view.findViewById(R.id.tv_fragment_studio_title);
		// Text size is given in raw pixels, 34 scaled by the font rate, not in sp.
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * UnicornApplication.FONT_SIZE_RATE);

		mList = (RefreshListView) view.findViewById(R.id.rlv_fragment_studio_list);
		mList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Taps count only when Tools.notClick returns false.
				if (!Tools.notClick()) {
					// Click positions are one ahead of mResult indices, so position 1 maps to
					// mResult[0]; only type "1" rows with status "1" open the detail screen.
					if (mResult.get(position - 1).type.equals("1")) {
						mList.setClickable(false);
						if (NetworkUtils.isNetworkAvailable()) {
							if (mResult.get(position - 1).status.equals("1")) {
								Intent intent = new Intent(context, StudioDetailActivity.class);
								intent.putExtra("s_id", mResult.get(position - 1).s_id);
								// Request code 101 is not checked on return; onActivityResult acts
								// only on result code 1000.
								startActivityForResult(intent, 101);
							}
						}
						mList.setClickable(true);
					}
				}
			}
		});
		// Load-more is off and onLoadMore is empty, so the PUSH branches are reached only if
		// another caller sets that state.
		mList.setPullLoadEnable(false);
		mList.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				// A pull is ignored while another load is running; setting PULL before the request
				// also stops refreshStudioList from showing the full-screen loading view.
				if (mCurrentState == State.NONE) {
					mCurrentState = State.PULL;
					refreshStudioList("default", "", 1);
				}
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	public int getListSize() {
		// Null-safe count; zero before the first response and after onDestroy.
		return mResult == null ? 0 : mResult.size();
	}

	/**
	 * Posts the city (defaulting to "110100" when none is chosen), stored location, sort order,
	 * page, area and login tokens as form fields, then merges the rows according to mCurrentState.
	 */
	public void refreshStudioList(String orderby, String area_id, int page) {
		// The full-screen loading view is used only for an initial load with a network available;
		// pulls keep the list visible under the pull indicator.
		if (mCurrentState == State.NONE && NetworkUtils.isNetworkAvailable()) {
			netStatus.loading();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("city", SharedPreferenceUtils.getString("user_chioce_city_id", "110100"));
		params.put("lng", SharedPreferenceUtils.getString("locaton_lng", ""));
		params.put("lat", SharedPreferenceUtils.getString("locaton_lat", ""));
		params.put("orderby", orderby);
		params.put("page", page + "");
		// TextUtils.isEmpty is true for both null and "", so area_id is always sent, as an empty
		// string when absent.
		if (TextUtils.isEmpty(area_id)) {
			params.put("area_id", "");
		} else {
			params.put("area_id", area_id);
		}
		params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
		VolleySingleton.getVolleySingleton(context).StringPost("https://www.studio-api.example/api_v1/Studio/studio_list108", "", params,
				new VolleySingleton.CallBack() {
					@Override
					public void runOnUiThread(String result) {
						// Each successful list response discards cached vote results, so polls
						// show their buttons again.
						voteResult = null;
						voteResults.clear();
						mStudioList = JsonUtils.parseJsonToBean(result, Studio.class);
						// PULL replaces the rows and resets the page to 1, PUSH appends, NONE
						// replaces.
						if (mCurrentState == State.PULL) {
							if (mResult != null) {
								// Empties the old list object before the field points at the new
								// one; the adapter always reads the field, so notify shows the new
								// rows.
								mResult.clear();
							}
							mResult = mStudioList.data.result;
							mPage = 1;
						} else if (mCurrentState == State.PUSH) {
							if (mResult == null) {
								mResult = new ArrayList<ResultBean>();
							}
							mResult.addAll(mStudioList.data.result);
						} else if (mCurrentState == State.NONE) {
							if (mResult == null) {
								mResult = new ArrayList<ResultBean>();
							}
							mResult = mStudioList.data.result;
						}
						// The first success attaches a new adapter; later ones only notify the
						// existing adapter.
						if (mAdapter == null) {
							mAdapter = new StudioListAdapter();
							mList.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
						// On an initial load the status view is dismissed and the list shown.
						if (mCurrentState == State.NONE) {
							netStatus.loadSucess();
							mList.setVisibility(View.VISIBLE);
						}
						// Both helpers reset the state to NONE; an initial load needs no reset
						// because it never left NONE.
						if (mCurrentState == State.PULL) {
							finishLoad();
						} else if (mCurrentState == State.PUSH) {
							stopLoad();
						}
					}
				}, new VolleySingleton.CallBack() {
					@Override
					public void runOnUiThread(String result) {
						// On failure an initial load hides the list and shows the error view with
						// its retry; a pull or load-more only stops its indicator and resets the
						// state.
						if (mCurrentState == State.NONE) {
							mList.setVisibility(View.INVISIBLE);
							netStatus.loadFail();
						} else {
							stopLoad();
						}
					}
				});
	}

	/**
	 * Binds mResult rows to four layouts chosen by type and status and handles the row buttons for
	 * voting, collecting, booking and banners.
	 */
	private class StudioListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mResult == null ? 0 : mResult.size();
		}

		@Override
		public Object getItem(int position) {
			return mResult.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled view is reused only when its stored style equals the row's style, the
			// type followed by the status, e.g. type "1" and status "1" give "11". A row whose
			// style is not yet set fails the match, so it gets a fresh view and its style is
			// stored at the same time.
			if (convertView != null && (((ViewHolder) convertView.getTag()).style.equals(mResult.get(position).style))) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				mResult.get(position).style = mResult.get(position).type + "" + mResult.get(position).status;
				holder = new ViewHolder();
				holder.style = mResult.get(position).style;
				// Layouts: type "0" poll, type "1" with status "0" or "1" studio cards, type "3"
				// image banner.
				if (mResult.get(position).type.equals("0")) {
					convertView = View.inflate(context, R.layout.item_studio2, null);
					holder.item = (RelativeLayout) convertView.findViewById(R.id.rl_item_studio2_item);
					holder.topic = (TextView) convertView.findViewById(R.id.tv_item_studio2_topic);
					holder.vote = (LinearLayout) convertView.findViewById(R.id.ll_item_studio2_vote);
					holder.result = (RelativeLayout) convertView.findViewById(R.id.rl_item_studio2_result);
					holder.vote1 = (Button) convertView.findViewById(R.id.bt_item_studio2_vote1);
					holder.vote2 = (Button) convertView.findViewById(R.id.bt_item_studio2_vote2);
					holder.tv_result1 = (TextView) convertView.findViewById(R.id.tv_item_studio2_result1);
					holder.pb_result1 = (ProgressBar) convertView.findViewById(R.id.pb_item_studio2_result1);
					holder.tv_result1_text = (TextView) convertView.findViewById(R.id.tv_item_studio2_result1_text);
					holder.tv_result2 = (TextView) convertView.findViewById(R.id.tv_item_studio2_result2);
					holder.pb_result2 = (ProgressBar) convertView.findViewById(R.id.pb_item_studio2_result2);
					holder.tv_result2_text = (TextView) convertView.findViewById(R.id.tv_item_studio2_result2_text);
				} else if (mResult.get(position).type.equals("1")) {
					if (mResult.get(position).status.equals("0")) {
						convertView = View.inflate(context, R.layout.item_studio0, null);
						holder.item = (RelativeLayout) convertView.findViewById(R.id.rl_item_studio0_item);
						holder.background = (RoundedImageView) convertView
								.findViewById(R.id.riv_item_studio0_background);
					} else if (mResult.get(position).status.equals("1")) {
						convertView = View.inflate(context, R.layout.item_studio1, null);
						holder.item = (RelativeLayout) convertView.findViewById(R.id.rl_item_studio1_item);
						holder.background = (RoundedImageView) convertView
								.findViewById(R.id.riv_item_studio1_background);
						LayoutParams background_params = (LayoutParams) holder.background.getLayoutParams();
						// Open-studio backgrounds are 390 design pixels high, scaled by
						// HEIGHT_RATE.
						background_params.height = (int) (390.0 * UnicornApplication.HEIGHT_RATE);
						holder.background.setLayoutParams(background_params);
						holder.address = (TextView) convertView.findViewById(R.id.tv_item_studio1_address);
						holder.district = (TextView) convertView.findViewById(R.id.tv_item_studio1_district);
						holder.juli = (TextView) convertView.findViewById(R.id.tv_item_studio1_juli);
						holder.name = (TextView) convertView.findViewById(R.id.tv_item_studio1_name);
						holder.collect = (ImageView) convertView.findViewById(R.id.iv_item_studio1_collect);
						holder.service = (LinearLayout) convertView.findViewById(R.id.ll_item_studio1_service);
						holder.appoint = (ImageButton) convertView.findViewById(R.id.ib_item_studio1_appoint);

						holder.tv_item_studio1_near = convertView.findViewById(R.id.tv_item_studio1_near);
						holder.rl_juli908 = convertView.findViewById(R.id.rl_juli908);
					}
				} else if (mResult.get(position).type.equals("3")) {
					convertView = View.inflate(context, R.layout.item_studio3, null);
					holder.item = (RelativeLayout) convertView.findViewById(R.id.rl_item_studio3_item);
					holder.image = (ImageView) convertView.findViewById(R.id.iv_item_studio3_image);
				}
				// The holder travels with the view so the style check above can find it on reuse.
				convertView.setTag(holder);
			}
			// Binding runs for both new and recycled views, so every visible field is set again
			// here.
			if (mResult.get(position).type.equals("0")) {
				// A cached result sets the bars directly, without the animation voteSubmit runs.
				VoteResult voteResult = voteResults.get(mResult.get(position).vote_id);
				if (voteResult != null) {
					holder.vote.setVisibility(View.GONE);
					holder.result.setVisibility(View.VISIBLE);
					String ratio1 = voteResult.data.get(0).ratio;
					// subString drops the last character, so a three-character ratio shows its
					// first two; the trimmed text also sets the bar through Tools.toInt.
					holder.tv_result1.setText(subString(ratio1));
					holder.tv_result1_text.setText(voteResult.data.get(0).answer);
					String ratio2 = voteResult.data.get(1).ratio;
					holder.tv_result2.setText(subString(ratio2));
					holder.tv_result2_text.setText(voteResult.data.get(1).answer);
					holder.pb_result1.setProgress(Tools.toInt(subString(ratio1)));
					holder.pb_result2.setProgress(Tools.toInt(subString(ratio2)));
				} else {
					holder.vote.setVisibility(View.VISIBLE);
					holder.result.setVisibility(View.GONE);
					holder.topic.setText(mResult.get(position).topic);
					// Only options 0 and 1 are read, so every poll row needs at least two options.
					holder.vote1.setText(mResult.get(position).option.get(0).answer);
					holder.vote2.setText(mResult.get(position).option.get(1).answer);

					// The holder is captured so a vote updates the row it was cast from.
					final ViewHolder holder1 = holder;
					holder.vote1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!Tools.notClick()) {
								if (NetworkUtils.isNetworkAvailable()) {
									voteSubmit(mResult.get(position).vote_id, mResult.get(position).option.get(0).option_id,
											holder1);
								}
							}
						}
					});
					// Same as the first button, but sends the second option's id.
					holder.vote2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!Tools.notClick()) {
								if (NetworkUtils.isNetworkAvailable()) {
									voteSubmit(mResult.get(position).vote_id, mResult.get(position).option.get(1).option_id,
											holder1);
								}
							}
						}
					});
				}
			} else if (mResult.get(position).type.equals("3")) {
				// Default and error images are 0, so nothing is shown while loading or on failure;
				// the width is capped at 694 scaled pixels and a max height of 0 leaves the height
				// uncapped in Volley's ImageLoader.
				ImageListener imageListener = ImageLoader.getImageListener(holder.image, 0, 0);
				VolleySingleton.getVolleySingleton(context).getImageLoader()
						.get(mResult.get(position).image, imageListener, (int) (694.0 * UnicornApplication.WIDTH_RATE), 0);
				holder.image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), H5Activity.class);
						intent.putExtra("URL", mResult.get(position).url);
						intent.putExtra("TITLE", mResult.get(position).title);
						intent.putExtra("ID", mResult.get(position).id);
						// The share bundle is attached only when the row carries share data.
						if (mResult.get(position).share != null) {
							Bundle bundle = new Bundle();
							bundle.putSerializable("bean_share", mResult.get(position).share);
							intent.putExtra("share", bundle);
						}
						getActivity().startActivity(intent);
					}
				});
			} else {
				// The top margin is reset on every bind because recycled views move between
				// positions: 30 scaled pixels for the first row, 16 for the others.
				if (position == 0) {
					LayoutParams item_params = (LayoutParams) holder.item.getLayoutParams();
					item_params.setMargins(0, (int) (30.0 * UnicornApplication.HEIGHT_RATE), 0, 0);
					holder.item.setLayoutParams(item_params);
				} else {
					LayoutParams item_params = (LayoutParams) holder.item.getLayoutParams();
					item_params.setMargins(0, (int) (16.0 * UnicornApplication.HEIGHT_RATE), 0, 0);
					holder.item.setLayoutParams(item_params);
				}

				// Open studios (status other than "0") bind the full card; status "0" rows bind
				// only the background image.
				if (!mResult.get(position).status.equals("0")) {
					if (!TextUtils.isEmpty(mResult.get(position).image)) {
						ImageListener imageListener = ImageLoader.getImageListener(holder.background,
								R.drawable.jiaohu_default, R.drawable.jiaohu_failedtiload);
						VolleySingleton.getVolleySingleton(context).getImageLoader()
								.get(mResult.get(position).image, imageListener);
					} else {
						holder.background.setImageResource(R.drawable.studio_list_shop1_photo);
					}
					holder.address.setText(mResult.get(position).address);
					holder.district.setText(mResult.get(position).district);

					// Distance formatting and the visibility of the distance views are left to
					// Tools.formatDistance.
					Tools.formatDistance(mResult.get(position).juli, holder.tv_item_studio1_near, holder.juli,
							holder.rl_juli908);
					holder.name.setText(mResult.get(position).name);

					// The icon is set only for "0" or "1"; any other value leaves whatever a
					// recycled view showed.
					if (!TextUtils.isEmpty(mResult.get(position).is_collection)) {
						if (mResult.get(position).is_collection.equals("0")) {
							holder.collect.setImageResource(R.drawable.studio_list_collect1);
						} else if (mResult.get(position).is_collection.equals("1")) {
							holder.collect.setImageResource(R.drawable.studio_list_collect2);
						}
					}
					final ViewHolder holder1 = holder;
					holder.collect.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!Tools.notClick()) {
								// Logged-in users toggle the collection on the server; others are
								// sent to the login screen.
								if (SharedPreferenceUtils.getBoolean("is_login", false)) {
									Map<String, String> params = new HashMap<String, String>();
									params.put("obj_id", mResult.get(position).s_id);
									params.put("type", "1");
									params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
									params.put("oauth_token_secret",
											SharedPreferenceUtils.getString("oauth_token_secret", ""));
									VolleyRequest.stringRequestPost(context, "https://www.studio-api.example/api_v1/Public/collect", "", params,
											new VolleyInterface(context, VolleyInterface.mListener,
													VolleyInterface.mErrorListener) {
												@Override
												public void onMySuccess(String result) {
													if (result != null) {
														final Collection collection = JsonUtils.parseJsonToBean(result,
																Collection.class);
														// UI changes are posted to the UI thread rather than
														// made in the network callback.
														getActivity().runOnUiThread(new Runnable() {
															@Override
															public void run() {
																// A collection_id of 0 shows the uncollected icon
																// and stores "0"; any other id shows the collected
																// icon and stores "1", so later binds keep the row
																// in step.
																if (collection.data.collection_id == 0) {
																	holder1.collect
																			.setImageDrawable(getResources()
																					.getDrawable(
																							R.drawable.studio_list_collect1));
																} else {
																	holder1.collect
																			.setImageDrawable(getResources()
																					.getDrawable(
																							R.drawable.studio_list_collect2));
																}
																mResult.get(position).is_collection = collection.data.collection_id == 0 ? "0" : "1";
																notifyDataSetChanged();
																MToast.show(collection.data.success);
															}
														});
													}
												}

												@Override
												public void onMyError(VolleyError error) {

												}
											});
								} else {
									// Request code 100; a login return triggers a reload only if
									// it reports result code 1000.
									startActivityForResult(new Intent(context, LoginActivity.class), 100);
								}
							}
						}
					});
					// Icons from a previous bind are cleared first, since recycled views keep
					// their children.
					holder.service.removeAllViews();
					for (int i = 0; i < mResult.get(position).service.size(); i++) {
						ImageView imageView = new ImageView(context);
						ImageLoader.ImageListener serviceImageListener = ImageLoader.getImageListener(imageView, 0, 0);
						// Each service icon URL loads into a new ImageView capped at 48 by 48
						// scaled pixels.
						VolleySingleton.getVolleySingleton(context).getImageLoader().get(mResult.get(position).service.get(i),
								serviceImageListener, (int) (48.0 * UnicornApplication.WIDTH_RATE),
								(int) (48.0 * UnicornApplication.HEIGHT_RATE));
						imageView.setPadding((int) (4.0 * UnicornApplication.WIDTH_RATE), 0,
								(int) (4.0 * UnicornApplication.WIDTH_RATE), 0);
						holder.service.addView(imageView);
					}
					holder.appoint.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!Tools.notClick()) {
								if (NetworkUtils.isNetworkAvailable()) {
									Intent intent = new Intent(context, StudioAppointActivity.class);
									intent.putExtra("s_id", mResult.get(position).s_id);
									// ot_id is always "1" from this list.
									intent.putExtra("ot_id", "1");
									startActivity(intent);
								}
							}
						}
					});
				} else {
					// Closed studios show the remote image with placeholders, or a built-in photo
					// when the URL is empty.
					if (!TextUtils.isEmpty(mResult.get(position).image)) {
						ImageListener imageListener = ImageLoader.getImageListener(holder.background, R.drawable.jiaohu_default,
								R.drawable.jiaohu_failedtiload);
						VolleySingleton.getVolleySingleton(context).getImageLoader()
								.get(mResult.get(position).image, imageListener);
					} else {
						holder.background.setImageResource(R.drawable.studio_list_shop1_photo);
					}
				}
			}
			return convertView;
		}

		/**
		 * Posts the chosen option with the login tokens. On a parsed reply it caches the result
		 * under vote_id, swaps the holder from buttons to results and animates both bars.
		 */
		private void voteSubmit(final String vote_id, String option_id, final ViewHolder holder) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
			params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
			params.put("vote_id", vote_id);
			params.put("option_id", option_id);
			VolleyRequest.stringRequestPost(context, "https://www.studio-api.example/api_v1/Studio/doVote", "", params, new VolleyInterface(context,
					VolleyInterface.mListener, VolleyInterface.mErrorListener) {
				@Override
				public void onMySuccess(String result) {
					// Writes the shared voteResult field, which each list load also resets.
					voteResult = JsonUtils.parseJsonToBean(result, VoteResult.class);
					if (voteResult != null) {
						voteResults.put(vote_id, voteResult);
						holder.vote.setVisibility(View.GONE);
						holder.result.setVisibility(View.VISIBLE);
						final String ratio1 = voteResult.data.get(0).ratio;
						holder.tv_result1.setText(subString(ratio1));
						holder.tv_result1_text.setText(voteResult.data.get(0).answer);
						final String ratio2 = voteResult.data.get(1).ratio;
						holder.tv_result2.setText(subString(ratio2));
						holder.tv_result2_text.setText(voteResult.data.get(1).answer);

						// animate both progress bars up to their ratios in 100 steps
						new Thread(new Runnable() {
							// Running bar values kept as floats so fractional steps add up across
							// iterations.
							private float count1 = 0;
							private float count2 = 0;

							@Override
							public void run() {
								// 100 steps of 10 ms each add one hundredth of the target, e.g. a
								// target of 40 adds 0.4 per step and climbs toward 40 over about a
								// second.
								for (int i = 0; i < 100; i++) {
									try {
										count1 += Tools.toInt(subString(ratio1)) / 100.00;
										count2 += Tools.toInt(subString(ratio2)) / 100.00;
										Thread.sleep(10);
										// The bars are set on the UI thread; any exception in a
										// step is printed and the loop goes on to the next step.
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												holder.pb_result1.setProgress((int) count1);
												holder.pb_result2.setProgress((int) count2);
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
			}

			);
		}

		// drops the last character
		private String subString(String str) {
			// An empty string throws, because the end index becomes -1.
			return str.substring(0, str.length() - 1);
		}
	}

	/**
	 * One holder type serves all four layouts; only the fields of the inflated layout are set, and
	 * style records which layout that is.
	 */
	static class ViewHolder {
		public RelativeLayout rl_pic;
		public RelativeLayout item;
		public RelativeLayout result;
		public RoundedImageView background;
		public TextView address;
		public TextView district;
		public TextView juli;
		public TextView name;
		public ImageView collect;
		public View tv_item_studio1_near;
		public View rl_juli908;
		public LinearLayout service;
		public ImageButton appoint;
		public TextView topic;
		public LinearLayout vote;
		public Button vote1;
		public Button vote2;
		public TextView tv_result1;
		public TextView tv_result1_text;
		public ProgressBar pb_result1;
		public TextView tv_result2;
		public TextView tv_result2_text;
		public ProgressBar pb_result2;
		public String style;
		public ImageView image;
	}

	/**
	 * Stops both the refresh and load-more indicators, sets the refresh-time label to a fixed
	 * text, and allows the next load.
	 */
	private void stopLoad() {
		mList.stopRefresh();
		mList.stopLoadMore();
		mList.setRefreshTime("刚刚");
		mCurrentState = State.NONE;
	}

	/**
	 * Ends a pull refresh the same way, using the list's finishRefresh.
	 */
	private void finishLoad() {
		mList.finishRefresh();
		mList.setRefreshTime("刚刚");
		mCurrentState = State.NONE;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code, not the request code, so any child screen returning 1000
		// reloads the list at mPage with the default order and no area filter.
		switch (resultCode) {
		case 1000:
			refreshStudioList("default", "", mPage);
			break;
		default:
			break;
		}
	}
}
