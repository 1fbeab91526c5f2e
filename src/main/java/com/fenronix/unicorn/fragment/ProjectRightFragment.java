/*
 * Shows a paged, filterable list of people loaded from a server. The filters are three top tabs
 * (type values 1, 3 and 2), two sort options, a free-time popup and an adept popup. Each filter
 * change resets the affected fields and calls update(), which rebuilds the request map in getMap()
 * from the fragment's fields and posts it; upDateList() parses the response into manBeans, which
 * PersonAdapter reads directly. mCurrentState (NONE, PULL, PUSH) is shared by the refresh and
 * load-more listeners and the response callbacks, and decides whether the list is cleared and how
 * progress indicators end. initData() depends on the view that initView() inflates.
 */
package com.fenronix.unicorn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.activity.H5Activity;
import com.fenronix.unicorn.activity.HomeActivity;
import com.fenronix.unicorn.activity.LoginActivity;
import com.fenronix.unicorn.activity.ManAppointActivity;
import com.fenronix.unicorn.activity.ManDetailActivity;
import com.fenronix.unicorn.bean.Adept;
import com.fenronix.unicorn.bean.Man;
import com.fenronix.unicorn.bean.ProjectCollectionBean;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.DimensUtils;
import com.fenronix.unicorn.utils.ImageLevel;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.LogUtils;
import com.fenronix.unicorn.utils.NetworkUtils;
import com.fenronix.unicorn.utils.PhotoUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.MCheckedTextView;
import com.fenronix.unicorn.view.MPopupWindow;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.NetworkStatus;
import com.fenronix.unicorn.view.RefreshAndTopListView;
import com.fenronix.unicorn.view.RefreshListView;
import com.fenronix.unicorn.volley.VolleySingleton;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for clicks on the tab and filter rows, and registers itself as HomeActivity's update
 * listener in findView().
 */
public class ProjectRightFragment extends BaseFragment implements View.OnClickListener, HomeActivity.OnUpdatelistener {
    private LinearLayout mLLPerson1;
    private LinearLayout mLLPerson2;
    private LinearLayout mLLPerson3;
    private TextView mTVPerson1;
    private TextView mTVPerson2;
    private TextView mTVPerson3;
    private ImageView mIVLine1;
    private ImageView mIVLine2;
    private ImageView mIVLine3;
    private LinearLayout mLLSub1;
    private LinearLayout mLLSub2;
    private LinearLayout mLLSub3;
    private LinearLayout mLLSub4;
    private TextView mTVSub1;
    private TextView mTVSub2;
    private TextView mTVSub3;
    private TextView mTVSub4;
    private View mIvNoneData;
    /**
     * Rows behind PersonAdapter. A NONE or PULL load replaces them, and a PUSH load appends the
     * next page to them.
     */
    private List<Man.DataBean.ResultBean> manBeans;
    private PersonAdapter mPersonAdapter;
    private NetworkStatus netStatus;
    /**
     * Sort key sent as the orderby parameter. The click handlers set it to "default" or "praise".
     */
    private String orderby = "default";
    /**
     * One-based page index sent with each request. Load-more raises it before posting, and a
     * failed load-more lowers it again.
     */
    private int page = 1;
    /**
     * Request parameter map reused between requests. getMap() clears and refills it each time.
     */
    private Map<String, String> map;
    private RefreshListView mListView;
    private HomeActivity activity;
    /**
     * List container. It is hidden while a NONE-state request runs and shown again when that
     * request succeeds.
     */
    private View _Listview;
    /**
     * Tab selection sent as the type parameter and passed on as ot_id. ll_person_1 sets 1,
     * ll_person_2 sets 3 and ll_person_3 sets 2.
     */
    private int type = 1;
    /**
     * Adept filter. "0" means no selection; otherwise it holds the adept_id of goodAtList at
     * selectPosition.
     */
    private String adept = "0";
    /**
     * Free-time filter. 0 means none; 1, 2 and 3 match the first, second and third option of the
     * time popup.
     */
    private int free_time = 0;
    /**
     * NONE means idle or a full reload, PULL a pull-to-refresh and PUSH a load-more. The refresh
     * and load-more listeners act only when this is NONE.
     */
    private RefreshListView.State mCurrentState = RefreshListView.State.NONE;
    private ImageView mIVArrowSub3;
    private ImageView mIVArrowSub4;
    /**
     * City id read once in initData() from shared preferences, with a fixed fallback value.
     */
    private String city;
    /**
     * Total page count from the last parsed response. Load-more proceeds only while it is greater
     * than page.
     */
    private int allPage = 0;
    private MPopupWindow popupWindow;
    /**
     * Adept options for the current type. They are fetched again each time the adept popup is
     * opened.
     */
    private List<Adept.DataBean> goodAtList;
    /**
     * True while a free time is chosen. It picks the arrows1 rather than arrows2 drawables for the
     * time arrow, and init() clears it.
     */
    private boolean hasChoiceTime;
    /**
     * True while an adept is chosen. It drives the adept arrow drawables the same way.
     */
    private boolean hasChoiceGoodAt;
    /**
     * Index into goodAtList of the chosen adept, or -1 when none is chosen.
     */
    private int selectPosition = -1;
    /**
     * Intent extra key under which the person's c_id is sent to ManDetailActivity.
     */
    public static final String C_ID = "c_id";


