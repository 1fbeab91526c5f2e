/*
 * Shows the user's collected craftsmen as a paged list with pull-to-refresh and load-more, fetched
 * from the collection endpoint with type 3. initView creates the view and the backing list,
 * initData wires the list widget and makes the first request, and every fetch goes through
 * initCollection, whose callbacks merge results and settle the list widget. The listeners and
 * callbacks share mCurrentState (NONE, PULL or PUSH). A gesture starts a request only while the
 * state is NONE, and the callbacks read the state to choose between replacing and appending and
 * then reset it. Rows let the user toggle a collection or start an appointment.
 */
package com.fenronix.unicorn.fragment;

import static com.fenronix.unicorn.view.RefreshListView.State.NONE;
import static com.fenronix.unicorn.view.RefreshListView.State.PULL;
import static com.fenronix.unicorn.view.RefreshListView.State.PUSH;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.activity.ManAppointActivity;
import com.fenronix.unicorn.activity.ManDetailActivity;
import com.fenronix.unicorn.bean.Man;
import com.fenronix.unicorn.bean.ProjectCollectionBean;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.ImageLevel;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.NetworkUtils;
import com.fenronix.unicorn.utils.PhotoUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.RefreshAndTopListView;
import com.fenronix.unicorn.view.RefreshListView;
import com.fenronix.unicorn.view.RefreshListView.State;
import com.fenronix.unicorn.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionManFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private Man mMan;
	private RefreshListView mListView;
	private CollectionManAdapter mAdapter;
	private List<Man.DataBean.ResultBean> mResultList;
	/**
	 * Only NONE lets a new refresh or load-more begin; PULL and PUSH mark which kind of request is
	 * in flight.
	 */
	private State mCurrentState = NONE;
	/**
	 * This is the 1-based page last requested. Load-more increments it before the request, and the
	 * failure paths decrement it again.
	 */
	private int page = 1;
	/**
	 * count and totalPage come from the latest first-load or refresh response, and onLoadMore uses
	 * them to decide whether more pages exist.
	 */
	private int count;
	private int totalPage;
	private ImageView mIv_default;

	@Override
	public View initView() {
		view = View.inflate(context, R.layout.fragment_collection_man, null);
		mResultList=new ArrayList<>();
		return view;
	}

	@Override
	public void initData() {
		mIv_default = (ImageView) view.findViewById(R.id.iv_fragment_collection_man_default);
		RelativeLayout.LayoutParams iv_default_params = (RelativeLayout.LayoutParams)mIv_default.getLayoutParams();
		// The empty-state image is scaled from a 175 by 172 base by the app's width and height
		// ratios.
		iv_default_params.width = (int)(175 * UnicornApplication.WIDTH_RATE);
		iv_default_params.height = (int)(172 * UnicornApplication.HEIGHT_RATE);
		mIv_default.setLayoutParams(iv_default_params);

		RefreshAndTopListView refreshtopView = (RefreshAndTopListView) view.findViewById(R.id.lv);
		mListView = refreshtopView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(new RefreshListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A pull that arrives while a request is in flight is ended at once rather than
				// queued.
				if(mCurrentState == NONE){
					mCurrentState=PULL;
					initCollection();
				}else{
					mListView.stopRefresh();
				}
			}

			@Override
			public void onLoadMore() {
				// While a request is in flight, load-more makes no footer call at all.
				if(mCurrentState == NONE){
					if(!NetworkUtils.isNetworkAvailable()){
						mListView.errLoadMore();
					}else{
						// More pages exist only when the list is non-empty, page is below
						// totalPage and fewer rows are held than count. For example, page 2 of 3
						// with 20 of 25 rows loads page 3, while 25 of 25 rows ends the list.
						if (mResultList.size()>0 && page<totalPage && count>mResultList.size()) {
							mCurrentState = PUSH;
							page++;
							initCollection();
						} else {
							mListView.stopLoadMoreAtEnd();
						}
					}
				}
			}
		});
		// The first load runs with state NONE, so neither callback calls finishLoad or stopLoad
		// for it.
		initCollection();
	}

	/**
	 * Ends a successful pull; resetting the state to NONE re-enables both gestures.
	 */
	private void finishLoad() {
		mListView.finishRefresh();
		mListView.setRefreshTime("刚刚");
		mCurrentState=NONE;
	}

	public void initCollection() {
		// NONE and PULL both restart at page 1; only PUSH keeps the page that onLoadMore
		// incremented.
		if (mCurrentState == NONE || mCurrentState == PULL){
			page = 1;
		}
		Map<String, String> params = new HashMap<>();
		params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
		params.put("lng", SharedPreferenceUtils.getString("locaton_lng", ""));
		params.put("lat", SharedPreferenceUtils.getString("locaton_lat", ""));
		params.put("page", String.valueOf(page));
		params.put("type", "3");
		VolleySingleton.getVolleySingleton(context).StringPost("https://www.app-service.example/api_v1/Vip/get_collect", "", params, new VolleySingleton.CallBack() {
			@Override
			public void runOnUiThread(String result) {
				mMan = JsonUtils.parseJsonToBean(result, Man.class);
				// A failed load-more, whether the reply is unparseable or its status is not "1",
				// undoes the page increment so the next attempt asks for the same page again.
				if (mCurrentState == PUSH && (mMan == null || !TextUtils.equals("1", mMan.status))) {
					page--;
				}
				if (mMan != null){
					if (TextUtils.equals("1", mMan.status)) {
						List<Man.DataBean.ResultBean> resultList = mMan.data.result;

						// The first load and a refresh replace the list. The totals are updated
						// only when the response carries a result list; otherwise the old
						// totalPage and count remain.
						if (mCurrentState == NONE || mCurrentState == PULL) {
							mResultList.clear();
							if (resultList != null) {
								mResultList.addAll(resultList);
								totalPage = Tools.toInt(mMan.data.totalPage);
								count=Tools.toInt(mMan.data.count);
							}
						} else if (mCurrentState == PUSH && resultList != null) {
							// 加载更多时追加下一页
							mResultList.addAll(resultList);
						}

						// Fewer than 3 rows disables load-more. For example, 2 rows after a
						// refresh turn it off, and 3 or more turn it back on.
						if (mResultList.size()<3) {
							mListView.setPullLoadEnable(false);
						}else{
							mListView.setPullLoadEnable(true);
						}

						adapter();
						if(mResultList.size() >0){
							mIv_default.setVisibility(View.GONE);
						} else {
							mIv_default.setVisibility(View.VISIBLE);
						}
					}
				}
				// With state NONE (the first load), the callback touches neither header nor
				// footer. A reply whose status is not "1" still ends the gesture here.
				if(mCurrentState == PULL){
					finishLoad();
				}else if(mCurrentState==PUSH){
					stopLoad();
				}
			}
		}, new VolleySingleton.CallBack() {
			@Override
			public void runOnUiThread(String result) {
				// On a network error, a pull is ended through stopLoad. A load-more shows the
				// footer error, undoes the page increment and frees the state. An error on the
				// first load changes nothing.
				if(mCurrentState == PULL){
					stopLoad();
				}else if(mCurrentState==PUSH){
					mListView.errLoadMore();
					page--;
					mCurrentState = NONE;
				}
			}
		});
	}

	/**
	 * Stops both the header and footer animations and frees the state. It runs after a successful
	 * load-more and after a failed pull.
	 */
	private void stopLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
		mCurrentState=NONE;
	}

	/**
	 * Creates and attaches the adapter when data first arrives; after that it only notifies the
	 * adapter.
	 */
	private void adapter() {
		if(mAdapter==null){
			mAdapter=new CollectionManAdapter();
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Requests appointment data for one craftsman and opens ManAppointActivity with the raw
	 * response and the row's ot_id. The error callback does nothing. The method is skipped while
	 * mMan is null, that is, when the last list response did not parse.
	 */
	private void appoint(final Man.DataBean.ResultBean bean){
		if (mMan==null)return;
		HashMap<String, String> map = new HashMap<>();
		map.put("c_id",bean.c_id);
		map.put("lng", SharedPreferenceUtils.getString("locaton_lng", ""));
		map.put("lat", SharedPreferenceUtils.getString("locaton_lat", ""));
		VolleySingleton.post("http://www.app-service.example/api_v1/Bespeak/craftsman", map, new VolleySingleton.CallBack() {
			@Override
			public void runOnUiThread(String result) {
				Intent intent = new Intent(context, ManAppointActivity.class);
				intent.putExtra("json",result);
				intent.putExtra("ot_id",bean.ot_id);
				startActivity(intent);
			}
		}, new VolleySingleton.CallBack() {
			@Override
			public void runOnUiThread(String result) {

			}
		}, "manapponint");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are offset by one, so position 1 opens the first collected item. Request code
		// 100 gets no special handling in onActivityResult.
		if (!Tools.notClick()){
			Intent intent = new Intent(getActivity(), ManDetailActivity.class);
			intent.putExtra("c_id", mResultList.get(position-1).c_id);
			startActivityForResult(intent, 100);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads mResultList directly, so the list must be followed by a notify after it changes, which
	 * adapter() does.
	 */
	private class CollectionManAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mResultList.size();
		}

		@Override
		public Object getItem(int position) {
			return mResultList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its views are looked up once. A recycled row reuses the
			// holder stored in its tag.
			if (convertView==null){
				holder=new ViewHolder();
				convertView=View.inflate(context, R.layout.item_man,null);
				holder.iv_level= (ImageView) convertView.findViewById(R.id.rb_project);
				holder.iv_man_photo= (ImageView) convertView.findViewById(R.id.iv_product_person);
				holder.iv_yuyue= (ImageView) convertView.findViewById(R.id.iv_product_yuyue);
				holder.ivCollection = (ImageView) convertView.findViewById(R.id.iv_product_collection);
				holder.tv_name= (TextView) convertView.findViewById(R.id.tv_person_studio);
				holder.tv_real_name= (TextView) convertView.findViewById(R.id.tv_product_name);
				holder.tv_tonsure_price= (TextView) convertView.findViewById(R.id.tv_tonsure_price);
				holder.rl_content = (RelativeLayout) convertView.findViewById(R.id.ll_pic);
				holder.tv_man_come = (TextView) convertView.findViewById(R.id.tv_man_come);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			PhotoUtils.scaleView(holder.rl_content);
			final Man.DataBean.ResultBean bean= mResultList.get(position);
			String level = bean.level;
			ImageLevel.setImageLevel(holder.iv_level,level);
			// A praise of "0" hides the count with INVISIBLE, which keeps its space so the row
			// layout does not shift. Any other value is shown as text.
			if (TextUtils.equals("0",bean.praise)){
				holder.tv_man_come.setVisibility(View.INVISIBLE);
			} else {
				holder.tv_man_come.setVisibility(View.VISIBLE);
				holder.tv_man_come.setText(bean.praise);
			}
			Glide.with(getActivity()).load(bean.photo).crossFade(0).into(holder.iv_man_photo);
			holder.tv_name.setText(bean.name);
			holder.tv_real_name.setText(bean.nickname);
			holder.tv_tonsure_price.setText(bean.tonsure_price);

			// The parity of is_collection picks the icon: an even value such as 0 shows
			// studio_list_collect1, and an odd value such as 1 shows studio_list_collect2.
			int isColloction = Tools.toInt(bean.is_collection);
			if(isColloction%2 == 0){
				holder.ivCollection.setImageResource(R.drawable.studio_list_collect1);
			}else {
				holder.ivCollection.setImageResource(R.drawable.studio_list_collect2);
			}
			// This final copy lets the asynchronous callback update the row's icon.
			final ViewHolder holder1 = holder;
			holder.ivCollection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Tools.notClick()){
						String oauth_token = SharedPreferenceUtils.getString("oauth_token","");
						String oauth_token_secret = SharedPreferenceUtils.getString("oauth_token_secret","");
						// Sends a collect toggle carrying the object id and type 3. The callback
						// acts only when collection_id is 0: it sets the icon to
						// studio_list_collect1, re-requests the list through initCollection and
						// toasts the server's message. Any other reply changes nothing.
						VolleySingleton.requestGet("https://www.app-service.example/api_v1/Public/collect?obj_id=" + bean.c_id + "&type=" + 3 +
								"&oauth_token=" + oauth_token + "&oauth_token_secret=" + oauth_token_secret, new VolleySingleton.CallBack() {
							@Override
							public void runOnUiThread(String result) {
								if(!TextUtils.isEmpty(result)){
									ProjectCollectionBean projectCollectionBean = JsonUtils.parseJsonToBean(result, ProjectCollectionBean.class);
									if(projectCollectionBean != null && projectCollectionBean.data != null){
										int code = projectCollectionBean.data.collection_id;
										if(code == 0){
											holder1.ivCollection.setImageResource(R.drawable.studio_list_collect1);
											initCollection();
											MToast.show(projectCollectionBean.data.success);
										}
									}
								}
							}
						});
					}
				}
			});

			// A good value of "1" enables appointment, which also needs a network connection at
			// tap time. Any other value makes a tap show good_info as a toast instead.
			if (TextUtils.equals("1",bean.good)) {
				holder.iv_yuyue.setImageResource(R.drawable.common_list_appoiintment);
				holder.iv_yuyue.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Tools.notClick() && NetworkUtils.isNetworkAvailable()) {
							appoint(bean);
						}
					}
				});
			} else {
				holder.iv_yuyue.setImageResource(R.drawable.project_list_appoiintment_fail);
				holder.iv_yuyue.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Tools.notClick()) MToast.show(bean.good_info);
					}
				});
			}

			return convertView;
		}
	}
	/**
	 * Caches the views of a row. They are looked up once per inflated row and stored as its tag.
	 */
	static class ViewHolder{
		ImageView ivCollection,iv_level,iv_yuyue,iv_man_photo;
		TextView tv_man_come;
		TextView tv_name;
		TextView tv_real_name;
		TextView tv_nickname;
		TextView tv_tonsure_price;
		TextView tv_msg;
		RelativeLayout rl_content;
	}
}
