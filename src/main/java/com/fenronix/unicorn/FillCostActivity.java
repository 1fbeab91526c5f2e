/*
 * Lets the user add an extra charge to an existing order and pay it. onCreate builds and scales
 * every view, then getData posts the saved token pair and the intent's order_id; a parsed reply
 * fills the labels and option list through initData, and the list adapter reads the shared
 * mFillCost field directly. A text watcher keeps the amount field to a price with at most two
 * decimals and at most 1000000. Pay posts that amount to create a sub-order, opens
 * OrderPayActivity, and a RESULT_OK from it is passed back to this activity's caller before it
 * finishes.
 */
package com.fenronix.unicorn;

import static com.fenronix.unicorn.global.UnicornApplication.FONT_SIZE_RATE;
import static com.fenronix.unicorn.global.UnicornApplication.HEIGHT_RATE;
import static com.fenronix.unicorn.global.UnicornApplication.WIDTH_RATE;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenronix.unicorn.activity.OrderPayActivity;
import com.fenronix.unicorn.bean.FillCost;
import com.fenronix.unicorn.bean.FillCostOrder;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.view.CustomListView;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleySingleton;
import com.fenronix.unicorn.volley.VolleySingleton.CallBack;

import java.util.HashMap;
import java.util.Map;

public class FillCostActivity extends SwipeBackActivity implements OnClickListener {
    /**
     * Request code for the payment screen; onActivityResult only reacts to this code.
     */
    private static final int NOW_PAY = 0;
    
    private TextView mTv_order_number;//订单编号
    private TextView mTv_status_title;//订单状态
    private CustomListView mClv_opt;//操作选项列表
    private TextView mTv_coupon_price;//代金券
    private TextView mTv_payable;//应付款
    private EditText mEt_price;//补单费用金额
    
    /**
     * Parsed reply of the extra-page request; it stays null until getData succeeds, which is why
     * the adapter that reads it is only installed from initData.
     */
    private FillCost mFillCost;
    
    /**
     * Holds the amount with its last character dropped when the typed value is over the limit; it
     * is only read inside the same watcher call that sets it.
     */
    private CharSequence mLastS;//超过上限时去掉最后一位后的输入
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, whose findViewById calls depend on the inflated layout.
        setContentView(R.layout.activity_fill_cost);
        
