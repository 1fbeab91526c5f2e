/*
 * Shows a paged product list split into three category tabs (ot_id 1, 2 and 3). Each tab keeps its
 * own ProjectUrl of query filters in urls at index ot_id - 1. Tab clicks, the sort popup, the
 * price toggle and the host activity's drawer all edit the current tab's ProjectUrl and then call
 * update() or requestNetData(), which posts getMap() and passes the reply to upDateList() and
 * ProductAdapter. mCurrentState is shared by the pull-to-refresh, load-more and request callbacks;
 * it decides whether a reply replaces or extends projectBeans and how the list's loading UI is
 * closed. initView() must run before initData(), because findView() reads the inflated view.
 */
package com.fenronix.unicorn.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.activity.HomeDetailsActivity;
import com.fenronix.unicorn.activity.LoginActivity;
import com.fenronix.unicorn.activity.ProductAppointActivity;
import com.fenronix.unicorn.activity.ProjectDetailActivity;
import com.fenronix.unicorn.bean.Project;
import com.fenronix.unicorn.bean.ProjectCollectionBean;
import com.fenronix.unicorn.bean.ProjectUrl;
import com.fenronix.unicorn.interf.OnChangeListener;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.NetworkUtils;
import com.fenronix.unicorn.utils.PhotoUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.MPopupWindow;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.NetworkStatus;
import com.fenronix.unicorn.view.RefreshAndTopListView;
import com.fenronix.unicorn.view.RefreshListView;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;
import com.fenronix.unicorn.volley.VolleySingleton;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 这是一个主界面Activity中首页中左边fragment
 * 没有头文件
 */

public class HomeLeftFragment extends BaseFragment implements View.OnClickListener, HomeDetailsActivity.OnUpdatelistener, AdapterView.OnItemClickListener, OnChangeListener, HomeDetailsActivity.OnBackListener {

    private RelativeLayout rlProject1, rlProject2, rlProject3;
    private RelativeLayout mRL_sub1, mRL_sub2, mRL_sub3;
    private ImageView mIV_Sub1, mIV_Sub2;
    private TextView mTV_Sub1, mTV_Sub2, mTV_Sub3;
    private ImageView downLine1, downLine2, downLine3;
    private View mIvNoneData;
    private TextView mTV1, mTV2, mTV3;
    /**
     * Rows rendered by ProductAdapter. A fresh load or a pull-to-refresh clears this list before
     * filling it, and load-more appends to it.
     */
    protected List<Project.DataBean.ResultBean> projectBeans;
    private ProductAdapter productAdapter;
    private RefreshListView mListView;
    /**
     * NONE means idle, PULL means a pull-to-refresh request is in flight, and PUSH means a
     * load-more request is in flight. The list listeners start a request only from NONE, and the
     * request callbacks return it to NONE.
     */
    private RefreshListView.State mCurrentState = RefreshListView.State.NONE;
    /**
     * Holds three ProjectUrl entries added in the order ot_id 1, 2, 3, so urls.get(ot_id - 1) is
     * always the active tab's filter set.
     */
    private List<ProjectUrl> urls;
    private ProjectUrl mNailUrl;
    private ProjectUrl mHairUrl;
    public static String GOODS_ID = "goods_id";
    private ProjectUrl mDisguiseUrl;
    /**
     * One map is reused and cleared by every getMap() call, so a caller must not keep it across
     * calls.
     */
    private Map<String, String> map;
    /**
     * Total page count from the last parsed reply. onLoadMore compares it with the current page.
     */
    private int allPage;
    private NetworkStatus netStatus;
    private String cityid = "110100";
    /**
     * Currently selected tab. It is -1 until the first setTab() call, which is why the first call
     * always passes the ot_id != i check.
     */
    private int ot_id = -1;
    private State_Price currentState=State_Price.NONE;
    private MPopupWindow popupWindow;//排序的popuwindow
    private boolean hasChoiceOrderby=true;//true 使用弹窗中的排序方式,false 使用价格排序
    private HomeDetailsActivity mHomeActivity;
    private View _Listview;

    /**
     * 价格排序的3种状态
     */
    enum State_Price {
        UP, DOWN, NONE
    }
    /**
     * Default instance starts on tab 1 with no preset sub-item filter (oi_id -1).
     */
    public HomeLeftFragment() {
        this.ot_id_ = 1;
        this.oi_id = -1;
    }

    /**
     * ot_id_ picks the starting tab and oi_id presets that tab's filter; -1 for oi_id means no
     * preset.
     */
    public HomeLeftFragment(int ot_id_,int oi_id) {
        this.ot_id_=ot_id_;
        this.oi_id=oi_id;
    }

