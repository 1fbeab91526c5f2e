/*
 * Shows the user's collected studios in a paged pull-to-refresh list, with a placeholder image
 * when the list is empty. initData finds and sizes the views, loads page 1 and wires the item,
 * refresh and load-more listeners. initCollection posts the page request with the stored tokens
 * and location. Its reply handler then replaces or extends mResult according to mCurrentState and
 * updates the adapter, the placeholder and the list indicators. mCurrentState works as an idle
 * flag, so refresh and load-more start a request only when no other such request is running. Each
 * row can toggle the studio's collected flag, which reloads the list, or open the appointment
 * screen.
 */
package com.fenronix.unicorn.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.activity.StudioAppointActivity;
import com.fenronix.unicorn.activity.StudioDetailActivity;
import com.fenronix.unicorn.bean.Collection;
import com.fenronix.unicorn.bean.Studio;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;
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

public class CollectionStudioFragment extends BaseFragment {

    private ImageView mIv_default;
    private RefreshListView mList;
    /**
     * NONE means idle; onRefresh sets PULL and onLoadMore sets PUSH. Both the reply and the
     * failure handler put it back to NONE, except after a reply received while already NONE, where
     * it simply stays NONE.
     */
    private RefreshListView.State mCurrentState = RefreshListView.State.NONE;
    /**
     * Page number last requested. It is raised before a load-more request and lowered again if
     * that request fails. It is reset to 1 by a pull-refresh reply, by result code 1000 and by a
     * collect reply.
     */
    private int mPage = 1;
    private Studio mStudio;
    /**
     * The adapter reads this list directly, so any change to it must be followed by
     * notifyDataSetChanged.
     */
    private List<Studio.DataBean.ResultBean> mResult;
    private CollectionStudioAdapter mAdapter;

    @Override
    public View initView() {
        // initData reads its views from this field, so it relies on initView having run first.
        view = View.inflate(context, R.layout.fragment_collection_studio, null);
        return view;
    }

