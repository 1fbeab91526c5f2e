/*
 * Lists system messages fetched by one POST that carries the saved oauth token pair plus type and
 * user_type values of "1". Read state is kept outside the list, as a stored boolean whose key is
 * each message's ms_id. The adapter shows an unread dot while that flag is not true. Tapping a row
 * sets the flag, redraws the list, and opens MessageDetailActivity if the row has an href.
 * markAllRead sets the flag for every loaded message. A successful load also stores the message
 * count and binds a fresh adapter.
 */
package com.fenronix.unicorn.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.activity.MessageDetailActivity;
import com.fenronix.unicorn.bean.Message;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.RefreshListView;
import com.fenronix.unicorn.volley.VolleySingleton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemMessageFragment extends BaseFragment {
    private ImageView mIv_default;
    private RefreshListView mList;
    private List<Message.DataBean> mData;
    private Message mSystem_message;
    private SystemMessageAdapter mAdapter;

    @Override
    public View initView() {
        view = View.inflate(context, R.layout.fragment_system_message, null);
        return view;
    }

    @Override
    public void initData() {
        mIv_default = (ImageView) view.findViewById(R.id.iv_fragment_system_message_default);
        RelativeLayout.LayoutParams iv_default_params = (RelativeLayout.LayoutParams) mIv_default.getLayoutParams();
        // The placeholder is 175 by 171 base units scaled by the width and height rates. For
        // example, a width rate of 2 gives 350 pixels.
        iv_default_params.width = (int) (175 * UnicornApplication.WIDTH_RATE);
        iv_default_params.height = (int) (171 * UnicornApplication.HEIGHT_RATE);
        mIv_default.setLayoutParams(iv_default_params);

        mList = (RefreshListView) view.findViewById(R.id.lv_fragment_system_message);
        initMessage();
        mList.setPullRefreshEnable(false);
        mList.setPullLoadEnable(false);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tap is handled only when Tools.notClick() returns false.
                if (!Tools.notClick()) {
                    // position - 1: the list header takes the first row
                    SharedPreferenceUtils.saveBoolean(mData.get(position - 1).ms_id, true);
                    // Redrawing after the flag is saved makes getView hide this row's unread dot.
                    mAdapter.notifyDataSetChanged();
                    // A message with an empty href is still marked read, but nothing is started.
                    Intent intent = new Intent(context, MessageDetailActivity.class);
                    if (!TextUtils.isEmpty(mData.get(position - 1).href)) {
                        intent.putExtra("href", mData.get(position - 1).href);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    public void initMessage() {
        Map<String, String> params = new HashMap<>();
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        params.put("type", "1");
        params.put("user_type", "1");

        VolleySingleton.getVolleySingleton(context).StringPost("https://www.shop.example/api_v1/Vip/get_message", "", params, new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String result) {
                // On status "1", rows show the list and hide the placeholder, while null or empty
                // data shows the placeholder. Any other status only toasts msg, and a response
                // that does not parse shows the placeholder.
                mSystem_message = JsonUtils.parseJsonToBean(result, Message.class);
                if (mSystem_message != null) {
                    if (mSystem_message.status.equals("1")) {
                        mData = mSystem_message.data;
                        if (mData != null) {
                            if (mData.size() > 0) {
                                mIv_default.setVisibility(View.GONE);
                                // The count is stored as a decimal string, so five rows save "5".
                                SharedPreferenceUtils.saveString("system_message_count", mData.size() + "");
                                // Every load with rows binds a new adapter, unlike the history
                                // screens, which reuse theirs.
                                mAdapter = new SystemMessageAdapter();
                                mList.setAdapter(mAdapter);
                            } else {
                                mIv_default.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mIv_default.setVisibility(View.VISIBLE);
                        }

                    } else {
                        MToast.show(mSystem_message.msg);
                    }
                } else {
                    mIv_default.setVisibility(View.VISIBLE);
                }
            }
        }, new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String result) {

            }
        });
    }

    /**
     * Reads mData and the stored read flags on every getView, so a redraw reflects flags changed
     * anywhere.
     */
    private class SystemMessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // This adapter exists only after a load with at least one row has set mData.
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int positon) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_message, null);
                holder.item = (RelativeLayout) convertView.findViewById(R.id.rl_item_message_item);
                holder.title = (TextView) convertView.findViewById(R.id.tv_message_item_title);
                holder.circle = (ImageView) convertView.findViewById(R.id.iv_item_message_circle);
                holder.created_time = (TextView) convertView.findViewById(R.id.tv_message_item_created_time);
                holder.content = (TextView) convertView.findViewById(R.id.tv_message_item_content);
                holder.more = (ImageView) convertView.findViewById(R.id.iv_message_item_detail_more);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Only the first row has no top margin, and the others get 16 scaled by the height
            // rate. Both branches set it because recycled rows keep their old params.
            if (position == 0) {
                RelativeLayout.LayoutParams item_params = (RelativeLayout.LayoutParams) holder.item.getLayoutParams();
                item_params.setMargins(0, 0, 0, 0);
                holder.item.setLayoutParams(item_params);
            } else {
                RelativeLayout.LayoutParams item_params = (RelativeLayout.LayoutParams) holder.item.getLayoutParams();
                item_params.setMargins(0, (int) (16 * UnicornApplication.HEIGHT_RATE), 0, 0);
                holder.item.setLayoutParams(item_params);
            }

            holder.title.setText(mData.get(position).title);
            // The flag defaults to false when nothing is stored, so a message never tapped or
            // marked shows the dot.
            if (SharedPreferenceUtils.getBoolean(mData.get(position).ms_id, false)) {
                holder.circle.setVisibility(View.GONE);
            } else {
                holder.circle.setVisibility(View.VISIBLE);
            }
            holder.created_time.setText(mData.get(position).created);
            holder.content.setText(mData.get(position).content);
            // INVISIBLE rather than GONE, so the arrow's space is kept and rows without an href
            // stay aligned with the others.
            if (TextUtils.isEmpty(mData.get(position).href)) {
                holder.more.setVisibility(View.INVISIBLE);
            } else {
                holder.more.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Caches one message row's views, including the unread dot and the detail arrow.
     */
    static class ViewHolder {
        public RelativeLayout item;
        public TextView title;
        public ImageView circle;
        public TextView created_time;
        public TextView content;
        public ImageView more;
    }

    /**
     * Saves a true flag under each loaded message's ms_id, and does nothing when no list has
     * loaded. Only the stored flags change here, and the dots follow them the next time rows are
     * drawn.
     */
    public void markAllRead() {
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                SharedPreferenceUtils.saveBoolean(mData.get(i).ms_id, true);
            }
        } else {
            return;
        }
    }

}
