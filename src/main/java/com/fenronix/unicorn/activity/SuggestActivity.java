/*
 * Shows a feedback screen that lists server-supplied polls with two answer buttons each, plus a
 * free-text box for a written suggestion. onCreate scales every view from design sizes, then
 * fetches the poll list with a GET; only a non-empty list gets an adapter. Tapping an answer posts
 * the vote, swaps that row's buttons for two result lines, and fills their progress bars from a
 * background thread that posts each step to the UI thread. mData is set by the GET callback and
 * read by the adapter on every count and bind. Submitting posts the stored tokens with the text,
 * toasts the server's message and closes the screen.
 */
package com.fenronix.unicorn.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.SuggestOtherResult;
import com.fenronix.unicorn.bean.Vote;
import com.fenronix.unicorn.bean.VoteResult;
import com.fenronix.unicorn.dialog.LoadingAnimDialog;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.NetworkUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.CustomListView;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener; onClick tells the back image and the submit button apart
 * by view id, and those two are the only views registered with it in initData.
 */
public class SuggestActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Poll rows from the GET response. It stays null until that request succeeds, and the adapter
     * is created only after it has been set to a non-empty list.
     */
    private List<Vote.DataBean> mData;
    private SuggestListAdapter mAdapter;
    /**
     * Whole parsed GET response; mData is its data list.
     */
    private Vote mSuggestVote;
    private ImageView mIv_back;
    private CustomListView mClv_list;
    private EditText mEt_other;
    private Button mBt_submit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        initView();
        initData();
    }
    /**
     * Rewrites the size, margins, padding and text size of each view by multiplying a fixed design
     * number by a rate from UnicornApplication and truncating it with an int cast.
     */
    private void initView() {
        RelativeLayout rl_title = (RelativeLayout)findViewById(R.id.rl_activity_suggest_title);
        RelativeLayout.LayoutParams rl_title_params = (RelativeLayout.LayoutParams)rl_title.getLayoutParams();
        // With a HEIGHT_RATE of 1.5, 88 becomes a title bar 132 pixels high. A rate of 1.0 keeps
        // the design numbers unchanged.
        rl_title_params.height = (int)(88*UnicornApplication.HEIGHT_RATE);
        rl_title.setLayoutParams(rl_title_params);
        mIv_back = (ImageView)findViewById(R.id.iv_activity_suggest_back);
        RelativeLayout.LayoutParams ib_back_params = (RelativeLayout.LayoutParams)mIv_back.getLayoutParams();
        ib_back_params.width = (int)(98*UnicornApplication.WIDTH_RATE);
        mIv_back.setLayoutParams(ib_back_params);
        mIv_back.setPadding((int)(28*UnicornApplication.WIDTH_RATE),(int)(22*UnicornApplication.HEIGHT_RATE),0,(int)(22*UnicornApplication.HEIGHT_RATE));
        TextView tv_title = (TextView)findViewById(R.id.tv_activity_suggest_title);
        // COMPLEX_UNIT_PX treats the scaled number as raw pixels, so no sp scaling is added on top
        // of the rate.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,34*UnicornApplication.FONT_SIZE_RATE);
        RelativeLayout rl_select_type = (RelativeLayout)findViewById(R.id.rl_activity_suggest_select_type);
        RelativeLayout.LayoutParams rl_select_type_params = (RelativeLayout.LayoutParams)rl_select_type.getLayoutParams();
        rl_select_type_params.height = (int)(150*UnicornApplication.HEIGHT_RATE);
        rl_select_type.setLayoutParams(rl_select_type_params);
        TextView tv_hint = (TextView)findViewById(R.id.tv_activity_suggest_hint);
        tv_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX,30*UnicornApplication.FONT_SIZE_RATE);
        mClv_list = (CustomListView)findViewById(R.id.clv_activity_suggest_list);
        RelativeLayout.LayoutParams clv_list_params = (RelativeLayout.LayoutParams)mClv_list.getLayoutParams();
        // setMargins takes left, top, right, bottom, so the list gets equal side insets and a
        // 100-unit gap above it.
        clv_list_params.setMargins((int)(28*UnicornApplication.WIDTH_RATE),(int)(100*UnicornApplication.HEIGHT_RATE),(int)(28*UnicornApplication.WIDTH_RATE),0);
        mClv_list.setLayoutParams(clv_list_params);
        mEt_other = (EditText)findViewById(R.id.et_activity_suggest_other);
        RelativeLayout.LayoutParams et_other_params = (RelativeLayout.LayoutParams)mEt_other.getLayoutParams();
        et_other_params.height=(int)(316*UnicornApplication.HEIGHT_RATE);
        et_other_params.setMargins((int)(28*UnicornApplication.WIDTH_RATE),(int)(30*UnicornApplication.HEIGHT_RATE),(int)(28*UnicornApplication.WIDTH_RATE),0);
        mEt_other.setLayoutParams(et_other_params);
        mEt_other.setPadding((int)(28*UnicornApplication.WIDTH_RATE),(int)(28*UnicornApplication.HEIGHT_RATE),(int)(28*UnicornApplication.WIDTH_RATE),(int)(28*UnicornApplication.HEIGHT_RATE));
        mEt_other.setTextSize(TypedValue.COMPLEX_UNIT_PX,28*UnicornApplication.FONT_SIZE_RATE);
        mBt_submit = (Button)findViewById(R.id.bt_activity_suggest_submit);
        RelativeLayout.LayoutParams bt_submit_params = (RelativeLayout.LayoutParams) mBt_submit.getLayoutParams();
        bt_submit_params.width = (int)(366*UnicornApplication.WIDTH_RATE);
        bt_submit_params.height = (int)(80*UnicornApplication.HEIGHT_RATE);
        bt_submit_params.setMargins(0,(int)(84*UnicornApplication.HEIGHT_RATE),0,0);
        mBt_submit.setLayoutParams(bt_submit_params);
        mBt_submit.setTextSize(TypedValue.COMPLEX_UNIT_PX,38*UnicornApplication.FONT_SIZE_RATE);
        LinearLayout ll_hint = (LinearLayout)findViewById(R.id.ll_activity_suggest_hint);
        RelativeLayout.LayoutParams ll_hint_params = (RelativeLayout.LayoutParams)ll_hint.getLayoutParams();
        ll_hint_params.height =(int)(118*UnicornApplication.HEIGHT_RATE);
        ll_hint_params.setMargins(0,(int)(18*UnicornApplication.HEIGHT_RATE),0,0);
        ll_hint.setLayoutParams(ll_hint_params);
        TextView tv_hint1 = (TextView)findViewById(R.id.tv_activity_suggest_hint1);
        tv_hint1.setTextSize(TypedValue.COMPLEX_UNIT_PX,24*UnicornApplication.FONT_SIZE_RATE);
        TextView tv_hint2= (TextView)findViewById(R.id.tv_activity_suggest_hint2);
        LinearLayout.LayoutParams tv_hint2_params = (LinearLayout.LayoutParams)tv_hint2.getLayoutParams();
        tv_hint2_params.setMargins(0,(int)(4*UnicornApplication.HEIGHT_RATE),0,0);
        tv_hint2.setLayoutParams(tv_hint2_params);
        tv_hint2.setTextSize(TypedValue.COMPLEX_UNIT_PX,24*UnicornApplication.FONT_SIZE_RATE);


    }

    /**
     * Runs once from onCreate. It wires the back and submit clicks, starts the poll GET, and
     * attaches the length watcher to the text box.
     */
    private void initData() {
        mIv_back.setOnClickListener(this);
        // VolleyInterface routes the response to onMySuccess or onMyError below. Both run after
        // onCreate has returned, so the list stays empty until the reply arrives.
        VolleyRequest.stringRequestGet(SuggestActivity.this, "http://www.app.example/api_v1/Vip/vote", "", new VolleyInterface(SuggestActivity.this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {

            @Override
            public void onMySuccess(String response) {
                // The loading dialog is dismissed on success and on error, so either outcome
                // clears it.
                LoadingAnimDialog.dismissLoadingAnimDialog();
                mSuggestVote = JsonUtils.parseJsonToBean(response, Vote.class);
                mData = mSuggestVote.data;
                // With an empty list no adapter is set and the list view shows nothing. With a
                // non-empty list, getCount reads mData directly from then on.
                if (mData.size() != 0) {
                    mAdapter = new SuggestListAdapter();
                    mClv_list.setAdapter(mAdapter);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                LoadingAnimDialog.dismissLoadingAnimDialog();
            }
        });
        mEt_other.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // The check runs after every edit and only shows a toast once the text has at
                // least 140 characters: 139 characters shows nothing, 140 or more shows it. The
                // text itself is not changed here.
                if(s.toString().length()>=140){
                    MToast.show("最多输入140个字");
                }
            }
        });
        // The submit button shares the activity listener, so onClick must handle its id.
        mBt_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any id that is not the back image or the submit button falls to default and is ignored.
        switch (v.getId()){
            case R.id.iv_activity_suggest_back:
                finish();
                break;
            case R.id.bt_activity_suggest_submit:
                // submitSuggestion runs only when Tools.notClick() returns false. When it returns
                // true, the tap does nothing.
                if(!Tools.notClick()){
                    submitSuggestion();
                }
                break;
            default:
                break;
        }
    }

    //提交意见
    private void submitSuggestion(){
        // TextUtils.isEmpty looks only at length, so a single space counts as content and goes on
        // to be submitted.
        if(TextUtils.isEmpty(mEt_other.getText().toString())){
            MToast.show("请留下您的宝贵意见");
        }else{
            // With no network available the method returns without a request and without a
            // message.
            if(NetworkUtils.isNetworkAvailable()){
                Map<String, String> params = new HashMap<String, String>();
                // Both token values come from SharedPreferences and default to empty strings when
                // nothing is stored.
                params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
                params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret",""));
                params.put("content", mEt_other.getText().toString());
                // The contact field is always sent empty, because the screen has no input for it.
                params.put("contact", "");
                // The request is built with the application context, while the success toast below
                // uses the activity itself.
                VolleyRequest.stringRequestPost(getApplicationContext(), "https://www.app.example/api_v1/Vip/sub_suggest", "", params, new VolleyInterface(getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String response) {
                        SuggestOtherResult suggestOtherResult = JsonUtils.parseJsonToBean(response, SuggestOtherResult.class);
                        // The toast shows whatever message text the server returns in its data
                        // object.
                        ToastUtil.showToast(SuggestActivity.this,suggestOtherResult.data.msg);
                        // The screen closes only on success. On error it stays open with the text
                        // intact, so the user can try again.
                        SuggestActivity.this.finish();
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        MToast.show("提交失败，请稍后重试");
                    }
                });
            }
        }
    }
    //投票结果list
    private class SuggestListAdapter extends BaseAdapter{

        /**
         * Count, item and id all index straight into mData by position. The activity sets this
         * adapter only after mData holds at least one row.
         */
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, with no stable server id behind it.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Standard holder pattern. A new row is inflated, scaled and tagged once, and a
            // recycled row gets its holder back from the tag, so the scaling code runs once per
            // inflated view.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflating with a null parent leaves layout params to the list. The casts below
                // rely on the root types declared in item_suggest.
                convertView = View.inflate(getApplicationContext(), R.layout.item_suggest, null);
                holder.tv_topic = (TextView)convertView.findViewById(R.id.tv_item_suggest_topic);
                RelativeLayout.LayoutParams tv_topic_params = (RelativeLayout.LayoutParams)holder.tv_topic.getLayoutParams();
                tv_topic_params.setMargins((int)(24*UnicornApplication.WIDTH_RATE),0,0,(int)(12*UnicornApplication.HEIGHT_RATE));
                holder.tv_topic.setLayoutParams(tv_topic_params);
                holder.tv_topic.setTextSize(TypedValue.COMPLEX_UNIT_PX,30*UnicornApplication.FONT_SIZE_RATE);

                FrameLayout rl_vote = (FrameLayout)convertView.findViewById(R.id.fl_item_suggest_vote);
                RelativeLayout.LayoutParams rl_vote_params = (RelativeLayout.LayoutParams)rl_vote.getLayoutParams();
                rl_vote_params.height = (int)(200*UnicornApplication.HEIGHT_RATE);
                rl_vote_params.setMargins(0,(int)(30*UnicornApplication.HEIGHT_RATE),0,0);
                rl_vote.setLayoutParams(rl_vote_params);

                holder.ll_vote = (LinearLayout)convertView.findViewById(R.id.ll_item_suggest_vote);
                FrameLayout.LayoutParams ll_vote_params = (FrameLayout.LayoutParams)holder.ll_vote.getLayoutParams();
                ll_vote_params.height = (int)(70*UnicornApplication.HEIGHT_RATE);

                holder.result = (RelativeLayout)convertView.findViewById(R.id.rl_item_suggest_result);
                holder.vote1 = (Button)convertView.findViewById(R.id.bt_item_suggest_vote1);
                holder.vote1.setTextSize(TypedValue.COMPLEX_UNIT_PX,30*UnicornApplication.FONT_SIZE_RATE);
                holder.vote2 = (Button)convertView.findViewById(R.id.bt_item_suggest_vote2);
                holder.vote2.setTextSize(TypedValue.COMPLEX_UNIT_PX,30*UnicornApplication.FONT_SIZE_RATE);
                holder.tv_result1 = (TextView)convertView.findViewById(R.id.tv_item_suggest_result1);
                LinearLayout.LayoutParams tv_result1_params = (LinearLayout.LayoutParams)holder.tv_result1.getLayoutParams();
                tv_result1_params.setMargins((int)(32*UnicornApplication.WIDTH_RATE),0,0,0);
                holder.tv_result1.setLayoutParams(tv_result1_params);
                holder.tv_result1.setTextSize(TypedValue.COMPLEX_UNIT_PX,34*UnicornApplication.FONT_SIZE_RATE);
                TextView tv_percent1 = (TextView)convertView.findViewById(R.id.tv_item_suggest_percent1);
                tv_percent1.setTextSize(TypedValue.COMPLEX_UNIT_PX,20*UnicornApplication.FONT_SIZE_RATE);
                holder.pb_result1 = (ProgressBar)convertView.findViewById(R.id.pb_item_suggest_result1);
                RelativeLayout.LayoutParams pb_result1_params = (RelativeLayout.LayoutParams)holder.pb_result1.getLayoutParams();
                pb_result1_params.height = (int)(16*UnicornApplication.HEIGHT_RATE);
                pb_result1_params.setMargins((int)(114*UnicornApplication.WIDTH_RATE),0,(int)(28*UnicornApplication.WIDTH_RATE),0);
                holder.pb_result1.setLayoutParams(pb_result1_params);
                holder.tv_result1_text = (TextView)convertView.findViewById(R.id.tv_item_suggest_result1_text);
                RelativeLayout.LayoutParams tv_result1_text_params = (RelativeLayout.LayoutParams)holder.tv_result1_text.getLayoutParams();
                tv_result1_text_params.setMargins((int)(114*UnicornApplication.WIDTH_RATE),(int)(6*UnicornApplication.HEIGHT_RATE),0,0);
                holder.tv_result1_text.setLayoutParams(tv_result1_text_params);
                holder.tv_result1_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,20*UnicornApplication.FONT_SIZE_RATE);
                holder.tv_result2 = (TextView)convertView.findViewById(R.id.tv_item_suggest_result2);
                LinearLayout.LayoutParams tv_result2_params = (LinearLayout.LayoutParams)holder.tv_result2.getLayoutParams();
                tv_result2_params.setMargins((int)(32*UnicornApplication.WIDTH_RATE),0,0,0);
                holder.tv_result2.setTextSize(TypedValue.COMPLEX_UNIT_PX,34*UnicornApplication.FONT_SIZE_RATE);
                TextView tv_percent2 = (TextView)convertView.findViewById(R.id.tv_item_suggest_percent2);
                tv_percent2.setTextSize(TypedValue.COMPLEX_UNIT_PX,20*UnicornApplication.FONT_SIZE_RATE);
                holder.pb_result2 = (ProgressBar)convertView.findViewById(R.id.pb_item_suggest_result2);
                RelativeLayout.LayoutParams pb_result2_params = (RelativeLayout.LayoutParams)holder.pb_result2.getLayoutParams();
                pb_result2_params.height = (int)(16*UnicornApplication.HEIGHT_RATE);
                pb_result2_params.setMargins((int) (114 * UnicornApplication.WIDTH_RATE), 0, (int) (28 * UnicornApplication.WIDTH_RATE), 0);
                holder.pb_result2.setLayoutParams(pb_result2_params);
                holder.tv_result2_text = (TextView)convertView.findViewById(R.id.tv_item_suggest_result2_text);
                RelativeLayout.LayoutParams tv_result2_text_params = (RelativeLayout.LayoutParams)holder.tv_result2_text.getLayoutParams();
                tv_result2_text_params.setMargins((int) (114 * UnicornApplication.WIDTH_RATE), (int) (6 * UnicornApplication.HEIGHT_RATE), 0, 0);
                holder.tv_result2_text.setLayoutParams(tv_result2_text_params);
                holder.tv_result2_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * UnicornApplication.FONT_SIZE_RATE);
                // Storing the holder as the tag lets the else branch skip every findViewById call
                // on recycled rows.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Text and click listeners are set on every bind, because a recycled row may have last
            // shown another position.
            holder.tv_topic.setText(mData.get(position).topic);
            // Each row reads exactly the first two options: vote1 is option 0 and vote2 is option
            // 1. voteSubmit and the result lines follow the same order.
            holder.vote1.setText(mData.get(position).option.get(0).answer);
            holder.vote2.setText(mData.get(position).option.get(1).answer);
            // The anonymous listeners need a final reference, so the holder for this bind is
            // copied into holder1.
            final ViewHolder holder1 = holder;
            holder.vote1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A vote is sent only when Tools.notClick() returns false and a network is
                    // available. Otherwise the tap is ignored with no message.
                    if(!Tools.notClick()){
                        if(NetworkUtils.isNetworkAvailable()){
                            voteSubmit(mData.get(position).vote_id,mData.get(position).option.get(0).option_id,holder1);
                        }
                    }
                }
            });
            holder.vote2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!Tools.notClick()) {
                        if (NetworkUtils.isNetworkAvailable()) {
                            voteSubmit(mData.get(position).vote_id, mData.get(position).option.get(1).option_id, holder1);
                        }
                    }
                }
            });
            return convertView;
        }
        //提交投票
        private void voteSubmit(String vote_id, String option_id, final ViewHolder holder){
            // Posts one vote with the stored tokens, the poll id and the chosen option id. The
            // holder passed in is the row whose views the response will update.
            Map<String, String> params = new HashMap<String, String>();
            params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
            params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret",""));
            params.put("vote_id", vote_id);
            params.put("option_id", option_id);
            VolleyRequest.stringRequestPost(getApplicationContext(), "https://www.app.example/api_v1/Vip/doVote", "", params, new VolleyInterface(getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                @Override
                public void onMySuccess(String response) {
                    // The response's data list is read by position, index 0 for the first answer
                    // and 1 for the second, matching the button order.
                    VoteResult suggestVoteResult = JsonUtils.parseJsonToBean(response,VoteResult.class);
                    // Hiding the button strip and showing the result block switches the row from
                    // voting to results.
                    holder.ll_vote.setVisibility(View.GONE);
                    holder.result.setVisibility(View.VISIBLE);
                    final String ratio1 = suggestVoteResult.data.get(0).ratio;
                    // Each ratio string loses its last character before display and before the bar
                    // animation below.
                    holder.tv_result1.setText(subString(ratio1));
                    holder.tv_result1_text.setText(suggestVoteResult.data.get(0).answer);
                    final String ratio2 = suggestVoteResult.data.get(1).ratio;
                    holder.tv_result2.setText(subString(ratio2));
                    holder.tv_result2_text.setText(suggestVoteResult.data.get(1).answer);
                    // Animates both bars from zero toward their ratios without blocking the UI
                    // thread. Each of the 100 steps adds one hundredth of the ratio and then
                    // sleeps 10 ms, so a full run takes about one second.
                    new Thread(new Runnable() {
                        float count1 = 0;
                        float count2 = 0;

                        @Override
                        public void run() {
                            // For "20%", subString gives "20" and toInt gives 20, so count1 grows
                            // by 0.2 each step. The int cast in setProgress truncates, so the bar
                            // moves by one unit about every fifth step.
                            for (int j = 0; j < 100; j++) {
                                try {
                                    count1 = (float) (count1 + (Tools.toInt(subString(ratio1)) / 100.0));
                                    count2 = (float) (count2 + (Tools.toInt(subString(ratio2)) / 100.0));
                                    Thread.sleep(10);
                                    // ProgressBar must be updated on the UI thread, so each step
                                    // posts a Runnable. The Runnable reads the running counts when
                                    // it runs, not when it is posted.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            holder.pb_result1.setProgress((int) count1);
                                            holder.pb_result2.setProgress((int) count2);

                                        }
                                    });
                                } catch (Exception ex) {
                                    // An exception in one step is printed and the loop goes on, so
                                    // later steps still post their updates.
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }).start();
                }

                // A failed vote leaves the row unchanged, with both answer buttons still visible.
                @Override
                public void onMyError(VolleyError error) {
                }
            });
        }
        // 20%->20
        private String subString(String str){
             // Drops the last character, whatever it is, so the value must end in a single
             // trailing symbol such as a percent sign.
             return  str.substring(0,str.length()-1);
        }
    }

    /**
     * Caches the views of one row so that binding a recycled row needs no lookups. A separate
     * holder instance belongs to each inflated row.
     */
    static class ViewHolder{
        public TextView tv_topic;
        public LinearLayout ll_vote;
        public RelativeLayout result;
        public Button vote1,vote2;
        public  TextView tv_result1;
        public TextView tv_result1_text;
        public TextView tv_result2;
        public TextView tv_result2_text;
        public ProgressBar pb_result1,pb_result2;
    }


}
