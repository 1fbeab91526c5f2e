/*
 * Shows a paged, filterable list of craftsmen for the chosen city inside HomeDetailsActivity. It
 * has three type tabs, two sort choices, a free-time filter and a specialty filter. initData first
 * shows any reply cached under "PROJECT_PERSON", then calls requestNetData, which posts the query
 * built by getMap and passes the reply to upDateList; that method fills manBeans and binds
 * PersonAdapter. Every tab or filter change sets page to 1 and calls update(), which runs a plain
 * load and scrolls to the top. The field mCurrentState ties the flow together: plain loads,
 * pull-to-refresh and load-more each set it, the reply callbacks branch on it, and stopLoad or
 * finishLoad return it to NONE so the next gesture is accepted.
 */
package com.fenronix.unicorn.fragment;

import android.content.Intent;
import android.graphics.Color;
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
import com.fenronix.unicorn.activity.HomeDetailsActivity;
import com.fenronix.unicorn.activity.LoginActivity;
import com.fenronix.unicorn.activity.ManAppointActivity;
import com.fenronix.unicorn.activity.ManDetailActivity;
import com.fenronix.unicorn.bean.Adept;
import com.fenronix.unicorn.bean.Man;
import com.fenronix.unicorn.bean.ProjectCollectionBean;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.interf.OnChangeListener;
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
 * The host must be a HomeDetailsActivity, because initView and findView cast getActivity() to it
 * to register this fragment as its back listener and update listener.
 */
public class HomeRightFragment extends BaseFragment implements View.OnClickListener, HomeDetailsActivity.OnUpdatelistener, OnChangeListener, HomeDetailsActivity.OnBackListener {

    /**
     * Created once by initAdapter and after that only notified; its rows read manBeans directly,
     * so the list must be changed in place and never replaced.
     */
    private PersonAdapter mPersonAdapter; //手艺人的适配器

    private LinearLayout mLLPerson1, mLLPerson2, mLLPerson3;//发型师 + 化妆师 +美甲师

    private LinearLayout mLLSub1, mLLSub2, mLLSub3, mLLSub4; //默认 + 从高到低 + 时间 + 擅长的

    private TextView mTVPerson1, mTVPerson2, mTVPerson3; //发型师 化妆师 美甲师

    private ImageView mIVLine1, mIVLine2, mIVLine3; //底部的线

    private ImageView mIVArrowSub3, mIVArrowSub4; // 底下第一个和第二个的箭头

    private TextView mTVSub1, mTVSub2, mTVSub3, mTVSub4; // 底部的默认和从高到低和时间和擅长的方法

    private RefreshListView mListView;

    //页面异常

    private NetworkStatus netStatus;
    /**
     * Either "default" or "praise", set by the two sort tabs and sent as the orderby parameter;
     * initParams restores "default".
     */
    private String orderby = "default";
    private View _Listview;

    public static final String C_ID = "c_id";

    /**
     * Reused by every getMap call and cleared before refilling, so keys from an earlier request,
     * such as login tokens after logout, are not sent again.
     */
    private Map<String, String> map; //封装请求map

    /**
     * Holds whichever popup was shown last, time or specialty; GoodAtAdapter dismisses it through
     * this field after a choice.
     */
    private MPopupWindow popupWindow;

    /**
     * Starts at 1 and is set back to 1 before fresh loads; onLoadMore increments it, and a failed
     * load-more decrements it again so the next try asks for the same page.
     */
    private int page = 1; //当前页

    /**
     * The person_2 tab sends 3 and the person_3 tab sends 2, so tab order and code differ; the
     * value is also used in the specialty URL and passed on as the ot_id extra.
     */
    private int type = 1; //手艺人的种类默认发型师 1发型师 2美甲师 3化妆师

    /**
     * "0" sends no specialty filter; otherwise it holds the adept_id of goodAtList at
     * selectPosition.
     */
    private String adept = "0"; //默认无

    private List<Man.DataBean.ResultBean> manBeans; //Man的集合

    private String city; //city_id

    /**
     * Taken from totalPage of the last reply that had data; onLoadMore stops offering pages once
     * page reaches it.
     */
    private int allPage; // 总页数

    private List<Adept.DataBean> goodAtList; //擅长的集合

    private boolean hasChoiceTime;  //是否点击时间

    /**
     * 0 means no free-time filter; 1, 2 and 3 match the today, tomorrow and day-after options of
     * the time popup.
     */
    private int free_time = 0; // 有空时间 码0