    @Override
    public View initView() {
        // The cast below throws ClassCastException if the host activity is not a HomeActivity.
        view = View.inflate(context, R.layout.fragment_project_shouyiren, null);
        activity= (HomeActivity) getActivity();
        _Listview=view.findViewById(R.id.ll_listview);
        mIvNoneData=view.findViewById(R.id.iv_none_data);
        return view;
    }
    @Override
    public void onResume() {
        // Page tracking starts here under the same name that onPause() ends, so the two stay
        // paired.
        MobclickAgent.onPageStart("ProjectRightFragment");
        MobclickAgent.onResume(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("ProjectRightFragment");
        MobclickAgent.onPause(getActivity());
        super.onPause();
    }


    /**
     * Ends both the refresh header and the load-more footer, and returns to NONE so the next
     * gesture is accepted. It runs after a load-more succeeds, after a failed pull-refresh, and
     * when a refresh gesture arrives during another load.
     */
    private void stopLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
        mCurrentState = RefreshListView.State.NONE;
    }

    /**
     * Ends a pull-to-refresh after a successful response and returns to NONE.
     */
    private void finishLoad() {
        mListView.finishRefresh();
        mListView.setRefreshTime("刚刚");
        mCurrentState = RefreshListView.State.NONE;
    }

    @Override
    public void initData() {
        // findView() must come first, because setOnClick() and requestNetData() use the fields it
        // assigns, such as netStatus and mListView.
        findView();
        setOnClick();
        city= SharedPreferenceUtils.getString("user_chioce_city_id","110010");
        // Created before the first request, since the success callback's upDateList() clears it
        // and appends to it.
        manBeans =new ArrayList<>();
        requestNetData(true,false);
    }

    /**
     * Builds parameters from the fragment's current fields, so they must be set before a request
     * is made. With the defaults it sends page=1, orderby=default, type=1, adept=0 and free_time=0
     * plus the city. The two token values are added only when is_login is true.
     */
    public Map<String, String> getMap() {
        if(map==null){
            map=new HashMap<>();
        }else{
            map.clear();
        }
        map.put("city",city);
        map.put("page",page+"");
        map.put("orderby",orderby);
        map.put("type",type+"");
        map.put("adept",adept);
        map.put("free_time", free_time + "");
        if(SharedPreferenceUtils.getBoolean("is_login",false)){
            map.put("oauth_token",SharedPreferenceUtils.getString("oauth_token",""));
            map.put("oauth_token_secret",SharedPreferenceUtils.getString("oauth_token_secret",""));
        }
        return map;
    }