    /**
     * ot_id_ is set to -1 after the first setTab(). From then on, every tab change resets that
     * tab's filters instead of keeping the preset.
     */
    private int ot_id_;
    private int oi_id;

    @Override
    public View initView() {
        // The inflated view is stored in the base class field that findView() later searches.
        view = View.inflate(context, R.layout.fragment_project_product, null);
        _Listview = view.findViewById(R.id.ll_listview);
        mIvNoneData = view.findViewById(R.id.iv_none_data);
        return view;
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart(getClass().getSimpleName()); // 统计页面
        MobclickAgent.onResume(getActivity());          // 统计时长
        super.onResume();
    }

    @Override
    public void onPause() {
        // The page-end and pause calls pair with onPageStart/onResume above and use the same
        // class-name key.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(getActivity());
        super.onPause();
    }

    @Override
    public void initData() {
        // The city is read before initUrl(), so new ProjectUrl objects carry the chosen city.
        // Afterwards a city change reaches a tab only through the reset in setTab().
        cityid = SharedPreferenceUtils.getString("user_chioce_city_id", "110010");
        // The URLs are built only once, so if initData() runs again, each tab keeps its existing
        // filters and page.
        if(urls==null){
        urls = new ArrayList<>();
            initUrl();
         }
        findView();
        setOnClick();
        // The list is likewise created once; the adapter reads this same instance.
        if (projectBeans == null) {
            projectBeans = new ArrayList<>();
        }
        // Because ot_id starts at -1, this first call always selects the tab, sends the preset
        // oi_id to the drawer, and makes the first request.
        setTab(ot_id_);

    }

    private void initUrl() {
        // The preset oi_id is given only to the tab that matches ot_id_; the other tabs get 0. For
        // example, ot_id_ 2 with oi_id 5 gives mNailUrl 5 and the other two 0, and oi_id -1 gives
        // 0 everywhere.
        mHairUrl = new ProjectUrl(cityid, ot_id_==1?(oi_id==-1)?0:oi_id:0, 1, "default", 0, 0, 1,0,0, 0);
        mNailUrl = new ProjectUrl(cityid, ot_id_==2?(oi_id==-1)?0:oi_id:0, 1, "default", 0, 0, 2,0,0, 0);
        mDisguiseUrl = new ProjectUrl(cityid, ot_id_==3?(oi_id==-1)?0:oi_id:0, 1, "default", 0, 0, 3,0,0, 0);
        urls.add(mHairUrl);
        urls.add(mNailUrl);
        urls.add(mDisguiseUrl);
    }


    private void setOnClick() {
        rlProject1.setOnClickListener(this);
        rlProject2.setOnClickListener(this);
        rlProject3.setOnClickListener(this);
    }