    @Override
    public void initData() {
        mIv_default = (ImageView) view.findViewById(R.id.iv_fragment_collection_studio_default);
        RelativeLayout.LayoutParams iv_default_params = (RelativeLayout.LayoutParams) mIv_default.getLayoutParams();
        // Sizes are scaled by the application's width and height rates; for example, with a width
        // rate of 1.5 the width becomes (int) 262.5, which is 262 pixels.
        iv_default_params.width = (int) (175 * UnicornApplication.WIDTH_RATE);
        iv_default_params.height = (int) (172 * UnicornApplication.HEIGHT_RATE);
        mIv_default.setLayoutParams(iv_default_params);
        RefreshAndTopListView refreshtopView = (RefreshAndTopListView) view.findViewById(R.id.ratlv_fragment_collection_studio_list);
        mList = refreshtopView.getListView();
        RelativeLayout.LayoutParams list_params = (RelativeLayout.LayoutParams) mList.getLayoutParams();
        list_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), 0, (int) (28 * UnicornApplication.WIDTH_RATE), 0);
        mList.setLayoutParams(list_params);
        // State is NONE here, so the reply replaces mResult and leaves the refresh indicators
        // alone.
        initCollection(mPage);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click is handled only when Tools.notClick() returns false; the collect and
                // appoint buttons use the same check.
                if (!Tools.notClick()) {
                    Intent intent = new Intent(context, StudioDetailActivity.class);
                    // the list header shifts item positions by one
                    intent.putExtra("s_id", mResult.get(position - 1).s_id);
                    // The studio screen is started for a result so that onActivityResult can
                    // reload the list when it returns code 1000.
                    startActivityForResult(intent, 100);
                }
            }
        });
        // Load-more starts enabled; each reply turns it off again when fewer than three entries
        // are held.
        mList.setPullLoadEnable(true);
        mList.setXListViewListener(new RefreshListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                if (mCurrentState == RefreshListView.State.NONE) {
                    mCurrentState = RefreshListView.State.PULL;
                    // mPage is not reset here; the reply handler sets it to 1 only when the
                    // refresh succeeds.
                    initCollection(1);
                }
            }

            @Override
            public void onLoadMore() {
                if (mCurrentState == RefreshListView.State.NONE) {
                    // With no entries held, the footer is stopped at once and no request is sent.
                    // Otherwise the page is raised before the call, so page 1 becomes a request
                    // for page 2.
                    if (mResult != null && mResult.size() > 0) {
                        mCurrentState = RefreshListView.State.PUSH;
                        initCollection(++mPage);
                    } else {
                        mList.stopLoadMore();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any returning activity that sets 1000 reloads the
        // first page, whatever request code it was started with.
        switch (resultCode) {
            case 1000:
                mPage = 1;
                initCollection(mPage);
                break;
            default:
                break;
        }
    }

    public void initCollection(int page) {
        Map<String, String> params = new HashMap<>();
        // Missing preferences are sent as empty strings; each request asks for 20 entries of type
        // 1 for the given page.
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        params.put("type", "1");
        params.put("limit", "20");
        params.put("page", page + "");
        params.put("lat", SharedPreferenceUtils.getString("locaton_lat", ""));
        params.put("lng", SharedPreferenceUtils.getString("locaton_lng", ""));
        // The first callback handles a server reply and the second handles a failed request; both
        // branch on mCurrentState.
        VolleySingleton.getVolleySingleton(context).StringPost("https://www.studio-app.example/api_v1/Vip/get_collect", "", params,
                new VolleySingleton.CallBack() {
                    @Override
                    public void runOnUiThread(String result) {
                        mStudio = JsonUtils.parseJsonToBean(result, Studio.class);
                        if (mCurrentState == RefreshListView.State.PULL) {
                            if (mResult != null) {
                                mResult.clear();
                            }
                            // A pull refresh drops the old entries and takes the new list as is,
                            // which restarts paging at 1.
                            mResult = mStudio.data.result;
                            mPage = 1;
                        } else if (mCurrentState == RefreshListView.State.PUSH) {
                            if (mResult == null) {
                                mResult = new ArrayList<>();
                            }
                            // A load-more appends the new page; for example, 20 held entries plus
                            // a 20-entry page 2 gives 40.
                            mResult.addAll(mStudio.data.result);
                        } else if (mCurrentState == RefreshListView.State.NONE) {
                            if (mResult == null) {
                                mResult = new ArrayList<>();
                            }
                            // In the idle state, used by the first load, by result code 1000 and
                            // by the collect reload, the parsed list replaces whatever was held.
                            mResult = mStudio.data.result;
                        }
                        // With fewer than three entries, for example two, load-more is turned off;
                        // with three or more it is turned on.
                        if (mResult != null && mResult.size() >= 3) {
                            mList.setPullLoadEnable(true);
                        } else {
                            mList.setPullLoadEnable(false);
                        }
                        // The adapter is created and attached on the first reply only; later
                        // replies just notify it.
                        if (mAdapter == null) {
                            mAdapter = new CollectionStudioAdapter();
                            mList.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        // The placeholder shows when the list is null or empty and hides
                        // otherwise.
                        if (mResult != null) {
                            if (mResult.size() > 0) {
                                mIv_default.setVisibility(View.GONE);
                            } else {
                                mIv_default.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mIv_default.setVisibility(View.VISIBLE);
                        }
                        // A pull ends through finishLoad and a push stops both indicators; in the
                        // idle state nothing here changes.
                        if (mCurrentState == RefreshListView.State.PULL) {
                            finishLoad();
                        } else if (mCurrentState == RefreshListView.State.PUSH) {
                            mList.stopRefresh();
                            mList.stopLoadMore();
                            mList.setRefreshTime("刚刚");
                            mCurrentState = RefreshListView.State.NONE;
                        }
                    }
                }, new VolleySingleton.CallBack() {
                    @Override
                    public void runOnUiThread(String result) {
                        // On a failed load-more, only the footer is reset and mPage goes back to
                        // its earlier value; any other failure stops both the refresh and the
                        // load-more indicators.
                        if (mCurrentState == RefreshListView.State.PUSH) {
                            // For example, a failed request for page 3 sets mPage back to 2, so
                            // the next load-more asks for page 3 again.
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

    /**
     * Ends a pull refresh, sets the fixed refresh-time label and returns the fragment to the idle
     * state.
     */
    private void finishLoad() {
        mList.finishRefresh();
        mList.setRefreshTime("刚刚");
        mCurrentState = RefreshListView.State.NONE;
    }

    /**
     * Binds each entry of mResult to a row; getCount returns 0 while no reply has arrived and
     * mResult is still null.
     */
    private class CollectionStudioAdapter extends BaseAdapter {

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
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Views are looked up, and the background height is scaled, only when a new row view
            // is inflated. Recycled rows get their holder back from the view tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_studio1, null);
                holder.item = (RelativeLayout) convertView.findViewById(R.id.rl_item_studio1_item);
                holder.background = (RoundedImageView) convertView.findViewById(R.id.riv_item_studio1_background);
                RelativeLayout.LayoutParams background_params = (RelativeLayout.LayoutParams) holder.background.getLayoutParams();
                background_params.height = (int) (390 * UnicornApplication.HEIGHT_RATE);
                holder.background.setLayoutParams(background_params);
                holder.address = (TextView) convertView.findViewById(R.id.tv_item_studio1_address);
                holder.district = (TextView) convertView.findViewById(R.id.tv_item_studio1_district);
                holder.juli = (TextView) convertView.findViewById(R.id.tv_item_studio1_juli);
                holder.name = (TextView) convertView.findViewById(R.id.tv_item_studio1_name);
                holder.rl_juli908 = convertView.findViewById(R.id.rl_juli908);
                holder.collect = (ImageView) convertView.findViewById(R.id.iv_item_studio1_collect);
                holder.service = (LinearLayout) convertView.findViewById(R.id.ll_item_studio1_service);
                holder.appoint = (ImageButton) convertView.findViewById(R.id.ib_item_studio1_appoint);
                holder.tv_item_studio1_near = convertView.findViewById(R.id.tv_item_studio1_near);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Both branches set the margin because a recycled row keeps the margin it had for its
            // last position. Only the first row has no top gap.
            if (position == 0) {
                RelativeLayout.LayoutParams item_params = (RelativeLayout.LayoutParams) holder.item.getLayoutParams();
                item_params.setMargins(0, 0, 0, 0);
                holder.item.setLayoutParams(item_params);
            } else {
                RelativeLayout.LayoutParams item_params = (RelativeLayout.LayoutParams) holder.item.getLayoutParams();
                item_params.setMargins(0, (int) (16 * UnicornApplication.HEIGHT_RATE), 0, 0);
                holder.item.setLayoutParams(item_params);
            }
            // An empty image address shows a fixed placeholder. Otherwise the image is loaded with
            // no image while loading and a failure drawable if the load fails.
            if (!TextUtils.isEmpty(mResult.get(position).image)) {
                ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(holder.background, 0, R.drawable.jiaohu_failedtiload);
                VolleySingleton.getVolleySingleton(context).getImageLoader().get(mResult.get(position).image, imageListener);
            } else {
                holder.background.setImageResource(R.drawable.studio_list_shop1_photo);
            }
            holder.address.setText(mResult.get(position).address);
            holder.district.setText(mResult.get(position).district);
            Tools.formatDistance(mResult.get(position).juli, holder.tv_item_studio1_near, holder.juli,holder.rl_juli908);
            holder.name.setText(mResult.get(position).name);
            String is_collection = mResult.get(position).is_collection;
            // "1" shows the collected icon, while "0" or an empty value shows the uncollected one.
            // Any other value leaves whatever icon the recycled row already had.
            if (!TextUtils.isEmpty(is_collection)) {
                if (mResult.get(position).is_collection.equals("0")) {
                    holder.collect.setImageResource(R.drawable.studio_list_collect1);
                } else if (mResult.get(position).is_collection.equals("1")) {
                    holder.collect.setImageResource(R.drawable.studio_list_collect2);
                }
            } else {
                holder.collect.setImageResource(R.drawable.studio_list_collect1);
            }
            // The listeners are set on every bind so that the captured position and holder match
            // the row's current entry.
            holder.collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Tools.notClick()) {
                        collect(position, holder);
                    }
                }
            });
            // The service icons are cleared first, since a recycled row still holds the icons of
            // its previous entry. Each icon is then requested at 48 scaled pixels square with 4
            // scaled pixels of side padding.
            holder.service.removeAllViews();
            for (int i = 0; i < mResult.get(position).service.size(); i++) {
                final ImageView imageView = new ImageView(context);
                ImageLoader.ImageListener imageLoader = ImageLoader.getImageListener(imageView, 0, 0);
                VolleySingleton.getVolleySingleton(context).getImageLoader().get(mResult.get(position).service.get(i), imageLoader, (int) (48 * UnicornApplication.WIDTH_RATE), (int) (48 * UnicornApplication.HEIGHT_RATE));
                imageView.setPadding((int) (4 * UnicornApplication.WIDTH_RATE), 0, (int) (4 * UnicornApplication.WIDTH_RATE), 0);
                holder.service.addView(imageView);
            }
            holder.appoint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Tools.notClick()) {
                        appoint(position);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the looked-up views of one row, kept as the row view's tag.
     */
    static class ViewHolder {
        public RelativeLayout item;
        public RoundedImageView background;
        public TextView address;
        public TextView district;
        public TextView juli;
        public TextView name;
        public ImageView collect;
        public LinearLayout service;
        public ImageButton appoint;
        public View rl_juli908;
        public View tv_item_studio1_near;
    }

    /**
     * Toggles the collected flag of the studio at this position on the server. The icon is then
     * set from the reply, where collection_id 0 means not collected, and the server's message is
     * shown. Finally the list is rebuilt through initData.
     */
    private void collect(final int position, final ViewHolder holder) {
        Map<String, String> params = new HashMap<>();
        params.put("obj_id", mResult.get(position).s_id);
        params.put("type", "1");
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        VolleyRequest.stringRequestPost(context, "https://www.studio-app.example/api_v1/Public/collect", "", params, new VolleyInterface(context, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(String response) {
                if (response != null) {
                    final Collection collection = JsonUtils.parseJsonToBean(response, Collection.class);
                    // The reply is dropped when the fragment is no longer attached to an activity,
                    // since the update below needs it.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (collection.data.collection_id == 0) {
                                holder.collect.setImageDrawable(getResources().getDrawable(R.drawable.studio_list_collect1));
                            } else {
                                holder.collect.setImageDrawable(getResources().getDrawable(R.drawable.studio_list_collect2));
                            }
                            MToast.show(collection.data.success);
                            // Re-running initData looks up the views again, reattaches the
                            // listeners and reloads the first page with the current state, so the
                            // list is rebuilt from the server's reply.
                            mPage = 1;
                            initData();
                        }
                    });
                }
            }

            @Override
            public void onMyError(VolleyError error) {

            }
        });
    }

    /**
     * Opens the appointment screen for this studio with ot_id "1". It is started without a request
     * code, so its return does not reach onActivityResult.
     */
    private void appoint(int position) {
        Intent intent = new Intent(context, StudioAppointActivity.class);
        intent.putExtra("s_id", mResult.get(position).s_id);
        intent.putExtra("ot_id", "1");
        startActivity(intent);
    }
}
