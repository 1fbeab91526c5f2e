/*
 * Shows the refund progress of one order, named by the "order_id" intent extra, as a money header,
 * a refund time and a three-step timeline. onCreate first runs initView, which finds the views and
 * rescales their sizes, margins and text sizes from design pixels using the application's width,
 * height and font rates. It then runs getData, which posts the stored oauth tokens and the order
 * id. The reply is parsed into a RefundDetail and passed to initData, which fills in the amount
 * and time and highlights the step that matches the "cancel" status. Tapping the back image closes
 * the screen, and tapping the phone text opens a dialog that can start the dialer.
 */
package com.fenronix.unicorn;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.DynamicDrawableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenronix.unicorn.bean.RefundDetail;
import com.fenronix.unicorn.dialog.CustomerServiceDialog;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener. initView registers it on the back image and on the phone
 * text, and onClick tells the two apart by view id.
 */
public class RefundDetailActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * These views are fields because initView assigns and sizes them, and initData later changes
     * the circle images, step texts, money and time once the network reply arrives.
     */
    private ImageView mIv_back, mIv_step1, mIv_step2, mIv_step3, mIv_circle1, mIv_circle2, mIv_circle3, mIv_landscape_line1, mIv_portrait_line1, mIv_landscape_line2, mIv_landscape_line3, mIv_landscape_line4, mIv_phone;
    private TextView mTv_money, mTv_tksj, mTv_time, mTv_text1, mTv_text2, mTv_text3, mTv_text4, mTv_text5, mTv_text6, mTv_phone;
    private RelativeLayout mRl_money_time, mRl_time, mRl_step1, mRl_circle1, mRl_step2, mRl_circle2, mRl_step3, mRl_circle3;
    private LinearLayout mLl_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_detail);
        // initView runs before getData, so every field that the response handler writes to is
        // assigned before the request goes out.
        initView();
        getData();
    }

    /**************************************************************************
     * 方法名称: initView()
     * 功能描述: 初始化控件，设置尺寸、边距和字体
     * 参数: 无
     *************************************************************************/
    private void initView() {
        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_activity_refund_detail_title);
        // Each cast to RelativeLayout.LayoutParams in initView holds only while that view's parent
        // is a RelativeLayout. This includes the LinearLayout that holds the money, and any other
        // parent would throw a ClassCastException here.
        LayoutParams rl_title_params = (LayoutParams) rl_title.getLayoutParams();
        // Each size in initView is a design-pixel value multiplied by a rate and truncated by the
        // int cast. For example, with HEIGHT_RATE 0.75 the title height 88 becomes 66, and with
        // WIDTH_RATE 0.75 the back width 98 gives 73.5, which is truncated to 73.
        rl_title_params.height = (int) (88 * UnicornApplication.HEIGHT_RATE);
        // After its fields are edited, the params object is set back on the view so the view
        // requests a layout with the new size.
        rl_title.setLayoutParams(rl_title_params);

        mIv_back = (ImageView) findViewById(R.id.iv_activity_refund_detail_back);
        LayoutParams ib_back_params = (LayoutParams) mIv_back.getLayoutParams();
        ib_back_params.width = (int) (98 * UnicornApplication.WIDTH_RATE);
        mIv_back.setLayoutParams(ib_back_params);
        // The padding keeps the arrow small inside the wider 98-pixel touch area: 28 on the left,
        // 22 on the top and bottom, and none on the right, all scaled.
        mIv_back.setPadding((int) (28 * UnicornApplication.WIDTH_RATE), (int) (22 * UnicornApplication.HEIGHT_RATE), 0, (int) (22 * UnicornApplication.HEIGHT_RATE));
        mIv_back.setOnClickListener(this);

        TextView tv_title = (TextView) findViewById(R.id.tv_activity_refund_detail_title);
        // COMPLEX_UNIT_PX treats the scaled number as raw pixels, so the system's density and
        // font-scale settings do not enlarge it again. Only FONT_SIZE_RATE decides the size.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * UnicornApplication.FONT_SIZE_RATE);

        mTv_phone = (TextView) findViewById(R.id.tv_activity_refund_detail_phone);
        LayoutParams tv_phone_params = (LayoutParams) mTv_phone.getLayoutParams();
        tv_phone_params.setMargins(0, 0, (int) (28 * UnicornApplication.WIDTH_RATE), 0);
        mTv_phone.setLayoutParams(tv_phone_params);
        mTv_phone.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * UnicornApplication.FONT_SIZE_RATE);
        // Only the phone text gets the click listener. The phone icon next to it is sized and
        // given a margin but is not clickable.
        mTv_phone.setOnClickListener(this);

        mIv_phone = (ImageView) findViewById(R.id.iv_activity_refund_detail_phone);
        LayoutParams iv_phone_params = (LayoutParams) mIv_phone.getLayoutParams();
        iv_phone_params.width = (int) (20 * UnicornApplication.WIDTH_RATE);
        iv_phone_params.height = (int) (25 * UnicornApplication.HEIGHT_RATE);
        iv_phone_params.setMargins(0, 0, (int) (6 * UnicornApplication.WIDTH_RATE), 0);
        mIv_phone.setLayoutParams(iv_phone_params);

        mRl_money_time = (RelativeLayout) findViewById(R.id.rl_activity_refund_detail_moeny_and_time);
        LayoutParams rl_money_time_params = (LayoutParams) mRl_money_time.getLayoutParams();
        rl_money_time_params.height = (int) (200 * UnicornApplication.HEIGHT_RATE);
        mRl_money_time.setLayoutParams(rl_money_time_params);

        mLl_money = (LinearLayout) findViewById(R.id.ll_activity_refund_detail_money);
        LayoutParams ll_money_params = (LayoutParams) mLl_money.getLayoutParams();
        ll_money_params.height = (int) (70 * UnicornApplication.HEIGHT_RATE);
        // Inside the 200-pixel money-and-time block, the money row starts 53 down and is 70 tall,
        // so it ends at 123.
        ll_money_params.setMargins(0, (int) (53 * UnicornApplication.HEIGHT_RATE), 0, 0);
        mLl_money.setLayoutParams(ll_money_params);

        mTv_money = (TextView) findViewById(R.id.tv_activity_refund_detail_money);

        mRl_time = (RelativeLayout) findViewById(R.id.rl_activity_refund_detail_time);
        LayoutParams rl_time_params = (LayoutParams) mRl_time.getLayoutParams();
        // A top margin of 150 puts the time row below the money row, which ends at 123, and still
        // inside the 200-pixel block.
        rl_time_params.setMargins(0, (int) (150 * UnicornApplication.HEIGHT_RATE), 0, 0);
        mRl_time.setLayoutParams(rl_time_params);

        mTv_tksj = (TextView) findViewById(R.id.tv_activity_refund_detail_tksj);
        mTv_tksj.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * UnicornApplication.FONT_SIZE_RATE);

        mTv_time = (TextView) findViewById(R.id.tv_activity_refund_detail_time);
        LayoutParams tv_time_params = (LayoutParams) mTv_time.getLayoutParams();
        tv_time_params.setMargins((int) (40 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
        mTv_time.setLayoutParams(tv_time_params);
        mTv_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * UnicornApplication.FONT_SIZE_RATE);

        mIv_landscape_line1 = (ImageView) findViewById(R.id.iv_activity_refund_detail_landscape_line1);
        LayoutParams iv_landscape_line1_params = (LayoutParams) mIv_landscape_line1.getLayoutParams();
        iv_landscape_line1_params.width = (int) (694 * UnicornApplication.WIDTH_RATE);
        mIv_landscape_line1.setLayoutParams(iv_landscape_line1_params);

        mIv_portrait_line1 = (ImageView) findViewById(R.id.iv_activity_refund_detail_portrait_line1);
        LayoutParams iv_portrait_line1_params = (LayoutParams) mIv_portrait_line1.getLayoutParams();
        // The vertical line is 876 design pixels tall with a left margin of 169. The circles start
        // at 160 and are 20 wide, so the line runs down their column close to its middle at 170.
        iv_portrait_line1_params.height = (int) (876 * UnicornApplication.HEIGHT_RATE);
        iv_portrait_line1_params.setMargins((int) (169 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
        mIv_portrait_line1.setLayoutParams(iv_portrait_line1_params);

        mRl_step1 = (RelativeLayout) findViewById(R.id.rl_activity_refund_detail_step1);
        LayoutParams rl_step1_params = (LayoutParams) mRl_step1.getLayoutParams();
        // Each step row is placed only by its top margin: 108, 390 and 696. Consecutive steps are
        // therefore 282 and 306 design pixels apart, and moving a step means changing its margin
        // here.
        rl_step1_params.setMargins(0, (int) (108 * UnicornApplication.HEIGHT_RATE), 0, 0);
        mRl_step1.setLayoutParams(rl_step1_params);

        mIv_step1 = (ImageView) findViewById(R.id.iv_activity_refund_detail_step1);
        LayoutParams iv_step1_params = (LayoutParams) mIv_step1.getLayoutParams();
        iv_step1_params.width = (int) (21 * UnicornApplication.WIDTH_RATE);
        iv_step1_params.height = (int) (63 * UnicornApplication.HEIGHT_RATE);
        iv_step1_params.setMargins((int) (58 * UnicornApplication.WIDTH_RATE), 0, 0, 0);

        mRl_circle1 = (RelativeLayout) findViewById(R.id.rl_activity_refund_detail_circle1);
        LayoutParams rl_circle1_params = (LayoutParams) mRl_circle1.getLayoutParams();
        rl_circle1_params.width = (int) (20 * UnicornApplication.WIDTH_RATE);
        rl_circle1_params.height = (int) (20 * UnicornApplication.HEIGHT_RATE);
        // Every circle holder is a 20 by 20 box with a left margin of 160, so each covers design
        // pixels 160 to 180 and lines up on the vertical line.
        rl_circle1_params.setMargins((int) (160 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
        mRl_circle1.setLayoutParams(rl_circle1_params);

        mIv_circle1 = (ImageView) findViewById(R.id.iv_activity_refund_detail_circle1);

        mIv_landscape_line2 = (ImageView) findViewById(R.id.iv_activity_refund_detail_landscape_line2);
        LayoutParams iv_landscape_line2_params = (LayoutParams) mIv_landscape_line2.getLayoutParams();
        iv_landscape_line2_params.width = (int) (134 * UnicornApplication.WIDTH_RATE);
        // Each horizontal connector starts at 186, six pixels past the circle's right edge at 180.
        // With a width of 134 it ends at 186 + 134 = 320, which is the left margin shared by all
        // the step texts.
        iv_landscape_line2_params.setMargins((int) (186 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
        mIv_landscape_line2.setLayoutParams(iv_landscape_line2_params);

        mTv_text1 = (TextView) findViewById(R.id.tv_activity_refund_detail_text1);
        LayoutParams tv_text1_params = (LayoutParams) mTv_text1.getLayoutParams();
        // The odd-numbered texts are the step titles at size 30. They sit at the top of their step
        // row, starting where the connector ends.
        tv_text1_params.setMargins((int) (320 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
        mTv_text1.setLayoutParams(tv_text1_params);
        mTv_text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

        mTv_text2 = (TextView) findViewById(R.id.tv_activity_refund_detail_text2);
        LayoutParams tv_text2_params = (LayoutParams) mTv_text2.getLayoutParams();
        // The even-numbered texts are the detail lines at size 24. Each has the same 320 left
        // margin and a fixed top margin of 36, so it is placed by offset inside its step row, not
        // relative to the title above it.
        tv_text2_params.setMargins((int) (320 * UnicornApplication.WIDTH_RATE), (int) (36 * UnicornApplication.HEIGHT_RATE), 0, 0);
        mTv_text2.setLayoutParams(tv_text2_params);
        mTv_text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * UnicornApplication.FONT_SIZE_RATE);

        mRl_step2 = (RelativeLayout) findViewById(R.id.rl_activity_refund_detail_step2);
        LayoutParams rl_step2_params = (LayoutParams) mRl_step2.getLayoutParams();
        // The second step row starts 390 design pixels down, which leaves room for the first row's
        // title and detail line.
        rl_step2_params.setMargins(0, (int) (390 * UnicornApplication.HEIGHT_RATE), 0, 0);
        mRl_step2.setLayoutParams(rl_step2_params);

        mIv_step2 = (ImageView) findViewById(R.id.iv_activity_refund_detail_step2);
        LayoutParams iv_step2_params = (LayoutParams) mIv_step2.getLayoutParams();
        iv_step2_params.width = (int) (45 * UnicornApplication.WIDTH_RATE);
        iv_step2_params.height = (int) (64 * UnicornApplication.HEIGHT_RATE);
        iv_step2_params.setMargins((int) (52 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
        mIv_step2.setLayoutParams(iv_step2_params);

        mRl_circle2 = (RelativeLayout) findViewById(R.id.rl_activity_refund_detail_circle2);
        LayoutParams rl_circle2_params = (LayoutParams) mRl_circle2.getLayoutParams();
        rl_circle2_params.width = (int) (20 * UnicornApplication.WIDTH_RATE);
        rl_circle2_params.height = (int) (20 * UnicornApplication.HEIGHT_RATE);
        rl_circle2_params.setMargins((int) (160 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
        mRl_circle2.setLayoutParams(rl_circle2_params);

        mIv_circle2 = (ImageView) findViewById(R.id.iv_activity_refund_detail_circle2);

        mIv_landscape_line3 = (ImageView) findViewById(R.id.iv_activity_refund_detail_landscape_line3);
        LayoutParams iv_landscape_line3_params = (LayoutParams) mIv_landscape_line3.getLayoutParams();
        iv_landscape_line3_params.width = (int) (134 * UnicornApplication.WIDTH_RATE);
        iv_landscape_line3_params.setMargins((int) (186 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
        mIv_landscape_line3.setLayoutParams(iv_landscape_line3_params);

        mTv_text3 = (TextView) findViewById(R.id.tv_activity_refund_detail_text3);
        LayoutParams tv_text3_params = (LayoutParams) mTv_text3.getLayoutParams();
        tv_text3_params.setMargins((int) (320 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
        mTv_text3.setLayoutParams(tv_text3_params);
        mTv_text3.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

        mTv_text4 = (TextView) findViewById(R.id.tv_activity_refund_detail_text4);
        LayoutParams tv_text4_params = (LayoutParams) mTv_text4.getLayoutParams();
        tv_text4_params.setMargins((int) (320 * UnicornApplication.WIDTH_RATE), (int) (36 * UnicornApplication.HEIGHT_RATE), 0, 0);
        mTv_text4.setLayoutParams(tv_text4_params);
        mTv_text4.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * UnicornApplication.FONT_SIZE_RATE);

        mRl_step3 = (RelativeLayout) findViewById(R.id.rl_activity_refund_detail_step3);
        LayoutParams rl_step3_params = (LayoutParams) mRl_step3.getLayoutParams();
        // At 696 the third step row is the last one and still lies within the 876-pixel vertical
        // line.
        rl_step3_params.setMargins(0, (int) (696 * UnicornApplication.HEIGHT_RATE), 0, 0);
        mRl_step3.setLayoutParams(rl_step3_params);

        mIv_step3 = (ImageView) findViewById(R.id.iv_activity_refund_detail_step3);
        LayoutParams iv_step3_params = (LayoutParams) mIv_step3.getLayoutParams();
        iv_step3_params.width = (int) (43 * UnicornApplication.WIDTH_RATE);
        iv_step3_params.height = (int) (66 * UnicornApplication.HEIGHT_RATE);
        iv_step3_params.setMargins((int) (52 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
        mIv_step3.setLayoutParams(iv_step3_params);

        mRl_circle3 = (RelativeLayout) findViewById(R.id.rl_activity_refund_detail_circle3);
        LayoutParams rl_circle3_params = (LayoutParams) mRl_circle3.getLayoutParams();
        rl_circle3_params.width = (int) (20 * UnicornApplication.WIDTH_RATE);
        rl_circle3_params.height = (int) (20 * UnicornApplication.HEIGHT_RATE);
        rl_circle3_params.setMargins((int) (160 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
        mRl_circle3.setLayoutParams(rl_circle3_params);

        mIv_circle3 = (ImageView) findViewById(R.id.iv_activity_refund_detail_circle3);

        mIv_landscape_line4 = (ImageView) findViewById(R.id.iv_activity_refund_detail_landscape_line4);
        LayoutParams iv_landscape_line4_params = (LayoutParams) mIv_landscape_line4.getLayoutParams();
        iv_landscape_line4_params.width = (int) (134 * UnicornApplication.WIDTH_RATE);
        iv_landscape_line4_params.setMargins((int) (186 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
        mIv_landscape_line4.setLayoutParams(iv_landscape_line4_params);

        mTv_text5 = (TextView) findViewById(R.id.tv_activity_refund_detail_text5);
        LayoutParams tv_text5_params = (LayoutParams) mTv_text5.getLayoutParams();
        tv_text5_params.setMargins((int) (320 * UnicornApplication.WIDTH_RATE), 0, 0, 0);
        mTv_text5.setLayoutParams(tv_text5_params);
        mTv_text5.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

        mTv_text6 = (TextView) findViewById(R.id.tv_activity_refund_detail_text6);
        LayoutParams tv_text6_params = (LayoutParams) mTv_text6.getLayoutParams();
        tv_text6_params.setMargins((int) (320 * UnicornApplication.WIDTH_RATE), (int) (36 * UnicornApplication.HEIGHT_RATE), 0, 0);
        mTv_text6.setLayoutParams(tv_text6_params);
        mTv_text6.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * UnicornApplication.FONT_SIZE_RATE);
    }

    /**************************************************************************
     * 方法名称: getData()
     * 功能描述: 获取退款详情的数据
     * 参数: 无
     *************************************************************************/
    private void getData() {
        Map<String, String> params = new HashMap<String, String>();
        // Both tokens default to "", so when nothing is stored the request still sends the keys
        // with empty values.
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        // getStringExtra returns null when the starting intent has no "order_id" extra, and the
        // map then holds a null value for that key.
        params.put("order_id", getIntent().getStringExtra("order_id"));

        // The anonymous VolleyInterface subclass receives the request's result in onMySuccess or
        // onMyError. Only the success path changes the screen.
        VolleyRequest.stringRequestPost(getApplicationContext(), "https://www.shop.example/api_v1/Order/refund_log", "", params, new VolleyInterface(getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {

            @Override
            public void onMySuccess(String result) {
                // When parseJsonToBean returns null, initData is skipped and the layout keeps its
                // defaults. A non-null bean is used as is, with no check that data or its fields
                // are present.
                RefundDetail refundDetail = JsonUtils.parseJsonToBean(result, RefundDetail.class);
                if (refundDetail != null) {
                    initData(refundDetail);
                }
            }

            // Errors are ignored, so a failed request leaves the screen unfilled.
            @Override
            public void onMyError(VolleyError error) {

            }

        });
    }

    /**************************************************************************
     * 方法名称: initData(RefundDetail refundDetail)
     * 功能描述: 初始化数据
     * 参数: RefundDetail refundDetail: 该对象中包含解析后的退款详情数据
     *************************************************************************/
    private void initData(RefundDetail refundDetail) {
        // The money icon is drawn through an inline span. DynamicDrawableSpan measures itself from
        // the drawable's bounds, so setBounds decides how much room the icon takes: 23 by 35
        // design pixels, scaled. ALIGN_BASELINE puts the icon's bottom on the text baseline.
        DynamicDrawableSpan drawableSpan = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
            @Override
            public Drawable getDrawable() {
                Drawable drawable = getResources().getDrawable(R.drawable.balance_mybalance_icon_money2);
                drawable.setBounds(0, 0, (int) (23 * UnicornApplication.WIDTH_RATE), (int) (35 * UnicornApplication.HEIGHT_RATE));
                return drawable;
            }
        };
        // "我的余额" fills indices 0 to 3, the four spaces fill 4 to 7, and payable starts at index 8.
        // With payable "12.50" the string is 13 characters long, and a null payable is written as
        // the four characters "null".
        String balance = "我的余额" + "    " + refundDetail.data.payable;
        SpannableString spanText = new SpannableString(balance);
        // The int-only AbsoluteSizeSpan constructor takes pixels, so the label at indices 0 to 3
        // gets the scaled 30. The end index 4 is exclusive, which keeps the spaces out of the
        // span.
        spanText.setSpan(new AbsoluteSizeSpan((int) (30 * UnicornApplication.FONT_SIZE_RATE)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The image span covers indices 5 and 6 and draws the icon in place of those two spaces.
        // The spaces at 4 and 7 stay as single gaps on either side of it.
        spanText.setSpan(drawableSpan, 5, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The amount runs from index 8 to the end, so its length follows payable. In the "12.50"
        // example the span is 8 to 13, and the scaled size 58 makes the figure larger than the
        // label.
        spanText.setSpan(new AbsoluteSizeSpan((int) (58 * UnicornApplication.FONT_SIZE_RATE)), 8, balance.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTv_money.setText(spanText);

        // cancel_time is shown exactly as the server sent it, with no parsing or formatting.
        mTv_time.setText(refundDetail.data.cancel_time);

        // cancel chooses which of the three steps is current. The current circle gets
        // refund_progress_circle2 and its title and detail turn black, while the other circles get
        // circle1 and their texts turn gray. Any value other than "1", "2" or "3" changes nothing.
        // cancel must not be null, because equals is called on it.
        if (refundDetail.data.cancel.equals("1")) {
            mIv_circle1.setImageDrawable(getResources().getDrawable(R.drawable.refund_progress_circle2));
            mIv_circle2.setImageDrawable(getResources().getDrawable(R.drawable.refund_progress_circle1));
            mIv_circle3.setImageDrawable(getResources().getDrawable(R.drawable.refund_progress_circle1));

            mTv_text1.setTextColor(getResources().getColor(R.color.black));
            mTv_text2.setTextColor(getResources().getColor(R.color.black));
            mTv_text3.setTextColor(getResources().getColor(R.color.gray));
            mTv_text4.setTextColor(getResources().getColor(R.color.gray));
            mTv_text5.setTextColor(getResources().getColor(R.color.gray));
            mTv_text6.setTextColor(getResources().getColor(R.color.gray));
        } else if (refundDetail.data.cancel.equals("2")) {
            mIv_circle1.setImageDrawable(getResources().getDrawable(R.drawable.refund_progress_circle1));
            mIv_circle2.setImageDrawable(getResources().getDrawable(R.drawable.refund_progress_circle2));
            mIv_circle3.setImageDrawable(getResources().getDrawable(R.drawable.refund_progress_circle1));

            mTv_text1.setTextColor(getResources().getColor(R.color.gray));
            mTv_text2.setTextColor(getResources().getColor(R.color.gray));
            mTv_text3.setTextColor(getResources().getColor(R.color.black));
            mTv_text4.setTextColor(getResources().getColor(R.color.black));
            mTv_text5.setTextColor(getResources().getColor(R.color.gray));
            mTv_text6.setTextColor(getResources().getColor(R.color.gray));
        } else if (refundDetail.data.cancel.equals("3")) {
            mIv_circle1.setImageDrawable(getResources().getDrawable(R.drawable.refund_progress_circle1));
            mIv_circle2.setImageDrawable(getResources().getDrawable(R.drawable.refund_progress_circle1));
            mIv_circle3.setImageDrawable(getResources().getDrawable(R.drawable.refund_progress_circle2));

            mTv_text1.setTextColor(getResources().getColor(R.color.gray));
            mTv_text2.setTextColor(getResources().getColor(R.color.gray));
            mTv_text3.setTextColor(getResources().getColor(R.color.gray));
            mTv_text4.setTextColor(getResources().getColor(R.color.gray));
            mTv_text5.setTextColor(getResources().getColor(R.color.black));
            mTv_text6.setTextColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two ids registered in initView are handled. Any other id matches no case and
        // does nothing.
        switch (v.getId()) {
            case R.id.iv_activity_refund_detail_back:
                // finish closes this screen and returns to the activity below it in the back
                // stack.
                finish();
                break;
            case R.id.tv_activity_refund_detail_phone:
                // The dialog is built fresh on each tap, so repeated taps create separate dialogs.
                showCustomerServiceDialog();
                break;
        }
    }

    /***********************************************************
     * 方法名称: showCustomerServiceDialog()
     * 功能描述: 显示联系客服的提示对话框
     * 参数: 无
     **********************************************************/
    protected void showCustomerServiceDialog() {
        // 创建对话框构建器
        CustomerServiceDialog.Builder builder = new CustomerServiceDialog.Builder(this);

        // 监听对话框的positiveButton确定按钮事件
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The number is read when the confirm button is tapped, not when the dialog is
                // built, so it uses whatever "phone_400" value is stored at that moment. If
                // nothing is stored it is "", and the dialer opens with "tel:" and no number.
                String number = SharedPreferenceUtils.getString("phone_400", "");
                Intent intent = new Intent();
                // ACTION_DIAL only opens the dialer with the number filled in and leaves placing
                // the call to the user, so no call permission is needed.
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + number));
                startActivity(intent);
                // The dialog is dismissed after the dialer is started, so it is gone when the user
                // comes back to this screen.
                dialog.dismiss();
            }
        });

        // 监听对话框的negativeButton取消按钮事件
        builder.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only closes the dialog. No intent is sent and no stored value
                // changes.
                dialog.dismiss();
            }
        });

        // 创建Dialog对象
        builder.create().show();
    }

}