    private boolean hasChoiceGoodAt; //是否点击擅长的

    /**
     * NONE for a plain load, PULL during pull-to-refresh, PUSH during load-more; gestures only
     * start from NONE, and upDateList clears the list for NONE and PULL but appends for PUSH.
     */
    private RefreshListView.State mCurrentState = RefreshListView.State.NONE; //刷新状态

    /**
     * Index into goodAtList of the chosen specialty, or -1 for none; it is cleared together with
     * goodAtList on a type change, because indexes belong to one type's list.
     */
    private int selectPosition = -1; //默认选择 无

    /**
     * Made visible by upDateList when a reply brings no rows and no earlier rows remain.
     */
    private View mIvNoneData; //空页面的异常的处理

    @Override
    public View initView() {
        view = View.inflate(context, R.layout.fragment_project_shouyiren, null);
        // Any other host class throws ClassCastException here.
        HomeDetailsActivity activity = (HomeDetailsActivity) getActivity();
        activity.setOnBackListener(this);
        // Hidden during plain loads and shown again by requestNetData when the reply arrives.
        _Listview = view.findViewById(R.id.ll_listview);
        mIvNoneData = view.findViewById(R.id.iv_none_data);
        return view;
    }

    /**
     * The analytics page start is paired with the page end in onPause, so this fragment is counted
     * apart from its host activity.
     */
    @Override
    public void onResume() {
        //Umeng 分别统计Fragment的生命周期
        MobclickAgent.onPageStart("HomeRightFragment");
        MobclickAgent.onResume(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        //Umeng 分别统计Fragment的生命周期
        MobclickAgent.onPageEnd("HomeRightFragment");
        MobclickAgent.onPause(getActivity());
        super.onPause();
    }

    /**
     * 停止加载
     */
    private void stopLoad() {
        // Ends both the pull and the load-more animations; it is used after a successful load-more
        // and a failed pull. Returning the state to NONE is what lets onRefresh and onLoadMore
        // accept the next gesture.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
        mCurrentState = RefreshListView.State.NONE;
    }

    /**
     * 完成下拉刷新, 并把状态变成正常状态
     */
    private void finishLoad() {
        // Ends only a successful pull-to-refresh and, like stopLoad, returns the state to NONE.
        mListView.finishRefresh();
        mListView.setRefreshTime("刚刚");
        mCurrentState = RefreshListView.State.NONE;
    }

    @Override
    public void initData() {
        // findView must run first, because it binds every view and sets mListView, which
        // setOnClick and upDateList use.
        findView();

        setOnClick();

        // The city id comes from preferences, with a fixed default id when none was chosen.
        city = SharedPreferenceUtils.getString("user_chioce_city_id", "110010");
        String manBeanjson = SharedPreferenceUtils.getString("PROJECT_PERSON", "");
        manBeans = new ArrayList<>();
        // upDateList returns false when the cached reply produced rows. requestNetData then still
        // posts, but keeps the cached rows and only updates the loading views. With no cache
        // (empty string), or a cache without rows, it returns true and the reply fills the list.
        boolean flag = upDateList(manBeanjson);
        requestNetData(flag, false);
    }

    /**
     * Rebuilds the shared map from the current fields on each call, so every request carries the
     * latest page, sort, type and filters.
     */
    public Map<String, String> getMap() {
        if (map == null) {
            map = new HashMap<>();
        } else {
            map.clear();
        }
        map.put("city", city); //城市的ID
        map.put("page", page + ""); //页数
        map.put("orderby", orderby);  //默认
        map.put("type", type + ""); //手艺人的种类默认 1发型师 2美甲师 3化妆师
        map.put("adept", adept); //默认是0
        map.put("free_time", free_time + "");// 有空时间 码0
        // Tokens are added only while the login flag is set; anonymous requests carry the filters
        // alone.
        if (SharedPreferenceUtils.getBoolean("is_login", false)) {
            map.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
            map.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        }
        return map;
    }

    /**
     * flag decides whether the reply is applied through upDateList; toTop scrolls to the first row
     * after it is applied. Only plain loads (state NONE) hide the list and show the loading view;
     * gestures keep the list visible with their own header or footer animation.
     */
    public void requestNetData(final boolean flag, final boolean toTop) {
        if (mCurrentState == RefreshListView.State.NONE) {
            _Listview.setVisibility(View.INVISIBLE);
            // The loading indicator starts only when the network is reported available.
            if (NetworkUtils.isNetworkAvailable())
                netStatus.loading();
        }
        VolleySingleton.post("https://www.api-server.example/api_v1/Craftsman/lists108", getMap(), new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String result) {
                // upDateList runs while mCurrentState still holds PULL or PUSH, so it knows
                // whether to clear or append; the state is reset only afterwards by finishLoad or
                // stopLoad.
                if (flag) {
                    upDateList(result);
                    if (toTop)
                        mListView.setSelection(0);
                }
                if (mCurrentState == RefreshListView.State.NONE) {
                    netStatus.loadSucess();
                    _Listview.setVisibility(View.VISIBLE);
                }
                if (mCurrentState == RefreshListView.State.PULL) {
                    finishLoad();
                } else if (mCurrentState == RefreshListView.State.PUSH) {
                    stopLoad();
                }
            }
        }, new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String result) {
                // NONE shows the error view, whose retry calls update(). PUSH undoes the page++ of
                // onLoadMore: page 3 failing returns to 2, so the next load-more asks for 3 again.
                // Any other state (a pull) stops the animations and keeps the old rows.
                if (mCurrentState == RefreshListView.State.NONE) {
                    netStatus.loadFail();
                } else if (mCurrentState == RefreshListView.State.PUSH) {
                    page--;
                    mListView.errLoadMore();
                    mCurrentState = RefreshListView.State.NONE;
                } else {
                    stopLoad();
                }
            }
        }, "manList");
    }

    /**
     * Treats the request as a plain load even while a gesture runs: the state becomes NONE, the
     * list animations stop, and the reply clears manBeans and scrolls to the top. page is left as
     * it is; the tab and filter callers set it to 1 first, while the error-view retry reloads the
     * current page.
     */
    public void update() {
        mCurrentState = RefreshListView.State.NONE;
        mListView.immediatelyStop();
        requestNetData(true, true);
    }

    /**
     * 获取从服务器等获取Man的json
     *
     * @param json
     * @return 是否进行请求网络
     */

    public boolean upDateList(String json) {
        //下拉刷新 清空原有的数据
        if (mCurrentState == RefreshListView.State.NONE || mCurrentState == RefreshListView.State.PULL) {
            // NONE and PULL replace the rows and PUSH appends them; clearing in place keeps the
            // list that PersonAdapter reads.
            manBeans.clear(); //清空
        }

        // An empty json skips the rest and returns true, which tells initData to let the network
        // reply fill the list.
        if (!TextUtils.isEmpty(json)) {
            Man manbean = JsonUtils.parseJsonToBean(json, Man.class);
            List<Man.DataBean.ResultBean> lisg = null; //中间变量
            if (manbean.data != null) {
                lisg = manbean.data.result;
                allPage = Tools.toInt(manbean.data.totalPage);
            }
            // Rows are shown when the reply has rows or earlier rows remain, for example a PUSH
            // reply with an empty page; the method then returns false. Otherwise load-more is
            // disabled, the empty view appears, and it returns true.
            if (lisg != null && lisg.size() != 0 || manBeans.size() != 0) {
                mIvNoneData.setVisibility(View.INVISIBLE);
                if (lisg != null) {
                    manBeans.addAll(lisg); //添加集合
                }
                // Load-more is offered only from 3 rows on; with 0 to 2 rows the footer is turned
                // off.
                if (manBeans.size() < 3) {
                    mListView.setPullLoadEnable(false);
                } else {
                    mListView.setPullLoadEnable(true);
                }
                initAdapter();
                return false;
            } else {
                //暂无数据
                mListView.setPullLoadEnable(false);
                mIvNoneData.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }

    public void initAdapter() {
        // The first call creates and attaches the adapter; later calls only notify it, which keeps
        // the list's scroll position.
        if (manBeans != null) {
            //第一页的时候创建适配器
            if (mPersonAdapter == null) {
                mPersonAdapter = new PersonAdapter();
                mListView.setAdapter(mPersonAdapter);
            } else {
                //创建了适配器
                mPersonAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setOnClick() {
        // All seven tab layouts route to onClick, which dispatches on the view id.
        mLLPerson1.setOnClickListener(this);
        mLLPerson2.setOnClickListener(this);
        mLLPerson3.setOnClickListener(this);

        mLLSub1.setOnClickListener(this);
        mLLSub2.setOnClickListener(this);
        mLLSub3.setOnClickListener(this);
        mLLSub4.setOnClickListener(this);
    }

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

        netStatus = (NetworkStatus) view.findViewById(R.id.network_status);
        // The retry button of the error view reloads through update(), with the current filters
        // and page.
        netStatus.setRefreshListener(new NetworkStatus.RefreshListener() {
            @Override
            public void againRefresh() {
                update();
            }
        });


        RefreshAndTopListView refreshtopView = (RefreshAndTopListView) view.findViewById(R.id.lv_man);
        // The refreshable list comes from the wrapping RefreshAndTopListView, and the pull and
        // load-more gestures are wired on it.
        mListView = refreshtopView.getListView();
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(new RefreshListView.IXListViewListener() {
            @Override
            public void onRefresh() { //下拉刷新
                // A pull starts only from NONE, resets page to 1 and replaces the list; a pull
                // during another load is simply stopped.
                if (mCurrentState == RefreshListView.State.NONE) {
                    mCurrentState = RefreshListView.State.PULL;
                    page = 1;
                    requestNetData(true, false);
                } else {
                    mListView.stopRefresh();
                }
            }

            @Override
            public void onLoadMore() { //上拉加载
                if (mCurrentState == RefreshListView.State.NONE) {
                    // Without network the footer shows its error at once and the state stays NONE,
                    // so no page is consumed.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        mListView.errLoadMore();
                        return;
                    }
                    // Loads the next page while page < allPage. Page 2 of 3 moves to 3 and posts;
                    // at page 3 of 3, or with no rows, the footer shows the end instead.
                    if (manBeans.size() > 0 && page < allPage) {
                        mCurrentState = RefreshListView.State.PUSH;
                        page++;
                        requestNetData(true, false);
                    } else {
                        //总页数是少于或者等于当前页数, 就不刷新了
                        mListView.stopLoadMoreAtEnd();
                    }
                }
            }
        });
        ((HomeDetailsActivity) getActivity()).setOnUpdatelistener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_person_1: //发型师
                // Each tab acts only when the type really changes. init greys everything, and
                // initParams then resets the filters and turns the default sort label black again,
                // so init must come first. type is set before update() because getMap reads it.
                if (type != 1) {
                    init();
                    initParams();
                    mTVPerson1.setTextColor(Color.BLACK);
                    mIVLine1.setVisibility(View.VISIBLE);
                    type = 1;
                    update();
                }
                break;

            case R.id.ll_person_2: //化妆师
                if (type != 3) {
                    init();
                    initParams();
                    mTVPerson2.setTextColor(Color.BLACK);
                    mIVLine2.setVisibility(View.VISIBLE);
                    type = 3;
                    update();
                }
                break;

            case R.id.ll_person_3: //美甲师
                if (type != 2) {
                    init();
                    initParams();
                    mTVPerson3.setTextColor(Color.BLACK);
                    mIVLine3.setVisibility(View.VISIBLE);
                    type = 2;
                    update();
                }
                break;

            case R.id.ll_sub_1: //默认
                // Sort taps reload only when the sort changes; each resets to page 1 and only
                // swaps the colours of the two sort labels.
                if (!TextUtils.equals(orderby, "default")) {
                    mTVSub1.setTextColor(Color.BLACK);
                    mTVSub2.setTextColor(Color.GRAY);
                    page = 1;
                    orderby = "default";
                    update();
                }
                break;

            case R.id.ll_sub_2: // 评价
                if (!TextUtils.equals(orderby, "praise")) {
                    mTVSub2.setTextColor(Color.BLACK);
                    mTVSub1.setTextColor(Color.GRAY);
                    orderby = "praise";
                    page = 1;
                    update();
                }
                break;

            case R.id.ll_sub_3: //时间 显示PopupWindow
                // Both popup tabs go through showPopupWindow, which picks the popup by the id
                // passed here.
                showPopupWindow(v, R.id.ll_sub_3);
                break;

            case R.id.ll_sub_4: //擅长的 显示PopupWindow
                showPopupWindow(v, R.id.ll_sub_4);
                break;
        }
    }

    /**
     * goodAtList becomes null so the next specialty popup fetches the list for the new type;
     * selectPosition, adept and free_time return to their no-filter values, and the time label
     * gets its default text back.
     */
    private void initParams() {
        page = 1;
        orderby = "default";
        adept = "0";
        selectPosition = -1;
        goodAtList = null;
        free_time = 0;
        mTVSub3.setText("空闲时间");
        mTVSub1.setTextColor(Color.BLACK);
    }

    private void initSub() {
        // Puts both popup arrows in the unpressed state and greys all four filter labels.
        mIVArrowSub3.setImageResource(R.drawable.common_arrows2_unpress);
        mIVArrowSub4.setImageResource(R.drawable.common_arrows2_unpress);
        mTVSub1.setTextColor(Color.GRAY);
        mTVSub2.setTextColor(Color.GRAY);
        mTVSub3.setTextColor(Color.GRAY);
        mTVSub4.setTextColor(Color.GRAY);
    }

    private void init() {
        // Greys all three type tabs and hides their underlines before the caller highlights one,
        // and clears both filter-chosen flags used by the arrow icons.
        mTVPerson1.setTextColor(Color.GRAY);
        mTVPerson2.setTextColor(Color.GRAY);
        mTVPerson3.setTextColor(Color.GRAY);
        mIVLine1.setVisibility(View.INVISIBLE);
        mIVLine2.setVisibility(View.INVISIBLE);
        mIVLine3.setVisibility(View.INVISIBLE);

        initSub();

        hasChoiceGoodAt = false;
        hasChoiceTime = false;
    }


    /**
     * 预约的点击事件
     *
     * @param position
     */
    private void appoint(final Man.DataBean.ResultBean position) {

        // Posts the craftsman id with the stored location; on success the raw reply is handed to
        // ManAppointActivity, together with ot_id from the current type.
        if (manBeans != null) {
            Map<String, String> map = new HashMap<>();
            map.put("c_id", position.c_id);
            map.put("lng", SharedPreferenceUtils.getString("locaton_lng", "")); //定位信息
            map.put("lat", SharedPreferenceUtils.getString("locaton_lat", ""));
            VolleySingleton.post("http://www.api-server.example/api_v1/Bespeak/craftsman", map, new VolleySingleton.CallBack() {
                @Override
                public void runOnUiThread(String json) {
                    Intent intent = new Intent(context, ManAppointActivity.class);
                    intent.putExtra("json", json);
                    intent.putExtra("ot_id", type + "");
                    startActivity(intent);
                }
            }, new VolleySingleton.CallBack() {
                @Override
                public void runOnUiThread(String json) {

                }
            }, "manapponint");
        }


    }


    /**
     * Rows come straight from manBeans. Rows with type "3" are banner images, and all others are
     * craftsman cards with booking and collect buttons.
     */
    class PersonAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return manBeans.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final Man.DataBean.ResultBean bean = manBeans.get(position);
            // Banner rows inflate a new view on each bind and tag it "3" under the item_man key,
            // so a recycled banner is never taken for a card holder.
            if (TextUtils.equals(bean.type, "3")) {
                // 是活动的图片
                convertView = View.inflate(getActivity(), R.layout.item_activity_pic, null);
                convertView.setTag(R.layout.item_man, "3");
                ImageView ivActivity = (ImageView) convertView.findViewById(R.id.iv_activity_pic);
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(ivActivity,
                        0, 0);
                // The image is requested 694 units wide, scaled by the screen width rate, with
                // height 0.
                VolleySingleton.getVolleySingleton(context).getImageLoader()
                        .get(bean.image, listener, (int) (DimensUtils.getWidthRate() * 694.0), 0);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the banner's page in H5Activity with url, title and id; the share
                        // bean is added in a Bundle only when present.
                        Intent intent = new Intent(getActivity(), H5Activity.class);
                        intent.putExtra("URL", bean.url);
                        intent.putExtra("TITLE", bean.title);
                        intent.putExtra("ID", bean.id);
                        if (bean.share != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("bean_share", bean.share);
                            intent.putExtra("share", bundle);
                        }
                        getActivity().startActivity(intent);
                    }
                });
            } else {
                final ViewHolder holder;
                // A recycled view is reused only if tagged "1". A null or banner convertView gets
                // a freshly inflated card, whose holder and "1" tag are stored for later reuse.
                if (convertView != null && TextUtils.equals(String.valueOf(convertView.getTag(R.layout.item_man)), "1")) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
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
                    convertView.setTag(holder);
                    convertView.setTag(R.layout.item_man, "1");
                }
                // Listeners are set again on every bind, so each click uses the current row's
                // data.
                convertView.setOnClickListener(new View.OnClickListener() { //进行跳转
                    @Override
                    public void onClick(View v) {
                        // The click is ignored when Tools.notClick() is true or there is no
                        // network; the detail screen is started for result with request code 100.
                        if (Tools.notClick() || !NetworkUtils.isNetworkAvailable())
                            return;
                        //进行跳转
                        Intent intent = new Intent(getActivity(), ManDetailActivity.class);
                        intent.putExtra(C_ID, manBeans.get(position).c_id);
                        intent.putExtra("ot_id", type + ""); //传递ot_id
                        startActivityForResult(intent, 100);

                    }
                });

                PhotoUtils.scaleView(holder.rl_content);

                String level = bean.level;
                ImageLevel.setImageLevel(holder.iv_level, level);
                // A praise value of "0" hides the count view; any other value is shown as text.
                if (TextUtils.equals("0", bean.praise)) {
                    holder.tv_man_come.setVisibility(View.INVISIBLE);
                } else {
                    holder.tv_man_come.setVisibility(View.VISIBLE);
                    holder.tv_man_come.setText(bean.praise);
                }

                // good "1" makes the booking button start appoint; any other value shows good_info
                // in a toast instead.
                if (TextUtils.equals("1", bean.good)) {
                    holder.iv_yuyue.setImageResource(R.drawable.common_list_appoiintment); //预约成功
                    holder.iv_yuyue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Tools.notClick() || !NetworkUtils.isNetworkAvailable())
                                return;
                            appoint(bean);
                        }
                    });
                } else {
                    holder.iv_yuyue.setImageResource(R.drawable.project_list_appoiintment_fail); //预约不成功
                    holder.iv_yuyue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Tools.notClick())
                                return;
                            MToast.show(bean.good_info);
                        }
                    });
                }

                //加载图片
                Glide.with(getActivity()).load(bean.photo)
                        .crossFade(0).error(R.drawable.jiaohu_failedtiload).into(holder.iv_man_photo);
                holder.tv_name.setText(bean.name);
                holder.tv_real_name.setText(bean.nickname);
                holder.tv_tonsure_price.setText(bean.tonsure_price);

                //收藏
                int isColloction = Tools.toInt(bean.is_collection);
                // The icon goes by parity, so is_collection "0" shows collect1 and "1" shows
                // collect2; the reply handler below writes only these two values.
                if (isColloction % 2 == 0) {
                    holder.ivCollection.setImageResource(R.drawable.studio_list_collect1);
                } else {
                    holder.ivCollection.setImageResource(R.drawable.studio_list_collect2);
                }

                holder.ivCollection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Tools.notClick())
                            return;
                        // Users who are not logged in are sent to LoginActivity with request code
                        // 2000 instead of collecting.
                        if (!SharedPreferenceUtils.getBoolean("is_login", false)) {
                            Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
                            startActivityForResult(intentLogin, 2000);
                        } else {
                            // Kept in its own variable because the reply handler declares a local
                            // also named bean, which shadows the row's bean.
                            final Man.DataBean.ResultBean manBean = bean;
                            String oauth_token = SharedPreferenceUtils.getString("oauth_token", "");
                            String oauth_token_secret = SharedPreferenceUtils.getString("oauth_token_secret", "");
                            // A GET with the craftsman id, object type 3 and both tokens in the
                            // query string; the server reply tells whether the item is now
                            // collected.
                            String url = "https://www.api-server.example/api_v1/Public/collect?obj_id=" + bean.c_id + "&type=3"
                                    + "&oauth_token=" + oauth_token + "&oauth_token_secret=" + oauth_token_secret;
                            VolleySingleton.requestGet(url, new VolleySingleton.CallBack() {
                                @Override
                                public void runOnUiThread(String json) {
                                    if (!TextUtils.isEmpty(json)) {
                                        ProjectCollectionBean bean = JsonUtils.parseJsonToBean(json, ProjectCollectionBean.class);
                                        if (bean != null && bean.data != null) {
                                            //更新状态
                                            int code = bean.data.collection_id;
                                            // collection_id 0 means the item was removed, and any
                                            // other value means it was added; the bean is updated
                                            // in place and notifyDataSetChanged redraws the icon.
                                            if (code == 0) {// 取消收藏
                                                manBean.is_collection = "0";
                                                MToast.show("取消收藏");
                                            } else {// 收藏成功
                                                manBean.is_collection = "1";
                                                MToast.show("收藏成功");
                                            }
                                            notifyDataSetChanged();
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Holds the card views found once at inflate time, so rebinding a recycled card skips
     * findViewById.
     */
    static class ViewHolder {
        ImageView iv_man_photo, iv_level,
                iv_yuyue, ivCollection;
        TextView tv_name, tv_real_name, tv_msg, tv_tonsure_price, tv_man_come, tv_nickname;
        RelativeLayout rl_content;
    }

    @Override
    public void onDetailUpdate(int[] position) {

    }

    @Override
    public void onChange(String s, String s1) {
        // 该方法没有用到
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showTimePopuWindow(final View v) {
        View view = View.inflate(getActivity(), R.layout.popuwindow_freetime, null);

        final CheckedTextView ctv_today = (CheckedTextView) view.findViewById(R.id.tv_freetime_today);
        final CheckedTextView ctv_tomoday = (CheckedTextView) view.findViewById(R.id.tv_freetime_tomo);
        final CheckedTextView ctv_totomoday = (CheckedTextView) view.findViewById(R.id.tv_freetime_totomo);

        // A fresh popup view is inflated on each show, and the option matching free_time is
        // checked; with 0 none is.
        if (free_time == 1) {
            ctv_today.setChecked(true);
            ctv_tomoday.setChecked(false);
            ctv_totomoday.setChecked(false);
        } else if (free_time == 2) {
            ctv_today.setChecked(false);
            ctv_tomoday.setChecked(true);
            ctv_totomoday.setChecked(false);
        } else if (free_time == 3) {
            ctv_today.setChecked(false);
            ctv_tomoday.setChecked(false);
            ctv_totomoday.setChecked(true);
        }

        // 显示好
        popupWindow = MPopupWindow.getInstance(view, DimensUtils.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.x28) * 2, ViewGroup.LayoutParams.WRAP_CONTENT, getActivity());
        // The popup spans the screen width minus an x28 margin on each side and sits x28 from the
        // left, just below v. For a 1080 px screen and an x28 of 28 px, that gives width 1024 at x
        // 28, with y equal to the top of v plus its height.
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // The pressed arrow variant reflects whether a time filter is active, and the dismiss
        // listener below switches back to the matching unpressed one.
        mIVArrowSub3.setImageResource(hasChoiceTime ? R.drawable.common_arrows1_press : R.drawable.common_arrows2_press);  //更新箭头
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, getResources().getDimensionPixelSize(R.dimen.x28), (location[1] + v.getHeight()));
        ctv_today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                // Tapping the option that is already chosen clears the filter back to 0 and the
                // default label; any other tap selects it. Either way the popup closes and page 1
                // reloads.
                if (free_time == 1) { //点击的是同一个
                    hasChoiceTime = false;
                    free_time = 0;
                    mTVSub3.setTextColor(Color.GRAY);
                    mTVSub3.setText("空闲时间");
                    ctv_today.setChecked(false);
                } else {
                    hasChoiceTime = true;
                    free_time = 1;
                    ctv_today.setChecked(true);
                    mTVSub3.setText("今天有空");
                    mTVSub3.setTextColor(Color.BLACK);
                }

                popupWindow.dismiss();
                update();
            }
        });

        ctv_tomoday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                if (free_time == 2) { //点击的是同一个
                    hasChoiceTime = false;
                    free_time = 0;
                    mTVSub3.setTextColor(Color.GRAY);
                    mTVSub3.setText("空闲时间");
                    ctv_tomoday.setChecked(false);
                } else {
                    hasChoiceTime = true;
                    free_time = 2;
                    ctv_tomoday.setChecked(true);
                    mTVSub3.setText("明天有空");
                    mTVSub3.setTextColor(Color.BLACK);
                }

                popupWindow.dismiss();
                update();
            }
        });

        ctv_totomoday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                if (free_time == 3) { //点击的是同一个
                    hasChoiceTime = false;
                    free_time = 0;
                    mTVSub3.setTextColor(Color.GRAY);
                    mTVSub3.setText("空闲时间");
                    ctv_totomoday.setChecked(false);
                } else {
                    hasChoiceTime = true;
                    free_time = 3;
                    ctv_totomoday.setChecked(true);
                    mTVSub3.setText("后天有空");
                    mTVSub3.setTextColor(Color.BLACK);
                }

                popupWindow.dismiss();
                update();
            }
        });

        //设置Popupwindow的关闭事件
        popupWindow.setMDismissListener(new MPopupWindow.MDismissListener() {
            @Override
            public void onMDismissListener() {
                // Runs on any dismissal, including after a choice, so the arrow always ends
                // unpressed with the current filter state.
                mIVArrowSub3.setImageResource(hasChoiceTime ? R.drawable.common_arrows1_unpress : R.drawable.common_arrows2_unpress);
            }
        });
    }

    private void showPopupWindow(final View v, final int Rid) {
        // Rid picks the popup; ids other than the two filter tabs show nothing.
        if (R.id.ll_sub_3 == Rid) {
            showTimePopuWindow(v);
        } else if (R.id.ll_sub_4 == Rid) {
            showGoodAtPopupwindows(v);
        }
    }

    private void showGoodAtPopupwindows(final View v) {
        // The specialty list is fetched once per type and kept in goodAtList until initParams
        // clears it on a tab switch.
        if (goodAtList == null) {
            String url = "http://www.api-server.example/api_v1/Index/adept?type=" + type; //手艺人的种类默认 1发型师 2美甲师 3化妆师
            VolleySingleton.requestGet(url, new VolleySingleton.CallBack() {
                @Override
                public void runOnUiThread(String json) {
                    Adept adeptBean = JsonUtils.parseJsonToBean(json, Adept.class);
                    // Only status "1" with data opens the popup; other replies log their msg and
                    // show nothing.
                    if (TextUtils.equals(adeptBean.status, "1")) {
                        if (adeptBean.data != null) {
                            goodAtList = adeptBean.data;
                            showGoodAtPopup(v);
                        }
                    } else {
                        LogUtils.e("ProjectRightFragment ", "adept : " + adeptBean.msg);
                    }
                }
            });
        } else {
            showGoodAtPopup(v);
        }
    }

    private void showGoodAtPopup(final View v) {
        // Uses the same width and placement as the time popup, with a grid of specialties driven
        // by GoodAtAdapter.
        View goodAtView = View.inflate(getActivity(), R.layout.popuwindow_man_adept_select, null);
        GridView gridView = (GridView) goodAtView.findViewById(R.id.gridview_man_adept);
        gridView.setAdapter(new GoodAtAdapter());

        // 显示好
        popupWindow = MPopupWindow.getInstance(goodAtView, DimensUtils.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.x28) * 2, ViewGroup.LayoutParams.WRAP_CONTENT, getActivity());
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, getResources().getDimensionPixelSize(R.dimen.x28), (location[1] + v.getHeight()));
        // The arrow variant shows whether a specialty is chosen, and the dismiss listener restores
        // the unpressed form.
        mIVArrowSub4.setImageResource(hasChoiceGoodAt ? R.drawable.common_arrows1_press : R.drawable.common_arrows2_press);  //更新箭头
        popupWindow.setMDismissListener(new MPopupWindow.MDismissListener() {
            @Override
            public void onMDismissListener() {
                mIVArrowSub4.setImageResource(hasChoiceGoodAt ? R.drawable.common_arrows1_unpress : R.drawable.common_arrows2_unpress);
            }
        });
    }

    /**
     * One checkable cell per entry of goodAtList; the cell at selectPosition is checked, and a tap
     * changes the adept filter and reloads.
     */
    public class GoodAtAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
            CheckedTextView ctv;
            // New cells are built in code, with text size 28 and minimum height 66 scaled by the
            // app's font and height ratios; recycled cells only rebind.
            if (convertView == null) {
                ctv = new MCheckedTextView(getActivity());
                ctv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28.0F * UnicornApplication.FONT_SIZE_RATE);
                ctv.setMinimumHeight((int) (66.0 * UnicornApplication.HEIGHT_RATE));
            } else {
                ctv = (CheckedTextView) convertView;
            }

            if (selectPosition == position) {
                ctv.setChecked(true);
            } else {
                ctv.setChecked(false);
            }

            ctv.setText(goodAtList.get(position).name.trim());
            ctv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    page = 1;
                    // Tapping the checked cell clears the choice: for example, position 2 tapped
                    // while selectPosition is 2 sets it to -1, so adept becomes "0".
                    if (selectPosition == position) {
                        hasChoiceGoodAt = false;
                        selectPosition = -1;
                        mTVSub4.setTextColor(Color.GRAY);
                    } else {
                        hasChoiceGoodAt = true;
                        selectPosition = position;
                        mTVSub4.setTextColor(Color.BLACK);
                    }
                    // adept is derived from selectPosition after the toggle, so getMap in update()
                    // sends the new filter.
                    adept = selectPosition == -1 ? "0" : goodAtList.get(selectPosition).adept_id; // 记录选中的adeptid
                    update();

                    // Closes through the shared popupWindow field, which holds this popup while
                    // the grid is showing.
                    if (popupWindow != null)
                        popupWindow.dismiss();
                }
            });
            return ctv;
        }
    }


    @Override
    public boolean interceptEvent() {
        // Returns true only while the status view reports state 1.
        return netStatus.getState() == 1;
    }
}