        initView();
        // The request is asynchronous, so the views are built first and filled later by initData
        // from the success callback.
        getData();
    }
    
    /**
     * @category 获取数据
     * */
    private void getData() {
        Map<String,String> requestParams = new HashMap<String,String>();
        // Both tokens fall back to an empty string when none is saved, so the request is still
        // sent and the server decides how to answer.
        requestParams.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        requestParams.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        // The same order_id extra is read again by fillCostOrder and forwarded to the payment
        // screen.
        requestParams.put("order_id", getIntent().getStringExtra("order_id"));
        VolleySingleton.getVolleySingleton(this).StringPost("https://www.beauty-service.example/api_v1/SubOrder/extra_page", "", requestParams, new CallBack() {
            
            @Override
            public void runOnUiThread(String result) {
                // If parsing yields null, initData is skipped and the labels stay empty with no
                // message; only a failed request shows the toast below.
                mFillCost = JsonUtils.parseJsonToBean(result, FillCost.class);
                if (mFillCost != null) {
                    initData();
                }
            }
        }, new CallBack() {
            
            @Override
            public void runOnUiThread(String result) {
                // Shown for any failed request; the result text is not used.
                MToast.show("加载失败");
            }
        });
    }

    /**
     * @category 初始化视图
     * */
    private void initView() {
        //设置标题栏
        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_activity_fill_cost_title);
        RelativeLayout.LayoutParams rl_title_params = (RelativeLayout.LayoutParams) rl_title.getLayoutParams();
        rl_title_params.height = (int) (88*HEIGHT_RATE);
        rl_title.setLayoutParams(rl_title_params);
        
        ImageView iv_back = (ImageView) findViewById(R.id.iv_activity_fill_cost_back);
        RelativeLayout.LayoutParams iv_back_params = (RelativeLayout.LayoutParams) iv_back.getLayoutParams();
        iv_back_params.width = (int) (98*WIDTH_RATE);
        iv_back.setLayoutParams(iv_back_params);
        iv_back.setPadding((int) (28*WIDTH_RATE), (int) (22*HEIGHT_RATE), 0, (int) (22*HEIGHT_RATE));
        // The back arrow and both buttons share the activity's onClick, which tells them apart by
        // view id.
        iv_back.setOnClickListener(this);
        
        TextView tv_title = (TextView) findViewById(R.id.tv_activity_fill_cost_title);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34*FONT_SIZE_RATE);
        
        mTv_order_number = (TextView) findViewById(R.id.tv_activity_fill_cost_order_number);
        RelativeLayout.LayoutParams tv_order_number_params = (RelativeLayout.LayoutParams) mTv_order_number.getLayoutParams();
        tv_order_number_params.height = (int) (80*HEIGHT_RATE);
        mTv_order_number.setLayoutParams(tv_order_number_params);
        // The 56-unit left padding matches the 28-unit margin plus 28-unit padding used by the
        // order info rows below.
        mTv_order_number.setPadding((int) (56*WIDTH_RATE), 0, 0, 0);
        mTv_order_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*FONT_SIZE_RATE);

        LinearLayout ll_order_info = (LinearLayout) findViewById(R.id.ll_activity_fill_cost_order_info);
        RelativeLayout.LayoutParams ll_order_info_params = (RelativeLayout.LayoutParams) ll_order_info.getLayoutParams();
        ll_order_info_params.setMargins((int) (28*WIDTH_RATE), 0, (int) (28*WIDTH_RATE), 0);
        ll_order_info.setLayoutParams(ll_order_info_params);
        
        RelativeLayout rl_order_title = (RelativeLayout) findViewById(R.id.rl_activity_fill_cost_order_title);
        // This row's parent is a LinearLayout, so its params are cast to
        // LinearLayout.LayoutParams; casting to the wrong params type throws ClassCastException.
        LinearLayout.LayoutParams rl_order_title_params = (LinearLayout.LayoutParams) rl_order_title.getLayoutParams();
        rl_order_title_params.height = (int) (80*HEIGHT_RATE);
        rl_order_title.setLayoutParams(rl_order_title_params);
        rl_order_title.setPadding((int) (28*WIDTH_RATE), 0, (int) (28*WIDTH_RATE), 0);
       
        TextView tv_main_order = (TextView) findViewById(R.id.tv_activity_fill_cost_main_order);
        tv_main_order.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*FONT_SIZE_RATE);
        
        mTv_status_title = (TextView) findViewById(R.id.tv_activity_fill_cost_status_title);
        mTv_status_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*FONT_SIZE_RATE);
        
        mClv_opt = (CustomListView) findViewById(R.id.clv_activity_fill_cost_opt);
        mClv_opt.setPadding((int) (28*WIDTH_RATE), 0, (int) (28*WIDTH_RATE), 0);
        
        //代金券
        RelativeLayout rl_coupon = (RelativeLayout) findViewById(R.id.rl_activity_fill_cost_coupon);
        LinearLayout.LayoutParams rl_coupon_params = (LinearLayout.LayoutParams) rl_coupon.getLayoutParams();
        rl_coupon_params.height = (int) (80*HEIGHT_RATE);
        rl_coupon.setLayoutParams(rl_coupon_params);
        rl_coupon.setPadding((int) (28*WIDTH_RATE), 0, (int) (28*WIDTH_RATE), 0);
        
        TextView tv_coupon_hint = (TextView) findViewById(R.id.tv_activity_fill_cost_coupon_hint);
        tv_coupon_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*FONT_SIZE_RATE);
        
        mTv_coupon_price = (TextView) findViewById(R.id.tv_activity_fill_cost_coupon_price);
        mTv_coupon_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*FONT_SIZE_RATE);
        
        //应付款
        RelativeLayout rl_payable = (RelativeLayout) findViewById(R.id.rl_activity_fill_cost_payable);
        LinearLayout.LayoutParams rl_payable_params = (LinearLayout.LayoutParams) rl_payable.getLayoutParams();
        rl_payable_params.height = (int) (80*HEIGHT_RATE);
        rl_payable.setLayoutParams(rl_payable_params);
        rl_payable.setPadding((int) (28*WIDTH_RATE), 0, (int) (28*WIDTH_RATE), 0);
       
        TextView tv_payable_hint = (TextView) findViewById(R.id.tv_activity_fill_cost_payable_hint);
        RelativeLayout.LayoutParams tv_payable_hint_params = (RelativeLayout.LayoutParams) tv_payable_hint.getLayoutParams();
        tv_payable_hint_params.setMargins(0, 0, (int) (100*WIDTH_RATE), 0);
        tv_payable_hint.setLayoutParams(tv_payable_hint_params);
        tv_payable_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*FONT_SIZE_RATE);
        
        mTv_payable = (TextView) findViewById(R.id.tv_activity_fill_cost_payable);
        mTv_payable.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*FONT_SIZE_RATE);
        
        //补单费用
        TextView tv_price_title = (TextView) findViewById(R.id.tv_activity_fill_cost_price_title);
        RelativeLayout.LayoutParams tv_price_title_params = (RelativeLayout.LayoutParams) tv_price_title.getLayoutParams();
        tv_price_title_params.height = (int) (80*HEIGHT_RATE);
        tv_price_title.setLayoutParams(tv_price_title_params);
        tv_price_title.setPadding((int) (56*WIDTH_RATE), 0, 0, 0);
        tv_price_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*FONT_SIZE_RATE);
        
        RelativeLayout rl_price = (RelativeLayout) findViewById(R.id.rl_activity_fill_cost_price);
        RelativeLayout.LayoutParams rl_price_params = (RelativeLayout.LayoutParams) rl_price.getLayoutParams();
        rl_price_params.height = (int) (80*HEIGHT_RATE);
        rl_price_params.setMargins((int) (28*WIDTH_RATE), 0, (int) (28*WIDTH_RATE), 0);
        rl_price.setLayoutParams(rl_price_params);
        
        TextView tv_money_icon = (TextView) findViewById(R.id.tv_activity_fill_cost_money_icon);
        RelativeLayout.LayoutParams tv_money_icon_params = (RelativeLayout.LayoutParams) tv_money_icon.getLayoutParams();
        tv_money_icon_params.setMargins((int) (28*WIDTH_RATE), 0, 0, 0);
        tv_money_icon.setLayoutParams(tv_money_icon_params);
        tv_money_icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*FONT_SIZE_RATE);
        
        mEt_price = (EditText) findViewById(R.id.et_activity_fill_cost_price);
        RelativeLayout.LayoutParams et_price_params = (RelativeLayout.LayoutParams) mEt_price.getLayoutParams();
        et_price_params.height = (int) (80*HEIGHT_RATE);
        et_price_params.setMargins((int) (28*WIDTH_RATE), 0, (int) (28*WIDTH_RATE), 0);
        mEt_price.setLayoutParams(et_price_params);
        mEt_price.setPadding((int) (28*WIDTH_RATE), 0, (int) (28*WIDTH_RATE), 0);
        mEt_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*FONT_SIZE_RATE);
        //数据监听
        mEt_price.addTextChangedListener(new TextWatcher() {

            // Each rule below that rewrites the text calls setText, which fires this watcher again
            // with the new text, so the rules run over again until the text passes them unchanged.
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                //判断小数点后只能有两位
                if (s.toString().contains(".")) {
                    // Counts the digits after the point: for "12.345" indexOf gives 2 and 6-1-2 =
                    // 3 > 2, so the text is cut to subSequence(0, 5) = "12.34" and the cursor
                    // moved to its end.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".")+3);
                        mEt_price.setText(s);
                        mEt_price.setSelection(s.length());
                    }
                }
                //判断是否只输入了小数点
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0"+s;
                    mEt_price.setText(s);
                    mEt_price.setSelection(2);
                }
                //如果开头是0且第二位不是小数点，则只保留0
                if (s.toString().startsWith("0")&&s.toString().trim().length()>1) {
                    if(!s.toString().substring(1, 2).equals(".")) {
                        mEt_price.setText(s.subSequence(0, 1));
                        mEt_price.setSelection(1);
                        return;
                    }
                }
                //数字不能大于上限
                if (!TextUtils.isEmpty(s.toString())) {
                    // A value above 1000000 loses its last typed character: "1000001" becomes
                    // "100000" and the warning toast is shown, while exactly 1000000 is allowed.
                    if (Double.valueOf(s.toString())>1000000) {
                        mLastS = s.toString().subSequence(0, s.toString().length()-1);
                        if (!TextUtils.equals(s.toString(), mLastS)) {
                            mEt_price.setText(mLastS);
                            mEt_price.setSelection(mLastS.length());
                        }
                        MToast.show("输入金额超过上限，请核对后重新输入");
                    }
                }
                   
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
                
            }
        });
        
        RelativeLayout rl_buttons = (RelativeLayout) findViewById(R.id.rl_activity_fill_cost_buttons);
        RelativeLayout.LayoutParams rl_buttons_params = (RelativeLayout.LayoutParams) rl_buttons.getLayoutParams();
        rl_buttons_params.height = (int) (70*HEIGHT_RATE);
        rl_buttons_params.setMargins(0, (int) (200*HEIGHT_RATE), 0, 0);
        rl_buttons.setLayoutParams(rl_buttons_params);
        rl_buttons.setPadding((int) (52*WIDTH_RATE), 0, (int) (52*WIDTH_RATE), 0);
        
        Button bt_cancel_order = (Button) findViewById(R.id.bt_activity_fill_cost_cancel_order);
        RelativeLayout.LayoutParams bt_cancel_order_params = (RelativeLayout.LayoutParams) bt_cancel_order.getLayoutParams();
        bt_cancel_order_params.width = (int) (250*WIDTH_RATE);
        bt_cancel_order.setLayoutParams(bt_cancel_order_params);
        bt_cancel_order.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*FONT_SIZE_RATE);
        bt_cancel_order.setOnClickListener(this);
        
        Button bt_pay = (Button) findViewById(R.id.bt_activity_fill_cost_pay);
        RelativeLayout.LayoutParams bt_pay_params = (RelativeLayout.LayoutParams) bt_pay.getLayoutParams();
        bt_pay_params.width = (int) (250*WIDTH_RATE);
        bt_pay.setLayoutParams(bt_pay_params);
        bt_pay.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*FONT_SIZE_RATE);
        bt_pay.setOnClickListener(this);
    }
    
    /**
     * @category 初始化数据
     * */
    private void initData() {
        // Called only from the success callback with a non-null mFillCost; data and each of its
        // fields are read directly.
        mTv_order_number.setText("订单编号："+mFillCost.data.order_number);
        mTv_status_title.setText(mFillCost.data.status_title);
        // With an empty option list no adapter is set and the list stays blank.
        if (mFillCost.data.opt.size()>0) {
            mClv_opt.setAdapter(new FillCostOptAdapter());
        }
        mTv_coupon_price.setText("-"+"\u00A5"+mFillCost.data.coupon_price);
        mTv_payable.setText("\u00A5"+mFillCost.data.payable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_activity_fill_cost_back:
            finish();
            break;
        case R.id.bt_activity_fill_cost_cancel_order:
            MToast.show("取消订单");
            break;
        case R.id.bt_activity_fill_cost_pay:
            //点击支付生成订单
            fillCostOrder();
            break;
        }
    }
    
    /**
     * @category 订单生成
     * */
    private void fillCostOrder() {
        Map<String,String> requestParams = new HashMap<String,String>();
        requestParams.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        requestParams.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        requestParams.put("order_id", getIntent().getStringExtra("order_id"));
        // The amount must be non-empty and above zero, so "0" or "0." shows the prompt and nothing
        // is sent; otherwise the text goes to the server as typed, so "12." is sent unchanged.
        if (!TextUtils.isEmpty(mEt_price.getText().toString()) && Double.valueOf(mEt_price.getText().toString())>0) {
            requestParams.put("payable", mEt_price.getText().toString());
        }else{
            MToast.show("请输入订单差价");
            return;
        }
        
        VolleySingleton.getVolleySingleton(FillCostActivity.this).StringPost("https://www.beauty-service.example/api_v1/SubOrder/sub_order", "", requestParams, new CallBack() {
            
            @Override
            public void runOnUiThread(String result) {
                FillCostOrder fillCostOrder = JsonUtils.parseJsonToBean(result, FillCostOrder.class);
                // A reply that cannot be parsed gets the same message as a failed request.
                if (fillCostOrder == null) {
                    MToast.show("网络异常，请稍后重试");
                    return;
                }
                // Only status "1" continues to payment; any other status shows the server's msg
                // text.
                if (TextUtils.equals(fillCostOrder.status, "1")) {
                    Intent intent = new Intent(FillCostActivity.this, OrderPayActivity.class);
                    intent.putExtra("order_number", fillCostOrder.data.sub_number);
                    intent.putExtra("total_money", fillCostOrder.data.payable);
                    intent.putExtra("account", fillCostOrder.data.account);
                    intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
                    intent.putExtra("countdown", fillCostOrder.data.countdown);
                    intent.putExtra("sub_order_id", fillCostOrder.data.sub_order_id);//子订单号
                    // The parent order_id is passed again from this activity's own intent next to
                    // the new sub_order_id, and "from" is always "3" here.
                    intent.putExtra("from", "3");
                    // Started for a result so that onActivityResult can close this screen once
                    // payment succeeds.
                    startActivityForResult(intent, NOW_PAY);
                } else {
                    MToast.show(fillCostOrder.msg);
                }
            }
        }, new CallBack() {
            
            @Override
            public void runOnUiThread(String result) {
                MToast.show("网络异常，请稍后重试");
            }
        });
    }
    
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled payment, leaves this screen open so the user
        // can pay again.
        if (resultCode==RESULT_OK) {
            switch (requestCode) {
            case NOW_PAY:
                // Passes success on to whichever activity started this one, then closes this
                // screen.
                setResult(RESULT_OK);
                finish();
                break;
            }
        }
    }

    //订单操作列表适配器
    private class FillCostOptAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Reads mFillCost itself rather than a copy, so the list always shows the options of
            // the current mFillCost.
            return mFillCost.data.opt.size();
        }

        @Override
        public Object getItem(int position) {
            return mFillCost.data.opt.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no ids of their own, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: a row is inflated, sized and tagged only when convertView is null; a
            // recycled row reuses its stored views and only gets new text below.
            ViewHolder holder = null;
            if (convertView==null) {
                convertView = View.inflate(FillCostActivity.this, R.layout.item_fill_cost_opt, null);
                
                holder = new ViewHolder();
                holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item_fill_cost_item);
                RelativeLayout.LayoutParams rl_item_params = (RelativeLayout.LayoutParams) holder.rl_item.getLayoutParams();
                rl_item_params.height = (int) (80*HEIGHT_RATE);
                holder.rl_item.setLayoutParams(rl_item_params);
                holder.brand = (TextView) convertView.findViewById(R.id.tv_item_fill_cost_opt_brand);
                holder.brand.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*FONT_SIZE_RATE);
                holder.item = (TextView) convertView.findViewById(R.id.tv_item_fill_cost_opt_item);
                holder.item.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*FONT_SIZE_RATE);
                holder.hair = (TextView) convertView.findViewById(R.id.tv_item_fill_cost_opt_hair);
                holder.hair.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*FONT_SIZE_RATE);
                holder.price = (TextView) convertView.findViewById(R.id.tv_item_fill_cost_opt_price);
                holder.price.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*FONT_SIZE_RATE);
                
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.brand.setText(mFillCost.data.opt.get(position).brand);
            holder.item.setText(mFillCost.data.opt.get(position).item.trim());
            // hair is shown in full-width parentheses when present and otherwise cleared, so a
            // recycled row does not keep text from an earlier position.
            if (!TextUtils.isEmpty(mFillCost.data.opt.get(position).hair)) {
                holder.hair.setText("（"+mFillCost.data.opt.get(position).hair+"）");
            } else {
                holder.hair.setText("");
            }
            
            // Float.valueOf compares numerically, so "0", "0.0" and "0.00" all show as free; the
            // compound drawables are removed only in this branch.
            if (Float.valueOf(mFillCost.data.opt.get(position).price)==0) {
                holder.price.setText("免费");
                holder.price.setCompoundDrawables(null, null, null, null);
            }else {
                holder.price.setText("\u00A5"+mFillCost.data.opt.get(position).price);
                // Priced rows get a small 6-unit left padding before the yuan sign.
                holder.price.setPadding((int) (6*WIDTH_RATE), 0, 0, 0);
            }
            
           
            return convertView;
        }
        
    }
    
    /**
     * Holds a row's views so getView can refill a recycled row without calling findViewById for
     * each field again.
     */
    static class ViewHolder {
        public RelativeLayout rl_item;//每项布局
        public TextView brand;//品牌
        public TextView item;//项目
        public TextView hair;//头发性状
        public TextView price;//价格
    }
}
