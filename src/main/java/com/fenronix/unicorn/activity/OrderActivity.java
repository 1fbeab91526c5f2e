/*
 * Lists orders under four tabs: four text buttons jump a custom ViewPager to pages 0 to 3, and the
 * pages are fragments supplied by OrderFragmentFactory through OrderPagerAdapter. The pressed
 * button is drawn black and the others gray. The factory is closed when the activity is destroyed,
 * after which its fragments are no longer used here.
 */
package com.fenronix.unicorn.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.fragment.OrderFragmentFactory;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.view.MViewPager;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;

public class OrderActivity extends SwipeBackActivity implements View.OnClickListener {

    private ImageView mIv_back;
    private Button mAll;
    private Button mWaitServicer;
    private Button mWaitEvaluate;
    private Button mCompleted;
    private MViewPager mMvp_orders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        initView();
        initData();
    }

    /**
     * 初始化view,适配大小
     */
    private void initView() {
        // Heights use HEIGHT_RATE, widths and horizontal padding WIDTH_RATE, so each axis scales
        // on its own.
        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_activity_order_title);
        LayoutParams rl_title_params = (LayoutParams) rl_title.getLayoutParams();
        rl_title_params.height = (int) (88 * UnicornApplication.HEIGHT_RATE);
        rl_title.setLayoutParams(rl_title_params);

        mIv_back = (ImageView) findViewById(R.id.iv_activity_order_back);
        RelativeLayout.LayoutParams ib_back_params = (LayoutParams) mIv_back.getLayoutParams();
        ib_back_params.width = (int) (98 * UnicornApplication.WIDTH_RATE);
        mIv_back.setLayoutParams(ib_back_params);
        mIv_back.setPadding((int) (28 * UnicornApplication.WIDTH_RATE), (int) (22 * UnicornApplication.HEIGHT_RATE),
                0, (int) (22 * UnicornApplication.HEIGHT_RATE));
        
        TextView tv_title = (TextView) findViewById(R.id.tv_activity_order_title);
        // Size is given in raw pixels so the scaled value is used as is, without further sp
        // conversion.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * UnicornApplication.FONT_SIZE_RATE);

        mAll = (Button) findViewById(R.id.bt_activity_order_all);
        mWaitServicer = (Button) findViewById(R.id.bt_activity_order_await_service);
        mWaitEvaluate = (Button) findViewById(R.id.bt_activity_order_await_evaluate);
        mCompleted = (Button) findViewById(R.id.bt_activity_order_completed);
        mMvp_orders = (MViewPager) findViewById(R.id.mvp_activity_order_orders);
    }

    private void initData() {
        mIv_back.setOnClickListener(this);
        mAll.setOnClickListener(this);
        mWaitServicer.setOnClickListener(this);
        mWaitEvaluate.setOnClickListener(this);
        mCompleted.setOnClickListener(this);

        // Measures the pager with unspecified width and height specs, since 0 encodes
        // MeasureSpec.UNSPECIFIED.
        mMvp_orders.measure(0, 0);
        // With four pages, a limit of 3 keeps every other page alive from any position, so
        // switching tabs does not destroy their fragments.
        mMvp_orders.setOffscreenPageLimit(3);
        mMvp_orders.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions 0 to 3 each fetch that tab's fragment from the factory and discard the
                // result; any other position does nothing. Button colors are changed only in
                // onClick, not on page selection.
                switch (position) {
                    case 0:
                        OrderFragmentFactory.getTabFragment(0);
                        break;

                    case 1:
                        OrderFragmentFactory.getTabFragment(1);
                        break;

                    case 2:
                        OrderFragmentFactory.getTabFragment(2);
                        break;

                    case 3:
                        OrderFragmentFactory.getTabFragment(3);
                        break;
                }

            }
        });

        // The adapter is set after the limit and listener, so the first page load already uses
        // them.
        mMvp_orders.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
    }

    /**
     * Page count and indices must match the four buttons and the cases in onClick and
     * onPageSelected.
     */
    public class OrderPagerAdapter extends FragmentStatePagerAdapter {

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            // Fragments come from the factory, not from new instances here; a recreated page gets
            // whatever the factory returns for that index.
            Fragment fragment = OrderFragmentFactory.getTabFragment(position);
            return fragment;
        }

    }

    @Override
    protected void onDestroy() {
        // Closed before super.onDestroy so the factory is released while the activity is still
        // torn down in order.
        OrderFragmentFactory.closeFactory();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_activity_order_back:
                finish();
                break;

            case R.id.bt_activity_order_all:
                // Each tab case colors its own button black and the other three gray, then jumps
                // to its page.
                mAll.setTextColor(getResources().getColor(R.color.black));
                mWaitServicer.setTextColor(getResources().getColor(R.color.gray));
                mWaitEvaluate.setTextColor(getResources().getColor(R.color.gray));
                mCompleted.setTextColor(getResources().getColor(R.color.gray));
                // Passing false switches pages without the smooth-scroll animation.
                mMvp_orders.setCurrentItem(0, false);
                break;

            case R.id.bt_activity_order_await_service:
                mAll.setTextColor(getResources().getColor(R.color.gray));
                mWaitServicer.setTextColor(getResources().getColor(R.color.black));
                mWaitEvaluate.setTextColor(getResources().getColor(R.color.gray));
                mCompleted.setTextColor(getResources().getColor(R.color.gray));
                mMvp_orders.setCurrentItem(1, false);
                break;

            case R.id.bt_activity_order_await_evaluate:
                mAll.setTextColor(getResources().getColor(R.color.gray));
                mWaitServicer.setTextColor(getResources().getColor(R.color.gray));
                mWaitEvaluate.setTextColor(getResources().getColor(R.color.black));
                mCompleted.setTextColor(getResources().getColor(R.color.gray));
                mMvp_orders.setCurrentItem(2, false);
                break;

            case R.id.bt_activity_order_completed:
                mAll.setTextColor(getResources().getColor(R.color.gray));
                mWaitServicer.setTextColor(getResources().getColor(R.color.gray));
                mWaitEvaluate.setTextColor(getResources().getColor(R.color.gray));
                mCompleted.setTextColor(getResources().getColor(R.color.black));
                mMvp_orders.setCurrentItem(3, false);
                break;
        }
    }

}