    private void findView() {
        // Both tab bars and the sub bar are looked up here. Note that layout slot 2 (mTV2,
        // downLine2) belongs to ot_id 3 and slot 3 belongs to ot_id 2.
        rlProject1 = (RelativeLayout) view.findViewById(R.id.rl_project_project_1);
        rlProject2 = (RelativeLayout) view.findViewById(R.id.rl_project_project_2);
        rlProject3 = (RelativeLayout) view.findViewById(R.id.rl_project_project_3);
        downLine1 = (ImageView) view.findViewById(R.id.rl_project_project_1_line);
        downLine2 = (ImageView) view.findViewById(R.id.rl_project_project_2_line);
        downLine3 = (ImageView) view.findViewById(R.id.rl_project_project_3_line);

        mTV1 = (TextView) view.findViewById(R.id.tv__project_project_1);
        mTV2 = (TextView) view.findViewById(R.id.tv__project_project_2);
        mTV3 = (TextView) view.findViewById(R.id.tv__project_project_3);
        mRL_sub1 = (RelativeLayout) view.findViewById(R.id.rl_sub_1);
        mRL_sub2 = (RelativeLayout) view.findViewById(R.id.rl_sub_2);
        mRL_sub3 = (RelativeLayout) view.findViewById(R.id.rl_sub_3);
        mIV_Sub2 = (ImageView) view.findViewById(R.id.iv_sub_2);
        mIV_Sub1 = (ImageView) view.findViewById(R.id.iv_sub_1);
        mTV_Sub1 = (TextView) view.findViewById(R.id.tv_sub_1);
        mTV_Sub2 = (TextView) view.findViewById(R.id.tv_sub_2);
        mTV_Sub3 = (TextView) view.findViewById(R.id.tv_sub_3);

        mRL_sub1.setOnClickListener(this);
        mRL_sub2.setOnClickListener(this);
        mRL_sub3.setOnClickListener(this);

        netStatus = (NetworkStatus) view.findViewById(R.id.network_status);
        netStatus.setRefreshListener(new NetworkStatus.RefreshListener() {
            @Override
            public void againRefresh() {
                // The retry button on the error view goes through update(), so it restarts from
                // page 1 in the NONE state.
                update();
            }
        });
        RefreshAndTopListView refreshtopView = (RefreshAndTopListView) view.findViewById(R.id.lv_product);
        mListView = refreshtopView.getListView();
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(new RefreshListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A new pull is accepted only when no request is in flight. Otherwise the refresh
                // header is closed at once so it does not spin without a request.
                if (mCurrentState == RefreshListView.State.NONE) {
                    mCurrentState=RefreshListView.State.PULL;
                    urls.get(ot_id - 1).page=1;
                    requestNetData(true,false);
                } else {
                    mListView.stopRefresh();
                }
            }
            @Override
            public void onLoadMore() {
                if (mCurrentState == RefreshListView.State.NONE) {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        mListView.errLoadMore();
                    } else {
                        // More pages are requested only while the list has rows and pages remain.
                        // For example, with allPage 3 and page 2, page becomes 3 and is fetched;
                        // at page 3 the check 3 > 3 fails and the footer shows the end.
                        if (projectBeans.size() > 0 && allPage > urls.get(ot_id - 1).page) {
                            mCurrentState = RefreshListView.State.PUSH;
                            urls.get(ot_id - 1).page++;
                            requestNetData(true,false);
                        } else {
                            mListView.stopLoadMoreAtEnd();
                        }
                    }
                }
            }
        });
        setHost();
    }

    /**
     * 宿主Activity的监听 (ProjectLeftFragment 的宿主是 HomeActivity)
     */
    protected void setHost() {
        // The cast requires the host to be HomeDetailsActivity. The fragment registers itself so
        // that the host's drawer filter updates and back events come back here.
        mHomeActivity = (HomeDetailsActivity) getActivity();
        mHomeActivity.setOnBackListener(this);
        mHomeActivity.setOnUpdatelistener(this);
    }

    /**
     * Closes both the refresh header and the load-more footer and returns to idle. It is used
     * after a load-more succeeds and after a pull fails.
     */
    private void stopLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
        mCurrentState = RefreshListView.State.NONE;
    }

    /**
     * Used only after a successful pull-to-refresh. Like stopLoad(), it resets mCurrentState to
     * NONE.
     */
    private void finishLoad() {
        mListView.finishRefresh();
        mListView.setRefreshTime("刚刚");
        mCurrentState = RefreshListView.State.NONE;
    }


    @Override
    public void onClick(View v) {
        // Slot 2 maps to ot_id 3 and slot 3 maps to ot_id 2, matching the view pairing in
        // setTab().
        switch (v.getId()) {
            case R.id.rl_project_project_1:
                setTab(1);//1 是头发
                break;
            case R.id.rl_project_project_2:
                setTab(3);//造型Disguise
                break;
            case R.id.rl_project_project_3:
                setTab(2);//美甲Nail
                break;
            case R.id.rl_sub_1:
                showPopupWindow(v, R.id.rl_sub_1);
                break;
            case R.id.rl_sub_2:
                orderbyprice();
                break;
            case R.id.rl_sub_3:
                /**
                 * 右边的抽屉打开
                 */
                mHomeActivity.mDrawerLayout.openDrawer(Gravity.RIGHT);
                break;
        }
    }



    /**
     * 获取这个项目当前的项目的筛选条件,例如头发
     *
     * @return
     */
    public Map<String, String> getMap() {
        // Builds the request parameters from the active tab's ProjectUrl, so ot_id must already be
        // 1, 2 or 3 or the get() throws.
        ProjectUrl projectUrl = urls.get(ot_id - 1);
        if (map == null) {
            map = new HashMap<>();
        } else {
            map.clear();
        }
        map.put("city", projectUrl.cityid);
        map.put("page", projectUrl.page + "");
        map.put("orderby", projectUrl.orderby);
        map.put("hair", projectUrl.hair + "");
        map.put("sex", projectUrl.sex + "");
        map.put("ot_id", projectUrl.ot_id + "");
        map.put("oi_id", projectUrl.oi_id + "");
        map.put("style", projectUrl.style + "");
        map.put("price", projectUrl.price + "");
        // The OAuth pair is added only for a logged-in user; anonymous requests omit both keys.
        boolean isLogin = SharedPreferenceUtils.getBoolean("is_login", false);
        if (isLogin) {
            String oauth_token = SharedPreferenceUtils.getString("oauth_token", "");
            String oauth_token_secret = SharedPreferenceUtils.getString("oauth_token_secret", "");
            map.put("oauth_token", oauth_token);
            map.put("oauth_token_secret", oauth_token_secret);
        }
        return map;
    }

    /**
     * @param flag 是否需要刷新数据列表
     * @param toTop 是否返回顶部
     */
    public void requestNetData(final boolean flag, final boolean toTop) {
        // Only a fresh load (NONE) hides the list and shows the loading view. Pull and load-more
        // keep the rows visible and rely on the list's own header or footer.
        if (mCurrentState == RefreshListView.State.NONE) {
            _Listview.setVisibility(View.INVISIBLE);
            if (NetworkUtils.isNetworkAvailable()) {
                netStatus.loading();
            }
        }
        VolleySingleton.post("https://www.shop.example/api_v1/Goods/lists",
                getMap(),
                new VolleySingleton.CallBack() {
                    @Override
                    public void runOnUiThread(String result) {
                        // upDateList() runs before the state is reset because it reads
                        // mCurrentState to choose between replacing and appending rows.
                        if (flag) {
                            upDateList(result);
                            if (toTop) {
                                mListView.setSelection(0);
                            }
                        }
                        // On a fresh load the loading view is cleared and the list shown again.
                        // PULL and PUSH then close their own indicators below.
                        if(mCurrentState== RefreshListView.State.NONE){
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
                         // On failure, a fresh load shows the error view. A failed load-more rolls
                         // page back, so the next attempt asks for the same page again. A failed
                         // pull just closes the header.
                         if(mCurrentState== RefreshListView.State.NONE){
                            netStatus.loadFail();
                         }else if (mCurrentState== RefreshListView.State.PUSH){
                             mListView.errLoadMore();
                             urls.get(ot_id - 1).page--;
                             mCurrentState= RefreshListView.State.NONE;
                         }else {
                             stopLoad();
                         }
                    }
                }, "projectlist");
    }


    /**
     * Selecting the already-active tab does nothing. init() first greys every tab and resets the
     * sort bar, then the chosen tab is highlighted.
     */
    protected void setTab(int i) {
        if (ot_id != i) {
            switch (i) {
                case 1://头发
                    init();
                    mTV1.setTextColor(Color.BLACK);
                    downLine1.setVisibility(View.VISIBLE);
                    ot_id = 1;
                    break;
                case 2://美甲
                    init();
                    mTV3.setTextColor(Color.BLACK);
                    downLine3.setVisibility(View.VISIBLE);
                    ot_id = 2;
                    break;
                case 3://造型
                    init();
                    mTV2.setTextColor(Color.BLACK);
                    downLine2.setVisibility(View.VISIBLE);
                    ot_id = 3;
            }
            // After the first selection, switching tabs resets that tab's ProjectUrl to defaults
            // (page 1, "default" order, no filters), resets the drawer, and reloads scrolled to
            // the top.
            if (ot_id_ == -1) {
                ProjectUrl url = urls.get(ot_id - 1);
                url.reset(cityid, 0, 1, "default", 0, 0, ot_id, 0, 0);
                updateDrawer(ot_id, true);
                update();
            } else {
                // First selection: the filter label is dark only when a preset oi_id exists. The
                // drawer receives that oi_id, and clearing ot_id_ moves later calls into the
                // branch above.
                if (oi_id == -1) {
                    mTV_Sub3.setTextColor(Color.GRAY);
                } else {
                    mTV_Sub3.setTextColor(Color.BLACK);
                }
                updateDrawer(ot_id, false);
                ot_id_ = -1;
                requestNetData(true, false);
            }
        }
    }

    /**
     * 右边的抽屉切换到 ot_id 的筛选菜单
     */
    protected void updateDrawer(int ot_id, boolean isreset) {
        // A preset oi_id is pushed to the drawer only when not resetting, so a reset drawer opens
        // with no item selected.
        if (!isreset) {
            mHomeActivity.mDrawerFragment.setOIID(oi_id);
        }
        mHomeActivity.mDrawerFragment.update(ot_id, isreset);
    }

    //添加一些初始条件
    private void init() {
        // The order matters: currentState must be NONE before initSub(), because initSub() passes
        // it to setPriceState(). Also, initSub() greys mTV_Sub1, which the last lines then set
        // back to dark "默认排序".
        downLine1.setVisibility(View.INVISIBLE);
        downLine2.setVisibility(View.INVISIBLE);
        downLine3.setVisibility(View.INVISIBLE);
        mTV1.setTextColor(Color.GRAY);
        mTV2.setTextColor(Color.GRAY);
        mTV3.setTextColor(Color.GRAY);
        currentState=State_Price.NONE;
        initSub();
        hasChoiceOrderby=true;
        mTV_Sub1.setTextColor(Color.BLACK);
        mTV_Sub1.setText("默认排序");
        mIV_Sub1.setImageResource(R.drawable.common_arrows1_unpress);
    }

    /**
     * Requests appointment data for one product using the user's city and stored location. A
     * successful reply is handed as raw JSON, together with the current ot_id, to
     * ProductAppointActivity.
     */
    private void appoint(Project.DataBean.ResultBean dataBean) {
        if (projectBeans != null) {
            final Map<String, String> params = new HashMap<>();
            // This local cityid shadows the field, and its default differs from the one used in
            // initData().
            String cityid = SharedPreferenceUtils.getString("user_chioce_city_id", "110100");
            params.put("city", cityid);
            params.put("g_id", dataBean.g_id);
            params.put("lng", SharedPreferenceUtils.getString("locaton_lng", ""));
            params.put("lat", SharedPreferenceUtils.getString("locaton_lat", ""));
            VolleyRequest.stringRequestPost(context, "http://www.shop.example/api_v1/Bespeak/product", "", params, new VolleyInterface(context, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                @Override
                public void onMySuccess(String result) {
                    Intent intent = new Intent(HomeLeftFragment.this.context, ProductAppointActivity.class);
                    intent.putExtra("json",result);
                    intent.putExtra("ot_id",ot_id+"");
                    startActivity(intent);
                }
                @Override
                public void onMyError(VolleyError error) {

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDetailUpdate(int[] settings) {
        // Any non-zero setting marks the filter label dark. For example, [0,0,0,0] leaves it grey,
        // while [3,0,0,0] makes it dark.
        int sum = 0;
        for (int i = 0; i < settings.length; i++) {
            sum += settings[i];
        }
        if (sum == 0) {
            mTV_Sub3.setTextColor(Color.GRAY);
        } else {
            mTV_Sub3.setTextColor(Color.BLACK);
        }
        ProjectUrl projectUrl = urls.get(ot_id - 1);
        // The hair tab expects five settings, including a hair value; the other tabs expect four.
        // A shorter array throws ArrayIndexOutOfBoundsException. The new filters then reload from
        // page 1.
        if (ot_id == 1) {//头发
            projectUrl.oi_id = settings[0];
            projectUrl.sex = settings[1];
            projectUrl.hair = settings[2];
            projectUrl.style = settings[3];
            projectUrl.price = settings[4];
        } else {
            projectUrl.oi_id = settings[0];
            projectUrl.sex = settings[1];
            projectUrl.style = settings[2];
            projectUrl.price = settings[3];
        }
        update();
    }
    /**
     * 更新项目列表 false 代表列表已更新 true 代表没有数据可显示
     */
    public boolean upDateList(String json) {
        // Returns true when nothing was rendered. An empty json string also returns true, and in
        // that case the existing no-data view state is left unchanged.
        boolean noData = true;
        // Fresh and pull loads clear the old rows first, and the adapter is told at once so it
        // never draws stale indexes. PUSH keeps them so the new page is appended.
        if (mCurrentState == RefreshListView.State.NONE || mCurrentState == RefreshListView.State.PULL) {
            projectBeans.clear();
            if (productAdapter != null) {
                productAdapter.notifyDataSetChanged();
            }
        }
        if (!TextUtils.isEmpty(json)) {
            Project projectBean = JsonUtils.parseJsonToBean(json, Project.class);
            List<Project.DataBean.ResultBean> temp = null;
            if (projectBean != null && projectBean.data != null) {
                // allPage is updated from every parsed reply, so load-more always compares against
                // the latest server total.
                allPage = Tools.toInt(projectBean.data.totalPage);
                temp = projectBean.data.result;
            }
            // The empty image appears only when the reply has no rows and nothing is already
            // shown. A load-more that returns no rows keeps the current rows.
            if ((temp == null || temp.size() == 0) && projectBeans.size() == 0) {
                mIvNoneData.setVisibility(View.VISIBLE);
                mListView.setPullLoadEnable(false);
            } else {
                mIvNoneData.setVisibility(View.INVISIBLE);
                if (temp != null) {
                    projectBeans.addAll(temp);
                }
                // Load-more is enabled only with at least three rows. For example, two rows
                // disable the footer.
                if(projectBeans.size()<3){
                    mListView.setPullLoadEnable(false);
                }else {
                    mListView.setPullLoadEnable(true);
                }
                initAdapter();
                noData = false;
            }
        }
        return noData;
    }

    /**
     * The adapter is created and attached once; later calls only refresh it. The item click
     * listener is re-set on every call.
     */
    public void initAdapter() {
        if (projectBeans != null) {
            if (productAdapter == null) {
                productAdapter = new ProductAdapter();
                mListView.setAdapter(productAdapter);
            } else {
                productAdapter.notifyDataSetChanged();
            }
            mListView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click proceeds only when Tools.notClick() is false and the network is up. position -
        // 1 treats position 0 as a header row above the first product.
        if (!Tools.notClick()) {
            if (NetworkUtils.isNetworkAvailable()) {
                Intent intent = new Intent(getActivity(), ProjectDetailActivity.class);
                intent.putExtra(GOODS_ID, projectBeans.get(position - 1).g_id);
                intent.putExtra("ot_id", ot_id + "");
                startActivityForResult(intent, 100);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onChange(String key, String value) {

    }

    /**
     * 清空数据更新界面
     */
    public void update() {
        // Forcing NONE before the request makes requestNetData() show the loading view and makes
        // upDateList() replace rows. immediatelyStop() closes any open header or footer first.
        mCurrentState= RefreshListView.State.NONE;
        mListView.immediatelyStop();
        urls.get(ot_id - 1).page = 1;
        requestNetData(true, true);

    }
    /**
     * Shows the sort popup for the active tab, with checks reflecting its current orderby.
     * Choosing a different option stores it, clears the price sort, and reloads from page 1.
     */
    public void orderByPopuwindow(final View v) {
        final String orderby = urls.get(ot_id - 1).orderby;
        View contentView = View.inflate(context, R.layout.popuwindow_orderbyid, null);
        final CheckedTextView ctvDefault = (CheckedTextView) contentView.findViewById(R.id.ctv_default);
        final CheckedTextView ctvPop = (CheckedTextView) contentView.findViewById(R.id.ctv_pop);
        // With a price order ("price" or "price_desc") active, neither option is checked.
        if (TextUtils.equals(orderby, "sales")) {
            ctvDefault.setChecked(false);
            ctvPop.setChecked(true);
            ctvDefault.setTextColor(Color.GRAY);
            ctvPop.setTextColor(Color.BLACK);
        } else if (TextUtils.equals(orderby, "default")) {
            ctvDefault.setChecked(true);
            ctvDefault.setTextColor(Color.BLACK);
            ctvPop.setTextColor(Color.GRAY);
            ctvPop.setChecked(false);
        } else {
            ctvDefault.setChecked(false);
            ctvDefault.setTextColor(Color.GRAY);
            ctvPop.setTextColor(Color.GRAY);
            ctvPop.setChecked(false);
        }
        // MPopupWindow.getInstance is called on every open and the returned window is kept in
        // popupWindow, which the option listeners below dismiss.
        popupWindow = MPopupWindow.getInstance(contentView, getResources().getDimensionPixelSize(R.dimen.x276), getResources().getDimensionPixelSize(R.dimen.y212), getActivity());
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // The popup is placed at a fixed x offset, directly below the clicked view's bottom edge
        // on screen.
        popupWindow.showAtLocation(v,
                Gravity.NO_GRAVITY,
                getResources().getDimensionPixelSize(R.dimen.x28),
                location[1] + v.getHeight());

        //修改箭头的方向
        mIV_Sub1.setImageResource(hasChoiceOrderby ? R.drawable.common_arrows1_press : R.drawable.common_arrows2_press);
        ctvDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the option that is already checked only closes the popup, so no reload
                // happens.
                if (ctvDefault.isChecked()) {
                    popupWindow.dismiss();
                } else {
                    hasChoiceOrderby=true;
                    ctvDefault.setChecked(true);
                    ctvPop.setChecked(false);
                    ctvDefault.setTextColor(Color.BLACK);
                    ctvPop.setTextColor(Color.GRAY);
                    mTV_Sub1.setText("默认排序");
                    mTV_Sub1.setTextColor(Color.BLACK);
                    // The assignment inside the call sets currentState to NONE and also passes
                    // NONE, which greys the price button.
                    setPriceState(currentState=State_Price.NONE);
                    urls.get(ot_id - 1).orderby = "default";
                    popupWindow.dismiss();
                    update();
                }
            }
        });
        ctvPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ctvPop.isChecked()) {
                    popupWindow.dismiss();
                } else {
                    hasChoiceOrderby=true;
                    ctvDefault.setChecked(false);
                    ctvPop.setChecked(true);
                    ctvDefault.setTextColor(Color.GRAY);
                    ctvPop.setTextColor(Color.BLACK);
                    mTV_Sub1.setText("流行指数");
                    mTV_Sub1.setTextColor(Color.BLACK);
                    setPriceState(currentState=State_Price.NONE);
                    urls.get(ot_id - 1).orderby = "sales";
                    popupWindow.dismiss();
                    update();
                }
            }
        });
        popupWindow.setMDismissListener(new MPopupWindow.MDismissListener() {
            @Override
            public void onMDismissListener() {
                // The arrow returns to its unpressed form, with its style taken from
                // hasChoiceOrderby as it stands after any choice made in the popup.
                mIV_Sub1.setImageResource(hasChoiceOrderby?R.drawable.common_arrows1_unpress:R.drawable.common_arrows2_unpress);
            }
        });
    }


    @Override
    public boolean interceptEvent() {
        // Returns true only while the NetworkStatus view reports state 1.
        return netStatus.getState() == 1;
    }
   /**
    * Cycles the price sort: NONE to UP ("price"), UP to DOWN ("price_desc"), DOWN back to UP, and
    * reloads from page 1 each time. Once started, it never returns to NONE here; only the popup or
    * a tab change does that.
    */
   public void orderbyprice(){
       if (currentState== State_Price.UP) {
           currentState=State_Price.DOWN;
           setPriceState(currentState);
           urls.get(ot_id - 1).orderby = "price_desc";
       } else if (currentState== State_Price.DOWN) {
           currentState = State_Price.UP;
           setPriceState(currentState);
           urls.get(ot_id - 1).orderby = "price";
       }else {
           // Leaving NONE greys the sort-popup label and arrow, because a price order replaces the
           // popup's order.
           mTV_Sub1.setTextColor(Color.GRAY);
           mIV_Sub1.setImageResource(R.drawable.common_arrows2_unpress);
           currentState=State_Price.UP;
           setPriceState(currentState);
           urls.get(ot_id - 1).orderby = "price";
       }
       update();
   }

    private void showPopupWindow(View v, int Rid) {

        orderByPopuwindow(v);

    }

    /**
     * Greys all three sub-bar items and redraws the price icon for currentState. The final
     * setImageResource then forces the neutral price icon whatever that state was.
     */
    private void initSub() {
        mTV_Sub1.setTextColor(Color.GRAY);
        mIV_Sub1.setImageResource(R.drawable.common_arrows2_unpress);
        mTV_Sub2.setTextColor(Color.GRAY);
        mTV_Sub3.setTextColor(Color.GRAY);
        setPriceState(currentState);
        mIV_Sub2.setImageResource(R.drawable.common_arrows_price1);
    }

    /**
     * UP and DOWN clear hasChoiceOrderby, which switches the sort arrow to its second style. NONE
     * only redraws and leaves the flag as it is.
     */
    public void setPriceState(State_Price s) {
        switch (s) {
            case UP:
                hasChoiceOrderby=false;
                mTV_Sub2.setTextColor(Color.BLACK);
                mIV_Sub2.setImageResource(R.drawable.common_arrows_price2);
                break;
            case DOWN:
                hasChoiceOrderby=false;
                mTV_Sub2.setTextColor(Color.BLACK);
                mIV_Sub2.setImageResource(R.drawable.common_arrows_price3);
                break;
            case NONE:
                mTV_Sub2.setTextColor(Color.GRAY);
                mIV_Sub2.setImageResource(R.drawable.common_arrows_price1);
                break;
        }
    }


    /**
     * Caches the row views of item_project through the convertView tag, so a recycled row skips
     * findViewById.
     */
    static class ViewHolder {
        RelativeLayout rl_content;
        TextView tv_product_label, tv_product_price,tv_product_name,tv_sold;
        ImageView iv_projectPic,iv_yuyue;
        TextView tv_msg;
        ImageView ivCollection;
        LinearLayout ll_pic_bewrite;

    }


    /**
     * Renders projectBeans directly, so the list must be changed on the UI thread and followed by
     * notifyDataSetChanged().
     */
    class ProductAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return projectBeans.size();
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

            ViewHolder holder = null;

            // A recycled row reuses its holder, so every view below is reset on each bind to avoid
            // showing the previous row's data.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_project, null);
                holder.tv_sold =(TextView)convertView.findViewById(R.id.tv_sold);
                holder.tv_product_name=(TextView)convertView.findViewById(R.id.tv_product_name);
                holder.tv_product_label = (TextView) convertView.findViewById(R.id.tv_product_label);
                holder.tv_product_price = (TextView) convertView.findViewById(R.id.tv_product_price);
                holder.ivCollection = (ImageView) convertView.findViewById(R.id.iv_product_collection);
                holder.iv_projectPic = (ImageView) convertView.findViewById(R.id.iv_product_project_picture);
                holder.iv_yuyue =(ImageView)convertView.findViewById(R.id.iv_product_yuyue);
                holder.rl_content =(RelativeLayout)convertView.findViewById(R.id.ll_pic);
                holder.ll_pic_bewrite =(LinearLayout)convertView.findViewById(R.id.ll_pic_bewrite);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Project.DataBean.ResultBean bean = projectBeans.get(position);
            // The picture container is rescaled on each bind, and the description block is always
            // hidden.
            PhotoUtils.scaleView(holder.rl_content);
            holder.ll_pic_bewrite.setVisibility(View.INVISIBLE);
            holder.tv_product_label.setText(bean.label);
            holder.tv_product_price.setText(bean.min_price);
            holder.tv_product_name.setText(bean.name);
            //收藏
            int i = Tools.toInt(bean.is_collection);
            // An is_collection value that parses to 0 shows the uncollected icon; any other value
            // shows the collected icon.
            if (i == 0) {
                holder.ivCollection.setImageResource(R.drawable.studio_list_collect1);
            } else {
                holder.ivCollection.setImageResource(R.drawable.studio_list_collect2);
            }
            final ViewHolder viewHolder = holder;
            // The listener is replaced on every bind, so a recycled row always acts on the bean
            // for its current position.
            holder.ivCollection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a login, the user is sent to LoginActivity with request code 2000
                    // and no request is made.
                    boolean isLogin = SharedPreferenceUtils.getBoolean("is_login", false);
                    if (!isLogin) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(intent, 2000);
                    } else {
                        String oauth_token = SharedPreferenceUtils.getString("oauth_token", "");
                        String oauth_token_secret = SharedPreferenceUtils.getString("oauth_token_secret", "");
                        // The token pair travels in the query string, with obj_id set to the
                        // product's g_id and type=2.
                        VolleySingleton.getVolleySingleton(context).
                                volleyRequestString("https://www.shop.example/api_v1/Public/collect?obj_id=" + bean.g_id + "&type=2&oauth_token=" + oauth_token + "&oauth_token_secret=" + oauth_token_secret,
                                        context, "", new VolleySingleton.CallBack() {
                                            @Override
                                            public void runOnUiThread(String result) {
                                                if (!TextUtils.isEmpty(result)) {
                                                    ProjectCollectionBean projectCollectionBean = JsonUtils.parseJsonToBean(result, ProjectCollectionBean.class);
                                                    int code;
                                                    if (projectCollectionBean != null && projectCollectionBean.data != null) {
                                                        code = projectCollectionBean.data.collection_id;
                                                        // The reply decides the new state: collection_id 0
                                                        // means the item is now uncollected, and any other
                                                        // value means collected. The bean is updated so the
                                                        // redraw shows the right icon.
                                                        if (code == 0) {
                                                            MToast.show("取消收藏");
                                                            bean.is_collection = "0";
                                                        } else {
                                                            MToast.show("收藏成功");
                                                            bean.is_collection = "1";
                                                        }
                                                        // The redraw happens only when the reply parsed with
                                                        // data. Empty or unparsable replies change nothing.
                                                        notifyDataSetChanged();
                                                    }
                                                }
                                            }
                                        });

                    }
                }
            });
            // The appointment button follows the same debounce and network checks as the item
            // click before calling appoint().
            holder.iv_yuyue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Tools.notClick()) {
                        if (NetworkUtils.isNetworkAvailable()) {
                            appoint(bean);
                        }
                    }
                }
            });

            // crossFade(0) gives no visible fade, and a failed load shows the fallback drawable.
            Glide.with(getActivity()).load(bean.image).crossFade(0).error(R.drawable.jiaohu_failedtiload).into(holder.iv_projectPic);
            return convertView;
        }
    }
}
