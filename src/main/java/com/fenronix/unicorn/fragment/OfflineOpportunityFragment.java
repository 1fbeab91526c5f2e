/*
 * Fetches the type "2" job list and shows each job as a collapsible row whose single child is a
 * web page for that job with an apply button. initData sends a POST with the saved oauth token and
 * secret, parses the reply into JobOpportunity, and puts its data list in mData, which every
 * adapter method reads by position. The apply button opens ApplyJobActivity with the job's title
 * and id. Expanding one row collapses every other row, so at most one detail page is open.
 * initView must run before initData, because initData looks up the list inside the inflated view.
 */
package com.fenronix.unicorn.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.activity.ApplyJobActivity;
import com.fenronix.unicorn.bean.JobOpportunity;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.ProgressedWebView;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 线下机会界面
 */
public class OfflineOpportunityFragment extends BaseFragment {
    @Override
    public View initView() {
        // The inflated layout goes into the inherited view field, which initData searches for the
        // list.
        view = View.inflate(context, R.layout.fragment_offline_opportunity, null);

        return view;
    }

    private JobOpportunity mOpportunity;
    /**
     * Stays null until the first reply whose data list is non-null, and is replaced on each later
     * such reply.
     */
    private List<JobOpportunity.DataBean> mData;
    private OfflineAdapter mOfflineAdapter;
    private ExpandableListView mList;

    @Override
    public void initData() {
        Map<String, String> params = new HashMap<>();
        // Missing preference values fall back to an empty string, so the request is still sent
        // without stored credentials.
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        params.put("type", "2");
        VolleyRequest.stringRequestPost(context, "https://www.jobs-portal.example/api_v1/Vip/get_job_list", "", params, new VolleyInterface(context, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                // A reply that fails to parse, or has no data list, leaves the current list and
                // adapter exactly as they were.
                mOpportunity = JsonUtils.parseJsonToBean(result, JobOpportunity.class);
                if (mOpportunity == null || mOpportunity.data == null) {
                    return;
                }
                mData = mOpportunity.data;
                // The first good reply creates the adapter and attaches it to the list. Later
                // replies only call notifyDataSetChanged, which redraws the rows from the new
                // mData.
                if (mOfflineAdapter == null) {
                    mOfflineAdapter = new OfflineAdapter();
                    mList.setAdapter(mOfflineAdapter);
                } else {
                    mOfflineAdapter.notifyDataSetChanged();
                }
            }

            // Errors are ignored, so the list keeps showing whatever it last had.
            @Override
            public void onMyError(VolleyError error) {

            }
        });
        // The success callback above uses mList, which is assigned here after the request has been
        // queued.
        mList = (ExpandableListView) view.findViewById(R.id.elv_fragment_offline_opportunity);
        // Each expand walks every group index and collapses all but the one just opened. For
        // example, with three groups, opening group 1 collapses groups 0 and 2.
        mList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < mOfflineAdapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        mList.collapseGroup(i);
                    }
                }
            }
        });
    }

    /**
     * Has no data of its own; the group count and all text and URLs come from the fragment's
     * mData.
     */
    private class OfflineAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every job has exactly one child, which holds its detail page and apply button.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // getGroup, getChild and the id methods return placeholders; the view methods read
            // mData by position instead.
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A recycled row keeps its holder in its tag, so findViewById runs only when a new row
            // is inflated.
            ParentViewHolder mParentHolder;
            if (convertView == null) {
                mParentHolder = new ParentViewHolder();
                convertView = View.inflate(context, R.layout.item_parent_job_opportunity, null);
                mParentHolder.job = (TextView) convertView.findViewById(R.id.tv_item_job_opportunity_job);
                mParentHolder.arrow1 = (ImageView) convertView.findViewById(R.id.iv_item_job_opportunity_arrow1);
                mParentHolder.arrow2 = (ImageView) convertView.findViewById(R.id.iv_item_job_opportunity_arrow2);
                convertView.setTag(mParentHolder);
            } else {
                mParentHolder = (ParentViewHolder) convertView.getTag();
            }

            // Only one of the two arrow images shows at a time, and which one depends on whether
            // the group is open.
            if (isExpanded) {
                mParentHolder.arrow1.setVisibility(View.GONE);
                mParentHolder.arrow2.setVisibility(View.VISIBLE);
            } else {
                mParentHolder.arrow1.setVisibility(View.VISIBLE);
                mParentHolder.arrow2.setVisibility(View.GONE);
            }

            mParentHolder.job.setText(mData.get(groupPosition).title);
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // convertView is not reused, so each call inflates a new child and loads the job's url
            // into a new web view.
            ChildViewHolder mChildeHolder = new ChildViewHolder();
            View view = View.inflate(context, R.layout.item_child_job_opportunity, null);
            mChildeHolder.opportunity = (ProgressedWebView) view.findViewById(R.id.pwv_item_child_job_opportunity);
            mChildeHolder.apply = (Button) view.findViewById(R.id.bt_item_child_job_opportunity_apply);
            mChildeHolder.opportunity.getWebView().loadUrl(mData.get(groupPosition).url);
            mChildeHolder.apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent is sent only when Tools.notClick() returns false.
                    if (!Tools.notClick()) {
                        Intent intent = new Intent(context, ApplyJobActivity.class);
                        intent.putExtra("title", mData.get(groupPosition).title);
                        intent.putExtra("id", mData.get(groupPosition).id);
                        startActivity(intent);
                    }
                }
            });
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // The child row does not take selection; taps are handled by the apply button's own
            // listener.
            return false;
        }
    }

    /**
     * Holds a group row's views so they are looked up only once per inflated row.
     */
    static class ParentViewHolder {
        public TextView job;
        public ImageView arrow1;
        public ImageView arrow2;
    }

    /**
     * Filled in on every getChildView call and never stored in a tag.
     */
    static class ChildViewHolder {
        public ProgressedWebView opportunity;
        public Button apply;
    }
}
