/*
 * Shows a paged list of reviews for one studio or craftsman, picked by the s_id or C_ID intent
 * extra and filtered by three tabs mapped to status 1, 2 and 3. updateData posts the id, page,
 * status, a limit of 10 and the stored oauth token pair. Its success callback fills the three
 * count labels, totalPage and the shared list that EvaluateAdapter renders. mCurrentState marks a
 * load as first or tab change (NONE), pull refresh (PULL) or load-more (PUSH); this decides
 * whether results replace or extend the list and which stop routine runs. Callbacks whose status
 * no longer matches the selected tab are dropped.
 */
package com.fenronix.unicorn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.EvaluateBean;
import com.fenronix.unicorn.bean.EvaluateBean.DataBean;
import com.fenronix.unicorn.bean.EvaluateBean.DataBean.ResultBean;
import com.fenronix.unicorn.global.ImageLoaderOptions;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.LogUtils;
import com.fenronix.unicorn.utils.NetworkUtils;
import com.fenronix.unicorn.utils.PhotoUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.MFilterView;
import com.fenronix.unicorn.view.NetworkStatus;
import com.fenronix.unicorn.view.RefreshAndTopListView;
import com.fenronix.unicorn.view.RefreshListView;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleySingleton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvaluateActivity extends SwipeBackActivity implements View.OnClickListener{

    private TextView mBadCount,mGoodCount,mPicCount;
    private ImageView mIv_back;
    private String s_id;
    private MFilterView mGoodFilterView,mBadFilterView,mPicFilterView;
    private RefreshListView mListView;
    private EvaluateAdapter adapter;
    /**
     * One-based page of the last request; onLoadMore raises it and a failed load-more lowers it
     * again.
     */
    private int page = 1;
    /**
     * Filter sent to the server: 1 for the good tab, 2 for bad, 3 for pictures.
     */
    private int status = 1;
    /**
     * Shared by the adapter and the request callbacks; rows are appended or replaced here, never
     * copied.
     */
    private ArrayList<ResultBean> list ;
    /**
     * Page count from the last successful response; onLoadMore compares it with page to decide
     * whether more exists.
     */
    private int totalPage = 1;
    private RefreshListView.State mCurrentState = RefreshListView.State.NONE;
    private View mIvNoneData;
    private NetworkStatus netStatus;
    private String c_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        if (list==null) {
            list = new ArrayList<>();
        }

        initView();
        // initView must come first: updateData reads s_id and c_id and the netStatus view, all of
        // which initView sets.
        updateData();
    }

    /**
     * The first call attaches the adapter; later calls only notify it, because the adapter reads
     * list directly.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new EvaluateAdapter();
            mListView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }


    private void updateData() {
        // Only a first load or tab change shows the loading view and hides the list; pull and push
        // loads keep the list visible.
        if (mCurrentState == RefreshListView.State.NONE) {
            if (NetworkUtils.isNetworkAvailable()) {
                mIvNoneData.setVisibility(View.INVISIBLE);
                netStatus.loading();
            }
            //初始化进入界面时
            mListView.setVisibility(View.INVISIBLE);
        }
        String url ;
        Map<String, String> map = new HashMap<>();
        // s_id is checked first, so if both extras are present, the studio endpoint wins.
        if(!TextUtils.isEmpty(s_id)){
            map.put("s_id", s_id);
            url = "https://app.example/api_v1/Studio/evaluate";
        }else if(!TextUtils.isEmpty(c_id)){
            map.put("c_id", c_id);
            url = "https://app.example/api_v1/Craftsman/evaluate";
        }else{
            LogUtils.e("EvaluateActivity :","s_id and c_id are empty?");
            // No id means no request is sent at all.
            return ;
        }
        // Every NONE load restarts at page 1, so a tab switch or a retry never continues an old
        // page count.
        if (mCurrentState == RefreshListView.State.NONE){
	      page = 1;
	    }
        map.put("page",String.valueOf(page));
        map.put("status", String.valueOf(status));
        map.put("limit", "10");
        map.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        map.put("oauth_token_secret",  SharedPreferenceUtils.getString("oauth_token_secret", ""));
        // Snapshot of the tab this request is for. If the good tab (1) is loading and the user
        // taps bad (2), the late good response sees 1 != 2 and is ignored.
        final int requestStatus = status;
        VolleySingleton.post(url, map, new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String result) {
                if (requestStatus != status) {
                    return;
                }
                EvaluateBean parseJsonToBean = JsonUtils.parseJsonToBean(result, EvaluateBean.class);
                if (TextUtils.equals(parseJsonToBean.status, "1")) {
                    DataBean data = parseJsonToBean.data;
                    mBadCount.setText(formatCount(data.bad));
                    mGoodCount.setText(formatCount(data.goods));
                    mPicCount.setText(formatCount(data.image));
                    // A missing totalPage becomes 0, so totalPage > page fails and load-more stops
                    // at the end.
                    if (data.totalPage == null ) {
                        totalPage = 0 ;
                    }else{
                        totalPage = Tools.toInt(data.totalPage) ;
                    }
                    List<ResultBean> resultList = data.result;
                    // An empty result leaves list and the adapter untouched, so a pull refresh
                    // with no rows keeps the old rows.
                    if (data.result != null && data.result.size() > 0 ) {
                        // First loads and pull refreshes replace the rows; a PUSH load appends
                        // after them.
                        if (mCurrentState == RefreshListView.State.NONE||mCurrentState == RefreshListView.State.PULL) {
                            list.clear();
                        }
                        list.addAll(resultList);
                        initAdapter();
                    }
                    if (list == null ||list.size() == 0) {
                        mIvNoneData.setVisibility(View.VISIBLE);
                    }else{
                        mIvNoneData.setVisibility(View.INVISIBLE);
                    }
                    // Fewer than 7 rows disables load-more: 5 rows turns it off, 10 turns it on.
                    if (list != null && list.size()<7) {
                        mListView.setPullLoadEnable(false);
                    }else{
                        mListView.setPullLoadEnable(true);

                    }
                }
                // Runs even when status is not "1", so the loading view is dismissed on any parsed
                // response.
                if (mCurrentState == RefreshListView.State.NONE) {
                    netStatus.loadSucess();
                    mListView.setVisibility(View.VISIBLE);
                }
                // Both routines reset mCurrentState to NONE, which lets the next refresh or
                // load-more start.
                if(mCurrentState == RefreshListView.State.PULL){
    				finishLoad();
    			}else if (mCurrentState == RefreshListView.State.PUSH) {
					stopLoad();
				}
            }

        }, new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String result) {
                if (requestStatus != status) {
                    return;
                }
                mIvNoneData.setVisibility(View.INVISIBLE);
                // A first-load failure shows the retry view, whose againRefresh calls updateData
                // again from page 1.
                if (mCurrentState == RefreshListView.State.NONE) {
                    netStatus.loadFail();
                }else if (mCurrentState == RefreshListView.State.PUSH) {
                    // Undoes the increment from onLoadMore, so the next attempt asks for the same
                    // page; a failed move from page 2 to 3 sets page back to 2.
                    page--;
                    mListView.errLoadMore();
                    mCurrentState = RefreshListView.State.NONE;
                }else{
                    // A failed pull refresh just stops both indicators and returns to NONE.
                    stopLoad();
                }
            }
        }, "evaluate");
    }

    private String formatCount(String count) {
        // Wraps a count in spaced parentheses, e.g. "12" becomes "( 12 )".
        return String.format("( %s )", count);
    }

    private void initView() {
        mIvNoneData = findViewById(R.id.iv_none_data);
        mIv_back = (ImageView) findViewById(R.id.iv_work_back);
        findViewById(R.id.rl_evaluate_good).setOnClickListener(this);
        findViewById(R.id.rl_evaluate_bad).setOnClickListener(this);
        findViewById(R.id.rl_evaluate_pic).setOnClickListener(this);
        mGoodFilterView = (MFilterView) findViewById(R.id.filterview_good);
        mBadFilterView = (MFilterView) findViewById(R.id.filterview_bad);
        mPicFilterView = (MFilterView) findViewById(R.id.filterview_pic);
        mIv_back.setOnClickListener(this);
        mBadCount = (TextView) findViewById(R.id.tv_evaluate_bad_count);
        mGoodCount = (TextView) findViewById(R.id.tv_evaluate_good_count);
        mPicCount = (TextView) findViewById(R.id.tv_evaluate_pic_count);
        RefreshAndTopListView refreshtopView = (RefreshAndTopListView) findViewById(R.id.lv);
        mListView = refreshtopView.getListView();
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(new RefreshListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh starts only from idle; during any other load it just stops the
				// refresh indicator.
				if (mCurrentState == RefreshListView.State.NONE) {
					mCurrentState = RefreshListView.State.PULL;
					// 下拉刷新，请求数据
					page = 1;
					// page is already 1 here, and since the state is PULL the result replaces the
					// list.
					updateData();
				} else {
					mListView.stopRefresh();
				}
			}

			@Override
			public void onLoadMore() {
				// Ignored unless idle, so a second load-more cannot start while one is in flight.
				if (mCurrentState == RefreshListView.State.NONE) {
					// 刚开始要进行判断网络是否正常，不然马上就结束刷新了
					if (!NetworkUtils.isNetworkAvailable()) {
						mListView.errLoadMore();
						return;
					}
					// With totalPage 3, page 2 moves to page 3 and requests it; at page 3 the list
					// is told it has reached the end.
					if (totalPage > page) {
						mCurrentState = RefreshListView.State.PUSH;
						page++;
						// 上拉加载，请求数据
						updateData();
    				}else {
    					 mListView.stopLoadMoreAtEnd();
    				}
				}
			}
		});
        // The extras are read by these exact keys: "C_ID" in upper case and "s_id" in lower case.
        c_id = getIntent().getStringExtra("C_ID");
        s_id = getIntent().getStringExtra("s_id");

        netStatus = (NetworkStatus) findViewById(R.id.network_status);
        netStatus.setRefreshListener(new NetworkStatus.RefreshListener() {
            @Override
            public void againRefresh() {
                updateData();
            }
        });
    }
    /**
     * Stops both indicators; used after a successful load-more and after a failed pull refresh.
     */
    private void stopLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
        mCurrentState = RefreshListView.State.NONE;
    }

    /**
     * Used only after a successful pull refresh, ending it with finishRefresh instead of
     * stopRefresh.
     */
    private void finishLoad() {
        mListView.finishRefresh();
        mListView.setRefreshTime("刚刚");
        mCurrentState = RefreshListView.State.NONE;
    }
    @Override
    public void onClick(View v) {
        // Clears all three filter checks first, so only the tapped tab ends up checked.
        ini();
        switch (v.getId()) {
        case R.id.iv_work_back:
            finish();
            break;

        case R.id.rl_evaluate_good:
            goodEvaluate();
            // Tapping the tab that is already active only re-checks its filter and does not
            // reload.
            if (status!=1) {
                 // 清除RefreshListView状态
                mCurrentState = RefreshListView.State.NONE;
                // Stops any running indicator, and clearing plus notifying removes the old tab's
                // rows at once. status must be set before updateData, because the request and
                // requestStatus both read it.
                mListView.immediatelyStop();
                list.clear();
                initAdapter();
             status = 1;
            updateData();
            }
            break;
        case R.id.rl_evaluate_bad:
            badEvaluate();
            if (status!=2) {
             // 清除RefreshListView状态
                mCurrentState = RefreshListView.State.NONE;
                mListView.immediatelyStop();
                list.clear();
                initAdapter();
                status = 2;
               updateData();
            }
            break;
        case R.id.rl_evaluate_pic:
            picEvaluate();
            if (status!=3) {
             // 清除RefreshListView状态
                mCurrentState = RefreshListView.State.NONE;
                mListView.immediatelyStop();
                list.clear();
                initAdapter();
                status = 3;
               updateData();
            }
            break;
        default:
            break;
        }
    }

    private void picEvaluate() {
        mPicFilterView.setChecked(true);
    }


    private void badEvaluate() {
        mBadFilterView.setChecked(true);
    }


    private void goodEvaluate() {
        mGoodFilterView.setChecked(true);
    }

    public void ini(){
        mGoodFilterView.setChecked(false);
        mBadFilterView.setChecked(false);
        mPicFilterView.setChecked(false);
    }

    /**
     * Renders the outer list directly; getCount follows its size after each notify.
     */
    class EvaluateAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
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
            // Recycled rows keep their child views in a ViewHolder stored as the tag, so
            // findViewById runs only when a row is first inflated.
            ViewHolder holder = null ;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.item_lv_evaluate, null);
                holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvEvaluate = (TextView) convertView.findViewById(R.id.tv_evaluate);
                holder.llPic = (LinearLayout) convertView.findViewById(R.id.ll_pics);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            ResultBean bean = list.get(position);
            ImageLoader.getInstance().displayImage(bean.photo, holder.ivHead, ImageLoaderOptions.loading_options);
            final List<String> images = bean.image ;
            if (images != null && images.size() > 0  ) {
                holder.llPic.setVisibility(View.VISIBLE);
                // A recycled row still holds the previous review's thumbnails, so they are removed
                // before new ones are added.
                holder.llPic.removeAllViews();
                for (int i = 0; i < images.size(); i++) {
                    // Final copy of the index for the listener, so the photo screen opens at the
                    // tapped image.
                    final int temp = i ;
                    LinearLayout ll = (LinearLayout) View.inflate(getApplicationContext(), R.layout.evaluate_imageview, null);
                    ImageView imageview = (ImageView) ll.findViewById(R.id.iv);
                    // Builds the thumbnail address from the image entry, sized to the pixel value
                    // of R.dimen.y130 in both width and height.
                    String qiNiuImage = PhotoUtils.getQiNiuImage2(images.get(i),
                            getResources().getDimensionPixelSize(R.dimen.y130),
                            getResources().getDimensionPixelSize(R.dimen.y130));
                    ImageLoader.getInstance().displayImage(qiNiuImage, imageview, ImageLoaderOptions.small_options);
                    imageview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The viewer opens only when Tools.notClick() returns false.
                            if (!Tools.notClick()) {
                                ArrayList<String> photoList = new ArrayList<>();
                                Intent intent = new Intent(UnicornApplication.context, PhotoActivity.class);
                                // Starting an activity from the application context, not an
                                // Activity, requires FLAG_ACTIVITY_NEW_TASK.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // putStringArrayListExtra needs an ArrayList, so the image list is
                                // copied into one.
                                photoList.addAll(images);
                                intent.putStringArrayListExtra("PHOTO",photoList);
                                intent.putExtra("position",temp);
                                UnicornApplication.context.startActivity(intent);
                            }
                        }
                    });
                    holder.llPic.addView(ll);
                }
            }else{
                holder.llPic.setVisibility(View.GONE);
            }

            holder.tvEvaluate.setText(bean.evaluate);
            holder.tvName.setText(bean.nickname);
            holder.tvTime.setText(bean.created);

            return convertView;
        }
    }

    /**
     * Per-row view cache attached with setTag in getView.
     */
    class ViewHolder{
        ImageView ivHead ;
        TextView tvName ;
        TextView tvTime ;
        TextView tvEvaluate ;
        LinearLayout llPic ;
    }
}
