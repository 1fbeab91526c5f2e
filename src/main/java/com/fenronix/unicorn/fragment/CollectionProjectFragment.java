/*
 * Shows the user's collected items in a pull-to-refresh list that loads 20 per page from the
 * server. initData hooks the list callbacks and starts the first load, initCollection does every
 * fetch, and its callbacks finish it. mCurrentState is the shared gate: NONE means idle, PULL a
 * refresh and PUSH a load-more, and a new pull or push starts only from NONE, so at most one of
 * them runs at a time. Tapping a row opens its detail screen, the collect icon toggles the item on
 * the server and reloads, and the appointment icon fetches booking data before opening the booking
 * screen.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.activity.ProductAppointActivity;
import com.fenronix.unicorn.activity.ProjectDetailActivity;
import com.fenronix.unicorn.bean.Project;
import com.fenronix.unicorn.bean.ProjectCollectionBean;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.NetworkUtils;
import com.fenronix.unicorn.utils.PhotoUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.RefreshAndTopListView;
import com.fenronix.unicorn.view.RefreshListView;
import com.fenronix.unicorn.view.RefreshListView.State;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;
import com.fenronix.unicorn.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏的产品(我的收藏第一页)
 */
public class CollectionProjectFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private RefreshListView mListView;
	private CollectionProjectAdapter mAdapter;
	private List<Project.DataBean.ResultBean> mResultList;
	/**
	 * Every finished pull or push sets this back to NONE; the first load in initData runs with
	 * NONE and leaves it there.
	 */
	private State mCurrentState = NONE;
	/**
	 * One-based page sent to the server; it is raised before a load-more and lowered again if that
	 * load fails, so a retry asks for the same page.
	 */
	private int page = 1;
	/**
	 * count and totalPage come from the latest non-push response and are not updated by load-more
	 * pages.
	 */
	private int count;
	private int totalPage;
	private ImageView mIv_default;

	@Override
	public View initView() {
		view = View.inflate(context, R.layout.fragment_collection_project, null);
		mResultList = new ArrayList<>();
		return view;
	}

	@Override
	public void initData() {
		mIv_default = (ImageView) view.findViewById(R.id.iv_fragment_collection_project_default);
		RelativeLayout.LayoutParams iv_default_params = (RelativeLayout.LayoutParams) mIv_default.getLayoutParams();
		iv_default_params.width = (int) (175 * UnicornApplication.WIDTH_RATE);
		iv_default_params.height = (int) (172 * UnicornApplication.HEIGHT_RATE);
		mIv_default.setLayoutParams(iv_default_params);

		RefreshAndTopListView refreshtopView = (RefreshAndTopListView) view.findViewById(R.id.ratlv_fragment_collection_project_list);
		mListView = refreshtopView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(new RefreshListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A refresh requested while another request runs just closes the refresh header
				// instead of starting a second fetch.
				if (mCurrentState == NONE) {
					mCurrentState = PULL;
					initCollection();
				} else {
					mListView.stopRefresh();
				}
			}

			@Override
			public void onLoadMore() {
				if (mCurrentState == NONE) {
					if (!NetworkUtils.isNetworkAvailable()) {
						mListView.errLoadMore();
					} else if (mResultList.size() > 0 && page < totalPage && count > mResultList.size()) {
						mCurrentState = PUSH;
						page++;
						initCollection();
					} else {
						mListView.stopLoadMoreAtEnd();
					}
				}
			}
		});
		initCollection();
	}

	public void initCollection() {
		// Initial loads, refreshes and reloads started in state NONE restart at page 1; only a
		// load-more keeps the incremented page.
		if (mCurrentState == NONE || mCurrentState == PULL) {
			page = 1;
		}
		Map<String, String> params = new HashMap<>();
		params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
		params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
		params.put("type", "2");
		params.put("limit", "20");
		params.put("page", String.valueOf(page));
		VolleySingleton.getVolleySingleton(context).StringPost("https://www.app.example/api_v1/Vip/get_collect", "", params, new VolleySingleton.CallBack() {
			@Override
			public void runOnUiThread(String result) {
				Project project = JsonUtils.parseJsonToBean(result, Project.class);
				if (project != null && TextUtils.equals("1", project.status) && project.data != null) {
					// A non-push response replaces the whole list and refreshes the totals, while
					// a push response is appended to what is already shown.
					if (mCurrentState != PUSH) {
						mResultList.clear();
						totalPage = Tools.toInt(project.data.totalPage);
						count = Tools.toInt(project.data.count);
					}
					if (project.data.result != null) {
						mResultList.addAll(project.data.result);
					}
					// Load-more stays off while fewer than 3 rows are shown.
					mListView.setPullLoadEnable(mResultList.size() >= 3);
					if (mAdapter == null) {
						mAdapter = new CollectionProjectAdapter();
						mListView.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
					mIv_default.setVisibility(mResultList.size() > 0 ? View.GONE : View.VISIBLE);
				} else if (mCurrentState == PUSH) {
					page--;
				}
				// Closes the running pull or push and returns the state to NONE; a load made in
				// NONE needs no closing.
				if (mCurrentState == PULL) {
					mListView.finishRefresh();
					mListView.setRefreshTime("刚刚");
					mCurrentState = NONE;
				} else if (mCurrentState == PUSH) {
					stopLoad();
				}
			}
		}, new VolleySingleton.CallBack() {
			@Override
			public void runOnUiThread(String result) {
				// On a network error, a push reports the failure on the footer and rewinds page;
				// other states reset the header and footer through stopLoad.
				if (mCurrentState == PUSH) {
					mListView.errLoadMore();
					page--;
					mCurrentState = NONE;
				} else {
					stopLoad();
				}
			}
		});
	}

	/**
	 * Resets both the refresh header and the load-more footer, and reopens the gate by setting
	 * NONE.
	 */
	private void stopLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
		mCurrentState = NONE;
	}

	/**
	 * Posts the stored city, the item's g_id and the stored coordinates. On success it opens the
	 * booking screen with the raw response text and the item's ot_id. When no city was stored, the
	 * fixed default id is sent.
	 */
	private void appoint(final Project.DataBean.ResultBean bean) {
		Map<String, String> params = new HashMap<>();
		params.put("city", SharedPreferenceUtils.getString("user_chioce_city_id", "110100"));
		params.put("g_id", bean.g_id);
		params.put("lng", SharedPreferenceUtils.getString("locaton_lng", ""));
		params.put("lat", SharedPreferenceUtils.getString("locaton_lat", ""));
		VolleyRequest.stringRequestPost(context, "http://www.app.example/api_v1/Bespeak/product", "", params, new VolleyInterface(context, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
			@Override
			public void onMySuccess(String result) {
				Intent intent = new Intent(context, ProductAppointActivity.class);
				intent.putExtra("json", result);
				intent.putExtra("ot_id", bean.ot_id);
				startActivity(intent);
			}

			@Override
			public void onMyError(VolleyError error) {

			}
		});
	}

	/**
	 * Position 0 is the header, and positions past the list, such as footers, are ignored; a true
	 * result from Tools.notClick() also drops the tap.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the list header shifts item positions by one
		if (!Tools.notClick() && position > 0 && position <= mResultList.size()) {
			Intent intent = new Intent(getActivity(), ProjectDetailActivity.class);
			intent.putExtra("goods_id", mResultList.get(position - 1).g_id);
			intent.putExtra("ot_id", mResultList.get(position - 1).ot_id);
			startActivity(intent);
		}
	}

	private class CollectionProjectAdapter extends BaseAdapter {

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
			// Rows are recycled: a new row finds its views once and stores them in the ViewHolder
			// tag, and a reused row reads them back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_project, null);
				holder.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
				holder.tv_product_label = (TextView) convertView.findViewById(R.id.tv_product_label);
				holder.tv_product_price = (TextView) convertView.findViewById(R.id.tv_product_price);
				holder.ivCollection = (ImageView) convertView.findViewById(R.id.iv_product_collection);
				holder.iv_projectPic = (ImageView) convertView.findViewById(R.id.iv_product_project_picture);
				holder.iv_yuyue = (ImageView) convertView.findViewById(R.id.iv_product_yuyue);
				holder.rl_content = (RelativeLayout) convertView.findViewById(R.id.ll_pic);
				holder.ll_pic_bewrite = (LinearLayout) convertView.findViewById(R.id.ll_pic_bewrite);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Project.DataBean.ResultBean bean = mResultList.get(position);
			// Each bind resizes the image container to screen width at the 750 by 400 design ratio
			// and hides the description block.
			PhotoUtils.scaleView(holder.rl_content);
			holder.ll_pic_bewrite.setVisibility(View.INVISIBLE);
			holder.tv_product_label.setText(bean.label);
			holder.tv_product_price.setText(bean.min_price);
			holder.tv_product_name.setText(bean.name);
			holder.ivCollection.setImageResource(R.drawable.studio_list_collect2);
			// The listener is reattached on every bind, so it captures the bean at the current
			// position rather than the one the recycled row showed before.
			holder.ivCollection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Tools.notClick()) return;
					String oauth_token = SharedPreferenceUtils.getString("oauth_token", "");
					String oauth_token_secret = SharedPreferenceUtils.getString("oauth_token_secret", "");
					VolleySingleton.requestGet("https://www.app.example/api_v1/Public/collect?obj_id=" + bean.g_id + "&type=2"
							+ "&oauth_token=" + oauth_token + "&oauth_token_secret=" + oauth_token_secret, new VolleySingleton.CallBack() {
						@Override
						public void runOnUiThread(String result) {
							ProjectCollectionBean collectionBean = JsonUtils.parseJsonToBean(result, ProjectCollectionBean.class);
							// Only a response whose collection_id is 0 shows the server message
							// and reloads the list.
							if (collectionBean != null && collectionBean.data != null && collectionBean.data.collection_id == 0) {
								MToast.show(collectionBean.data.success);
								initCollection();
							}
						}
					});
				}
			});
			holder.iv_yuyue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Tools.notClick() && NetworkUtils.isNetworkAvailable()) {
						appoint(bean);
					}
				}
			});
			// crossFade(0) sets a zero-length fade, and a failed load shows the fallback drawable.
			Glide.with(getActivity()).load(bean.image).crossFade(0).error(R.drawable.jiaohu_failedtiload).into(holder.iv_projectPic);
			return convertView;
		}
	}

	static class ViewHolder {
		RelativeLayout rl_content;
		TextView tv_product_label, tv_product_price, tv_product_name;
		ImageView iv_projectPic, iv_yuyue, ivCollection;
		LinearLayout ll_pic_bewrite;
	}
}
