/*
 * Loads the user's messages with a POST through VolleySingleton and shows them in a
 * RefreshListView with pull-refresh and load-more turned off. A placeholder image is shown instead
 * when the reply fails to parse or has no messages. Read state is kept per message in shared
 * preferences as a boolean keyed by ms_id. The adapter hides the unread dot when that flag is
 * true. Tapping a row sets its flag, redraws, and opens MessageDetailActivity when the message has
 * an href. markAllRead sets the flag for every loaded message.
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

/**
 * 个人消息列表界面
 */
public class PersonalMessageFragment extends BaseFragment {
    @Override
    public View initView() {
        view = View.inflate(context, R.layout.fragment_personal_message, null);

        return view;
    }

    private RefreshListView mList;
    private List<Message.DataBean> mData;
    private Message mPersonal_message;
    private PersonalMessageAdapter mAdapter;
    private ImageView mIv_default;

    @Override
    public void initData() {
        mIv_default = (ImageView) view.findViewById(R.id.iv_fragment_personal_message_default);
        RelativeLayout.LayoutParams iv_default_params = (RelativeLayout.LayoutParams) mIv_default.getLayoutParams();
        // The placeholder is scaled by the app's screen rates. With both rates at 2, it becomes
        // 350 by 342 pixels.
        iv_default_params.width = (int) (175 * UnicornApplication.WIDTH_RATE);
        iv_default_params.height = (int) (171 * UnicornApplication.HEIGHT_RATE);
        mIv_default.setLayoutParams(iv_default_params);

        mList = (RefreshListView) view.findViewById(R.id.rlv_fragment_personal_message);
        // The request runs asynchronously, so the pull settings below are applied before any reply
        // arrives.
        initMessage();
        mList.setPullRefreshEnable(false);
        mList.setPullLoadEnable(false);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!Tools.notClick()) {
                    // List positions run one ahead of mData, so position 1 maps to mData.get(0).
                    // The message is marked read even when it has no href, but the detail screen
                    // opens only when href is non-empty.
                    SharedPreferenceUtils.saveBoolean(mData.get(position - 1).ms_id, true);
                    mAdapter.notifyDataSetChanged();
                    Intent intent = new Intent(context, MessageDetailActivity.class);
                    if (!TextUtils.isEmpty(mData.get(position - 1).href)) {
                        intent.putExtra("href", mData.get(position - 1).href);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 显示消息
     */
    public void initMessage() {
        Map<String, String> params = new HashMap<>();
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        // The request sends type "2" and user_type "1" along with the stored credentials, which
        // default to an empty string.
        params.put("type", "2");
        params.put("user_type", "1");
        VolleySingleton.getVolleySingleton(context).StringPost("https://www.jobs-portal.example/api_v1/Vip/get_message", "", params, new VolleySingleton.CallBack() {
            @Override
            public void runOnUiThread(String result) {
                // A null bean shows the placeholder. A status other than "1" shows the server's
                // msg as a toast and leaves the placeholder as it was. A null or empty data list
                // shows the placeholder. Otherwise the placeholder is hidden and a new adapter is
                // attached.
                mPersonal_message = JsonUtils.parseJsonToBean(result, Message.class);
                if (mPersonal_message != null) {
                    if (mPersonal_message.status.equals("1")) {
                        mData = mPersonal_message.data;
                        if (mData != null) {
                            if (mData.size() > 0) {
                                mIv_default.setVisibility(View.GONE);
                                // The count is saved as a decimal string; for example, three
                                // messages are saved as "3".
                                SharedPreferenceUtils.saveString("personal_message_count", new StringBuilder(String.valueOf(mData.size())).toString());
                                mAdapter = new PersonalMessageAdapter();
                                mList.setAdapter(mAdapter);
                            } else {
                                mIv_default.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mIv_default.setVisibility(View.VISIBLE);
                        }
                    } else {
                        MToast.show(mPersonal_message.msg);
                    }
                } else {
                    mIv_default.setVisibility(View.VISIBLE);
                }
            }
        }, new VolleySingleton.CallBack() {
            // The error callback is empty, so a failed request changes nothing on screen.
            @Override
            public void runOnUiThread(String result) {
            }
        });
    }

    /**
     * 将所有消息标记为已读
     */
    public void markAllRead() {
        // Before the first successful load mData is null and nothing is written. The method saves
        // only the flags and does not notify the adapter, so the dots change when rows are next
        // drawn.
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                SharedPreferenceUtils.saveBoolean(mData.get(i).ms_id, true);
            }
        } else {
            return;
        }
    }

    private class PersonalMessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads mData directly. The adapter is created only after mData has at least one
            // entry.
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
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

            // Both branches set the margin, because recycled rows may carry the other value. The
            // first row gets no top gap; later rows get 16 × HEIGHT_RATE, which is 24 pixels at a
            // rate of 1.5.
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
            // A message counts as unread until its ms_id flag is saved as true, which is when the
            // dot is shown.
            if (SharedPreferenceUtils.getBoolean(mData.get(position).ms_id, false)) {
                holder.circle.setVisibility(View.GONE);
            } else {
                holder.circle.setVisibility(View.VISIBLE);
            }
            holder.created_time.setText(mData.get(position).created);
            holder.content.setText(mData.get(position).content);
            // INVISIBLE hides the detail arrow but keeps its space, so rows with and without an
            // href line up the same.
            if (TextUtils.isEmpty(mData.get(position).href)) {
                holder.more.setVisibility(View.INVISIBLE);
            } else {
                holder.more.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    static class ViewHolder {
        public RelativeLayout item;
        public ImageView circle;
        public TextView title;
        public TextView created_time;
        public TextView content;
        public ImageView more;
    }
}