    /**
     * flag:是否解析数据
     * toTop：解析完毕回调中，列表滚动到顶部。
     */
    public void requestNetData(final boolean flag, final boolean toTop) {
        // Only a NONE-state request hides the list and uses the full-screen status view; PULL and
        // PUSH keep the rows visible. The loading view is shown only when the network is
        // available.
        if (mCurrentState == RefreshListView.State.NONE) {
            _Listview.setVisibility(View.INVISIBLE);
            if (NetworkUtils.isNetworkAvailable()){
                netStatus.loading();
            }
        }

        // Posted under the tag "manList". The first callback handles a response and the second a
        // failure.
        VolleySingleton.post("https://api.craftsman.example/api_v1/Craftsman/lists108", getMap(), new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String result) {

                // Every call shown passes true, so the response is parsed each time.
                if (flag){
                    upDateList(result);

                    if (toTop){
                        // Used by update(), so results for a newly chosen filter start at the
                        // first row.
                        mListView.setSelection(0);
                    }
                }

                // upDateList() does not change mCurrentState, so a NONE request ends here by
                // hiding the status view and showing the list again.
                if (mCurrentState == RefreshListView.State.NONE) {
                    netStatus.loadSucess();
                    _Listview.setVisibility(View.VISIBLE);
                }

                // Both branches set the state back to NONE, which lets the listeners accept the
                // next refresh or load-more.
                if (mCurrentState == RefreshListView.State.PULL) {
                    finishLoad();
                } else if (mCurrentState == RefreshListView.State.PUSH) {
                    stopLoad();
                }
            }
        }, new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String result) {
                // A failed NONE request shows the failure view, whose retry calls update(); the
                // list stays hidden. Any other state that is not PUSH, such as PULL, goes to
                // stopLoad().
                if (mCurrentState == RefreshListView.State.NONE) {
                    netStatus.loadFail();
                } else if (mCurrentState == RefreshListView.State.PUSH) {
                    mListView.errLoadMore();
                    // Undoes onLoadMore's increment so a retry asks for the same page. If loading
                    // page 2 fails, page goes back to 1, and the next load-more asks for 2 again.
                    page--;
                    mCurrentState = RefreshListView.State.NONE;
                }else{
                    stopLoad();
                }
            }
        }, "manList");
    }


    /**
     * Forces NONE even when a refresh or load-more is running, stops the list's animations, then
     * reloads with a scroll to the top. It does not reset page; the filter handlers set page to 1
     * before calling it.
     */
    public void update() {
        mCurrentState = RefreshListView.State.NONE;
        mListView.immediatelyStop();
        requestNetData(true, true);
    }

    public int getListSize() {
        return manBeans.size();
    }


    /**
     * Returns false when rows end up on screen. It returns true when the result is empty or
     * nothing can be shown.
     */
    public boolean upDateList(String result) {

        boolean flag =true;
        // NONE and PULL replace the list, so rows are dropped first. The adapter is notified at
        // once because getCount() reads manBeans.size() directly.
        if (mCurrentState==RefreshListView.State.NONE||mCurrentState== RefreshListView.State.PULL) {
            manBeans.clear();
            if (mPersonAdapter != null) {
                mPersonAdapter.notifyDataSetChanged();
            }
        }
        // An empty result leaves the rows cleared but does not change the empty image or the
        // footer.
        if (!TextUtils.isEmpty(result)) {

            Man manbean = JsonUtils.parseJsonToBean(result, Man.class);

            List<Man.DataBean.ResultBean> list = null;
            if (manbean != null && manbean.data != null) {
                list = manbean.data.result;
                // allPage is updated only when the body and its data parse.
                allPage = Tools.toInt(manbean.data.totalPage);
            }

            // && binds tighter than ||, so the branch runs when this page has rows or rows are
            // already kept. A PUSH that returns an empty page with 10 rows loaded still takes it,
            // and adds nothing.
            if (list != null && list.size() != 0 || manBeans.size() != 0) {
                mIvNoneData.setVisibility(View.INVISIBLE);
                if (list != null) {
                    manBeans.addAll(list);
                }

                // The load-more footer is turned off below three rows. With 2 rows it is off; with
                // 3 or more it is on.
                if (manBeans.size() < 3) {
                    mListView.setPullLoadEnable(false);
                } else {
                    mListView.setPullLoadEnable(true);
                }
                initAdapter();
                flag=false;
            } else {
                // Nothing to show, so the empty image appears and load-more is disabled.
                mIvNoneData.setVisibility(View.VISIBLE);
                mListView.setPullLoadEnable(false);
            }
        }
        return flag;
    }

    /**
     * The adapter is created and attached once. Later calls only notify it, because it reads
     * manBeans directly.
     */
    public void initAdapter() {
        if (manBeans!= null) {
            if (mPersonAdapter == null) {
                mPersonAdapter = new PersonAdapter();
                mListView.setAdapter(mPersonAdapter);
            } else {
                mPersonAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setOnClick() {
        mLLPerson1.setOnClickListener(this);
        mLLPerson2.setOnClickListener(this);
        mLLPerson3.setOnClickListener(this);
        mLLSub1.setOnClickListener(this);
        mLLSub2.setOnClickListener(this);
        mLLSub3.setOnClickListener(this);
        mLLSub4.setOnClickListener(this);
    }

    /**
     * Besides the view lookups, this wires the retry action of the network status view, the
     * refresh and load-more listeners, and the HomeActivity update listener.
     */
    private void findView() {
        mLLPerson1 = (LinearLayout) view.findViewById(R.id.ll_person_1);
        mLLPerson2 = (LinearLayout) view.findViewById(R.id.ll_person_2);
        mLLPerson3 = (LinearLayout) view.findViewById(R.id.ll_person_3);
        mTVPerson1 = (TextView) view.findViewById(R.id.tv_person_1);
        mTVPerson2 = (TextView) view.findViewById(R.id.tv_person_2);
        mTVPerson3 = (TextView) view.findViewById(R.id.tv_person_3);
        mIVLine1 = (ImageView) view.findViewById(R.id.iv_person_line1);
        mIVLine2 = (ImageView) view.findViewById(R.id.iv_person_line2);
        mIVLine3 = (ImageView) view.findViewById(R.id.iv_person_line3);

        mLLSub1 = (LinearLayout) view.findViewById(R.id.ll_sub_1);
        mLLSub2 = (LinearLayout) view.findViewById(R.id.ll_sub_2);
        mLLSub3 = (LinearLayout) view.findViewById(R.id.ll_sub_3);
        mLLSub4 = (LinearLayout) view.findViewById(R.id.ll_sub_4);
        mTVSub1 = (TextView) view.findViewById(R.id.tv_sub_1);
        mTVSub2 = (TextView) view.findViewById(R.id.tv_sub_2);
        mTVSub3 = (TextView) view.findViewById(R.id.tv_sub_3);
        mTVSub4 = (TextView) view.findViewById(R.id.tv_sub_4);
        mIVArrowSub3 = (ImageView) view.findViewById(R.id.iv_arrow_sub_3);
        mIVArrowSub4 = (ImageView) view.findViewById(R.id.iv_arrow_sub_4);

        netStatus= (NetworkStatus) view.findViewById(R.id.network_status);
        netStatus.setRefreshListener(new NetworkStatus.RefreshListener() {
            @Override
            public void againRefresh() {
                update();
            }
        });

        RefreshAndTopListView refreshtopView= (RefreshAndTopListView) view.findViewById(R.id.lv_man);
        // The refreshable list lives inside a RefreshAndTopListView and is reached through
        // getListView().
        mListView = refreshtopView.getListView();
        mListView.setPullLoadEnable(true);

        mListView.setXListViewListener(new RefreshListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh is started only when idle. Otherwise the list's indicators are stopped
                // and the state is set to NONE.
                if (mCurrentState== RefreshListView.State.NONE){
                    mCurrentState = RefreshListView.State.PULL;
                    // Page 1 is requested because a PULL response replaces the whole list.
                    page=1;
                    requestNetData(true, false);
                }else{
                    stopLoad();
                }

            }

            @Override
            public void onLoadMore() {
                // Load-more gestures during another load are ignored.
                if (mCurrentState== RefreshListView.State.NONE){
                    // When offline, the footer shows an error and page is left unchanged.
                    if (!NetworkUtils.isNetworkAvailable()){
                        mListView.errLoadMore();
                        return;
                    }

                    // With allPage 3 and page 2, page 3 is requested. With page 3, the footer is
                    // marked as at the end.
                    if (manBeans.size()>0 && allPage > page) {
                        mCurrentState = RefreshListView.State.PUSH;
                        page++;
                        requestNetData(true,false);
                    } else {
                        mListView.stopLoadMoreAtEnd();
                    }
                }
            }
        });
        ((HomeActivity) getActivity()).setOnUpdatelistener(this);
    }

    @Override
    public void onDetailUpdate(int[] setting) {

    }


    @Override
    public void onClick(View v) {
        // For the three tabs, a tap on the active tab does nothing. Otherwise init() clears all
        // highlights, initParams() resets every filter and page, the tapped tab is highlighted,
        // and type is set before update(), because getMap() reads it.
        switch (v.getId()) {
            case R.id.ll_person_1:
                if (type!=1) {
                    init();
                    initParams();

                    mTVPerson1.setTextColor(0xff000000);
                    mIVLine1.setVisibility(View.VISIBLE);
                    type = 1;
                    update();
                }
                break;
            case R.id.ll_person_2:
                if (type!=3) {
                    init();
                    initParams();

                    mTVPerson2.setTextColor(0xff000000);
                    mIVLine2.setVisibility(View.VISIBLE);
                    type = 3;
                    update();
                }
                break;
            case R.id.ll_person_3:
                if (type!=2) {
                    init();
                    initParams();

                    mTVPerson3.setTextColor(0xff000000);
                    mIVLine3.setVisibility(View.VISIBLE);
                    type = 2;
                    update();
                }
                break;
            // The two sort options replace each other's highlight. The time and adept filters stay
            // as they are, while page goes back to 1.
            case R.id.ll_sub_1:
                if (!TextUtils.equals(orderby,"default")) {
                    mTVSub2.setTextColor(0xff888888);
                    mTVSub1.setTextColor(0xff000000);
                    page=1;
                    orderby = "default";
                    update();
                }
                break;
            case R.id.ll_sub_2:
                if (!TextUtils.equals(orderby, "praise")) {
                    mTVSub1.setTextColor(0xff888888);
                    mTVSub2.setTextColor(0xff000000);
                    orderby = "praise";
                    page=1;
                    update();
                }
                break;
            // Both filter rows open a popup anchored under the tapped row.
            case R.id.ll_sub_3:
                showPopupWindow(mLLSub3,R.id.ll_sub_3);
                break;
            case R.id.ll_sub_4:
                showPopupWindow(mLLSub4,R.id.ll_sub_4);
                break;
        }
    }

    /**
     * Restores every request filter to its default and empties manBeans. It restores the time
     * label text, and re-highlights sort option 1 because the sort returns to "default".
     */
    private void initParams() {
        manBeans.clear();
        page=1;
        orderby = "default";
        adept = "0";
        selectPosition=-1;
        free_time = 0;
        mTVSub3.setText("空闲时间");
        mTVSub1.setTextColor(0xff000000);
    }

    /**
     * Greys all four filter labels and puts both arrows back to their idle drawable. init() runs
     * it before initParams() re-highlights option 1.
     */
    private void initSub() {
        mIVArrowSub4.setImageResource(R.drawable.common_arrows2_unpress);
        mTVSub1.setTextColor(0xff888888);
        mTVSub2.setTextColor(0xff888888);
        mTVSub3.setTextColor(0xff888888);
        mIVArrowSub3.setImageResource(R.drawable.common_arrows2_unpress);
        mTVSub4.setTextColor(0xff888888);
    }

    /**
     * Clears the tab highlights and both active-filter flags, so the popups open with the idle
     * arrow variants.
     */
    private void init() {
        mTVPerson1.setTextColor(0xff888888);
        mTVPerson2.setTextColor(0xff888888);
        mTVPerson3.setTextColor(0xff888888);
        mIVLine1.setVisibility(View.INVISIBLE);
        mIVLine2.setVisibility(View.INVISIBLE);
        mIVLine3.setVisibility(View.INVISIBLE);

        hasChoiceTime = false;
        hasChoiceGoodAt = false;
        initSub();
    }

    /**
     * Posts the person's c_id with the stored longitude and latitude, read under the keys as
     * spelled. On success it opens ManAppointActivity with the raw JSON and the current type as
     * ot_id.
     */
    private void appoint(final Man.DataBean.ResultBean bean) {
        if(manBeans!=null){
            HashMap<String,String> map=new HashMap<>();
            map.put("c_id",bean.c_id);
            map.put("lng",SharedPreferenceUtils.getString("locaton_lng",""));
            map.put("lat",SharedPreferenceUtils.getString("locaton_lat", ""));
            VolleySingleton.post("http://api.craftsman.example/api_v1/Bespeak/craftsman", map, new VolleySingleton.CallBack() {
                @Override
                public void runOnUiThread(String result) {
                    Intent intent=new Intent(context,ManAppointActivity.class);
                    intent.putExtra("json", result);
                    intent.putExtra("ot_id", type+"");
                    startActivity(intent);
                }
            }, new VolleySingleton.CallBack() {
                @Override
                public void runOnUiThread(String result) {

                }
            }, "manapponint");
        }
    }

    /**
     * Renders manBeans. Rows whose type is "3" become full-width picture items, and all others
     * become person rows.
     */
    class PersonAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return manBeans.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Man.DataBean.ResultBean bean= manBeans.get(position);
            // Picture rows are inflated fresh each time and tagged "3" under the R.layout.item_man
            // key. That tag keeps person rows from reusing them.
            if (TextUtils.equals(bean.type,"3")) {
                convertView = View.inflate(getActivity(), R.layout.item_activity_pic, null);
                convertView.setTag(R.layout.item_man, "3");
                ImageView iv_activity_pic = (ImageView) convertView.findViewById(R.id.iv_activity_pic);
                ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(iv_activity_pic, 0, 0);
                // Volley's ImageLoader limits the decode width to 694 scaled by the screen width
                // rate. A maximum height of 0 leaves the height unlimited, and the 0 resource ids
                // mean no placeholder or error image.
                VolleySingleton.getVolleySingleton(context).getImageLoader().get(bean.image, imageListener, (int) (694 * DimensUtils.getWidthRate()), 0);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), H5Activity.class);
                        intent.putExtra("URL", bean.url);
                        intent.putExtra("TITLE", bean.title);
                        intent.putExtra("ID", bean.id);
                        // The share bundle is added only when the row carries share data.
                        if (bean.share != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("bean_share", bean.share);
                            intent.putExtra("share", bundle);
                        }
                        getActivity().startActivity(intent);
                    }
                });
            }else{
                final ViewHolder holder;

                // A convertView is reused only when its keyed tag is "1". A null view, a picture
                // row tagged "3", or an untagged view, for which String.valueOf gives "null", all
                // cause a new inflate.
                if(convertView==null|| !TextUtils.equals(String.valueOf(convertView.getTag(R.layout.item_man)),"1")) {
                    holder = new ViewHolder();
                    convertView = View.inflate(getActivity(), R.layout.item_man, null);
                    holder.iv_level = (ImageView) convertView.findViewById(R.id.rb_project);
                    holder.iv_man_photo = (ImageView) convertView.findViewById(R.id.iv_product_person);
                    holder.iv_yuyue = (ImageView) convertView.findViewById(R.id.iv_product_yuyue);
                    holder.ivCollection = (ImageView) convertView.findViewById(R.id.iv_product_collection);
                    holder.tv_name = (TextView) convertView.findViewById(R.id.tv_person_studio);
                    holder.tv_real_name = (TextView) convertView.findViewById(R.id.tv_product_name);
                    holder.tv_tonsure_price = (TextView) convertView.findViewById(R.id.tv_tonsure_price);
                    holder.tv_man_come = (TextView) convertView.findViewById(R.id.tv_man_come);
                    holder.rl_content = (RelativeLayout) convertView.findViewById(R.id.ll_pic);
                    // The holder goes under the plain tag and the row kind under the keyed tag, so
                    // the two never overwrite each other.
                    convertView.setTag(holder);
                    convertView.setTag(R.layout.item_man, "1");
                }else{
                    holder= (ViewHolder) convertView.getTag();
                }

                // Listeners are rebound on every bind, because recycled views keep the listeners
                // of their previous row. The click acts only when Tools.notClick() returns false
                // and the network is available.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Tools.notClick()) {
                            if (NetworkUtils.isNetworkAvailable()) {
                                Intent intent = new Intent(getActivity(), ManDetailActivity.class);
                                intent.putExtra(C_ID, manBeans.get(position).c_id);
                                intent.putExtra("ot_id", type + "");
                                // Started with request code 100. onActivityResult here only passes
                                // the result on to the superclass.
                                startActivityForResult(intent, 100);
                            }
                        }
                    }
                });

                PhotoUtils.scaleView(holder.rl_content);
                String level = bean.level;
                ImageLevel.setImageLevel(holder.iv_level, level);
                // A praise value of "0" hides the count but keeps its space, since INVISIBLE is
                // used rather than GONE. Any other value is shown as sent.
                if (TextUtils.equals("0",bean.praise)) {
                    holder.tv_man_come.setVisibility(View.INVISIBLE);
                } else {
                    holder.tv_man_come.setVisibility(View.VISIBLE);
                    holder.tv_man_come.setText(bean.praise);
                }

                // When good is "1", the button starts an appointment. Otherwise it shows the row's
                // good_info message.
                if(TextUtils.equals("1",bean.good)){
                    holder.iv_yuyue.setImageResource(R.drawable.common_list_appoiintment);
                    holder.iv_yuyue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!Tools.notClick()) {
                                if(NetworkUtils.isNetworkAvailable()) {
                                    appoint(bean);
                                }

                            }
                        }
                    });
                }else{
                    holder.iv_yuyue.setImageResource(R.drawable.project_list_appoiintment_fail);
                    holder.iv_yuyue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!Tools.notClick()) {
                                MToast.show(bean.good_info);
                            }
                        }
                    });
                }

                //头像
                Glide.with(getActivity()).load(bean.photo).thumbnail(1.0f).error(R.drawable.jiaohu_failedtiload).crossFade(0).into(holder.iv_man_photo);
                holder.tv_name.setText(bean.name);
                holder.tv_real_name.setText(bean.nickname);
                holder.tv_tonsure_price.setText(bean.tonsure_price);

                // The parsed value's parity picks the icon. "0" gives collect1 and "1" gives
                // collect2, matching the values the toggle below writes back.
                int isColloction = Tools.toInt(bean.is_collection);
                if (isColloction % 2 == 0) {
                    holder.ivCollection.setImageResource(R.drawable.studio_list_collect1);
                }else{
                    holder.ivCollection.setImageResource(R.drawable.studio_list_collect2);
                }

                holder.ivCollection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Tools.notClick()) {
                            // When not logged in, LoginActivity is opened with request code 2000
                            // instead of calling the server.
                            if(!SharedPreferenceUtils.getBoolean("is_login",false)){
                                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 2000);
                            }else{
                                String oauth_token = SharedPreferenceUtils.getString("oauth_token", "");
                                String oauth_token_secret = SharedPreferenceUtils.getString("oauth_token_secret", "");
                                VolleySingleton.requestGet("https://api.craftsman.example/api_v1/Public/collect?obj_id="+ bean.c_id +"&type=3&oauth_token="+oauth_token+"&oauth_token_secret="+oauth_token_secret, new VolleySingleton.CallBack() {
                                    @Override
                                    public void runOnUiThread(String result) {
                                        if (!TextUtils.isEmpty(result)) {
                                            ProjectCollectionBean projectCollectionBean = JsonUtils.parseJsonToBean(result, ProjectCollectionBean.class);
                                            if (projectCollectionBean != null && projectCollectionBean.data != null) {
                                                // A collection_id of 0 means the person is no longer
                                                // collected. Any other value means collected, and
                                                // the local bean is updated to match, so the icon
                                                // flips without reloading the list.
                                                int code = projectCollectionBean.data.collection_id;
                                                if (code ==0) {
                                                    MToast.show("取消收藏");
                                                    bean.is_collection = "0";
                                                } else {
                                                    MToast.show("收藏成功");
                                                    bean.is_collection="1";
                                                }
                                                PersonAdapter.this.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
            return convertView;
        }
    }
    /**
     * Views of one inflated person row, found once and kept in its plain tag. The fields left null
     * are never read by getView().
     */
    static class ViewHolder {
        TextView tv_nickname;
        TextView tv_msg;
        TextView tv_tonsure_price;
        ImageView iv_man_photo;
        ImageView iv_yuyue;
        ImageView ivCollection;
        ImageView iv_level;
        TextView tv_name;
        TextView tv_real_name;
        TextView tv_man_come;
        RelativeLayout rl_content;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the three free-time options. The selected one is checked from free_time, and
     * free_time 0 leaves every option in its layout default.
     */
    public void showTimePopuWindow(View v) {
        View view= View.inflate(getActivity(),R.layout.popuwindow_freetime,null);
        final CheckedTextView ctv_today = (CheckedTextView) view.findViewById(R.id.tv_freetime_today);
        final CheckedTextView ctv_tomoday = (CheckedTextView) view.findViewById(R.id.tv_freetime_tomo);
        final CheckedTextView ctv_totomoday = (CheckedTextView) view.findViewById(R.id.tv_freetime_totomo);
        // The option heights scale with the screen height rate, like the adept items.
        ctv_today.setMinimumHeight((int) (66 * UnicornApplication.HEIGHT_RATE));
        ctv_tomoday.setMinimumHeight((int) (66 * UnicornApplication.HEIGHT_RATE));
        ctv_totomoday.setMinimumHeight((int) (66 * UnicornApplication.HEIGHT_RATE));

        if (free_time ==1) {
            ctv_today.setChecked(true);
            ctv_tomoday.setChecked(false);
            ctv_totomoday.setChecked(false);
        } else if (free_time ==2) {
            ctv_today.setChecked(false);
            ctv_tomoday.setChecked(true);
            ctv_totomoday.setChecked(false);
        } else if (free_time ==3) {
            ctv_today.setChecked(false);
            ctv_tomoday.setChecked(false);
            ctv_totomoday.setChecked(true);
        }

        // The popup is as wide as the screen minus the x28 margin on each side. It is placed at
        // that margin, just below the anchor row.
        popupWindow = MPopupWindow.getInstance(view, DimensUtils.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.x28) * 2,ViewGroup.LayoutParams.WRAP_CONTENT,getActivity());
        int location[]=new int[2];
        v.getLocationOnScreen(location);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, getResources().getDimensionPixelSize(R.dimen.x28), location[1] + v.getHeight());
        // The pressed arrow variant shows while the popup is open, and the dismiss listener below
        // switches to the unpressed one.
        mIVArrowSub3.setImageResource(hasChoiceTime ? R.drawable.common_arrows1_press:R.drawable.common_arrows2_press);
        ctv_today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the option that is already chosen clears the filter; tapping another
                // selects it. With free_time 1, tapping the first option gives 0, and tapping the
                // second gives 2. Each path resets page, closes the popup and reloads.
                page=1;
                if (free_time==1) {
                    hasChoiceTime=false;
                    free_time = 0;
                    mTVSub3.setTextColor(0xff888888);
                    mTVSub3.setText("空闲时间");
                    ctv_today.setChecked(false);
                } else {
                    hasChoiceTime = true;
                    free_time = 1;
                    ctv_today.setChecked(true);
                    mTVSub3.setText("今天有空");
                    mTVSub3.setTextColor(0xff000000);
                }

                popupWindow.dismiss();
                update();
            }
        });
        ctv_tomoday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page=1;
                if (free_time==2) {
                    hasChoiceTime=false;
                    free_time = 0;
                    mTVSub3.setTextColor(0xff888888);
                    mTVSub3.setText("空闲时间");
                    ctv_tomoday.setChecked(false);
                } else {
                    hasChoiceTime = true;
                    free_time = 2;
                    ctv_tomoday.setChecked(true);
                    mTVSub3.setText("明天有空");
                    mTVSub3.setTextColor(0xff000000);
                }

                popupWindow.dismiss();
                update();
            }
        });
        ctv_totomoday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page=1;
                if (free_time==3) {
                    hasChoiceTime=false;
                    free_time = 0;
                    mTVSub3.setTextColor(0xff888888);
                    mTVSub3.setText("空闲时间");
                    ctv_totomoday.setChecked(false);
                } else {
                    hasChoiceTime = true;
                    free_time = 3;
                    ctv_totomoday.setChecked(true);
                    mTVSub3.setText("后天有空");
                    mTVSub3.setTextColor(0xff000000);
                }

                popupWindow.dismiss();
                update();
            }
        });
        // The arrow keeps the arrows1 variant while a time filter is active, and goes back to
        // arrows2 when none is.
        popupWindow.setMDismissListener(new MPopupWindow.MDismissListener() {
            @Override
            public void onMDismissListener() {
                mIVArrowSub3.setImageResource(hasChoiceTime ? R.drawable.common_arrows1_unpress:R.drawable.common_arrows2_unpress);
            }
        });
    }


    /**
     * Chooses the popup by the row id passed in.
     */
    private void showPopupWindow(View v,int Rid) {
        if(R.id.ll_sub_3==Rid){
            showTimePopuWindow(v);
        }else if(R.id.ll_sub_4==Rid){
            showGoodAtPopupwindows(v);
        }
    }
    //擅长
    private void showGoodAtPopupwindows(final View v) {
        // Fetches the adept options for the current type each time the popup opens. The popup
        // appears only when status is "1" and data is present; any other status logs the server
        // message.
        VolleySingleton.requestGet(String.format("http://api.craftsman.example/api_v1/Index/adept?type=%s", type), new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String result) {
                Adept adeptBean = JsonUtils.parseJsonToBean(result, Adept.class);
                if(adeptBean!=null){
                    if(TextUtils.equals(adeptBean.status,"1")){
                        if(adeptBean.data!=null){
                            goodAtList = adeptBean.data;
                            showGoodAtPopup(v);
                        }
                    }else{
                        LogUtils.e("ProjectRightFragment ","adept : "+adeptBean.msg);
                    }
                }
            }
        });
    }
    //擅长：
    private void showGoodAtPopup(final View v) {
        // Fills a grid from goodAtList through GoodAtAdapter, with the same width and position as
        // the time popup.
        View goodAtView = View.inflate(getActivity(), R.layout.popuwindow_man_adept_select, null);
        GridView gridView = (GridView) goodAtView.findViewById(R.id.gridview_man_adept);
        GoodAtAdapter goodAtAdapter = new GoodAtAdapter();
        gridView.setAdapter(goodAtAdapter);
        popupWindow = MPopupWindow.getInstance(goodAtView, DimensUtils.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.x28) * 2,ViewGroup.LayoutParams.WRAP_CONTENT, getActivity());
        int location[]=new int[2];
        v.getLocationOnScreen(location);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, getResources().getDimensionPixelSize(R.dimen.x28), location[1] + v.getHeight());
        mIVArrowSub4.setImageResource(hasChoiceGoodAt ? R.drawable.common_arrows1_press:R.drawable.common_arrows2_press);
        popupWindow.setMDismissListener(new MPopupWindow.MDismissListener() {
            @Override
            public void onMDismissListener() {
                mIVArrowSub4.setImageResource(hasChoiceGoodAt ? R.drawable.common_arrows1_unpress:R.drawable.common_arrows2_unpress);
            }
        });
    }

    /**
     * Each cell is a checkable label for one adept option. Selection is stored in selectPosition,
     * so only one cell can be checked.
     */
    public class GoodAtAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A missing list gives an empty grid.
            return goodAtList == null ? 0 : goodAtList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            CheckedTextView ctv = null;
            if(convertView == null) {
                // The text size is 28 scaled by the font rate and given in pixels, and the minimum
                // height is 66 scaled by the height rate.
                ctv = new MCheckedTextView (getActivity());
                ctv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UnicornApplication.FONT_SIZE_RATE * 28);
                ctv.setMinimumHeight((int) (66 * UnicornApplication.HEIGHT_RATE));
            } else {
                ctv = (CheckedTextView) convertView;
            }

            // Set on every bind, because a reused cell keeps the checked state of its last
            // position.
            if(selectPosition == position) {
                ctv.setChecked(true);
            } else {
                ctv.setChecked(false);
            }

            ctv.setText(goodAtList.get(position).name.trim());
            ctv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the chosen cell clears the choice; tapping another selects it.
                    // Selecting position 2 sets adept to that item's adept_id, and clearing sets
                    // it back to "0". The reload starts before the popup closes, and closing it
                    // then swaps the arrow to its unpressed form.
                    hasChoiceGoodAt=false;
                    page=1;
                    if(selectPosition == position) {
                        selectPosition = -1;
                        mIVArrowSub4.setImageResource(R.drawable.common_arrows2_press);
                        mTVSub4.setTextColor(0xff888888);
                    } else {
                        hasChoiceGoodAt=true;
                        selectPosition = position;
                        mTVSub4.setTextColor(0xff000000);
                        mIVArrowSub4.setImageResource(R.drawable.common_arrows1_press);
                    }
                    adept = selectPosition == -1 ? "0" : goodAtList.get(selectPosition).adept_id;
                    update();
                    if(popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });
            return ctv;
        }
    }
}
