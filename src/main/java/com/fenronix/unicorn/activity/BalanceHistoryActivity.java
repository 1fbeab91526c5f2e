/*
 * Shows balance history in three pages — consumption, recharge and refund — inside a ViewPager
 * whose fragments come from BalanceHistoryFragmentFactory. Tapping a tab label recolours the
 * labels and jumps the pager to that page without animation. Each page selection, whether by tap
 * or swipe, calls the matching fragment's load method. The factory is closed when the activity is
 * destroyed.
 */
package com.fenronix.unicorn.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.fragment.BalanceHistoryFragmentFactory;
import com.fenronix.unicorn.fragment.ConsumeHistoryFragment;
import com.fenronix.unicorn.fragment.RechargeHistoryFragment;
import com.fenronix.unicorn.fragment.RefundHistoryFragment;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.view.MViewPager;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;

/**
 * 余额记录
 */
public class BalanceHistoryActivity extends SwipeBackActivity implements View.OnClickListener {

    private ImageView mIv_back;
    private TextView mTv_consume;
    private TextView mTv_recharge;
    private TextView mTv_refund;
    private MViewPager mMvp_history;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_history);
        initView();
        initData();
    }

    /**
     * Scales the title bar, back arrow, tab row margins and label text from design sizes using the
     * application's width, height and font rates.
     */
    private void initView() {
        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_activity_balance_history_title);
        RelativeLayout.LayoutParams rl_title_params = (RelativeLayout.LayoutParams) rl_title.getLayoutParams();
        rl_title_params.height = (int) (88 * UnicornApplication.HEIGHT_RATE);
        rl_title.setLayoutParams(rl_title_params);
        mIv_back = (ImageView) findViewById(R.id.iv_activity_balance_history_back);
        RelativeLayout.LayoutParams ib_back_params = (RelativeLayout.LayoutParams) mIv_back.getLayoutParams();
        ib_back_params.width = (int) (98 * UnicornApplication.WIDTH_RATE);
        mIv_back.setLayoutParams(ib_back_params);
        mIv_back.setPadding((int) (28 * UnicornApplication.WIDTH_RATE), (int) (22 * UnicornApplication.HEIGHT_RATE), 0, (int) (22 * UnicornApplication.HEIGHT_RATE));
        TextView tv_title = (TextView) findViewById(R.id.tv_activity_balance_history_title);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * UnicornApplication.FONT_SIZE_RATE);
        LinearLayout ll_sort = (LinearLayout) findViewById(R.id.ll_activity_balance_history_sort);
        RelativeLayout.LayoutParams ll_sort_params = (RelativeLayout.LayoutParams) ll_sort.getLayoutParams();
        ll_sort_params.height = (int) (70 * UnicornApplication.HEIGHT_RATE);
        ll_sort_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), (int) (16 * UnicornApplication.HEIGHT_RATE), (int) (28 * UnicornApplication.WIDTH_RATE), (int) (16 * UnicornApplication.HEIGHT_RATE));
        ll_sort.setLayoutParams(ll_sort_params);
        mTv_consume = (TextView) findViewById(R.id.tv_activity_balance_history_consume);
        mTv_consume.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);
        mTv_recharge = (TextView) findViewById(R.id.tv_activity_balance_history_recharge);
        mTv_recharge.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);
        mTv_refund = (TextView) findViewById(R.id.tv_activity_balance_history_refund);
        mTv_refund.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

        mMvp_history = (MViewPager) findViewById(R.id.mvp_activity_balance_history_history);
    }

    private void initData() {
        mIv_back.setOnClickListener(this);
        mTv_consume.setOnClickListener(this);
        mTv_recharge.setOnClickListener(this);
        mTv_refund.setOnClickListener(this);
        mMvp_history.measure(0, 0);
        // A limit of 2 with three pages keeps every created fragment attached, so switching tabs
        // does not recreate any of them.
        mMvp_history.setOffscreenPageLimit(2);
        // Declared final so the page listener can ask this same adapter for its fragments.
        final BalanceHistoryPagerAdapter adapter = new BalanceHistoryPagerAdapter(getSupportFragmentManager());
        mMvp_history.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        ((ConsumeHistoryFragment) adapter.instantiateItem(mMvp_history, 0)).initConsumeHistory();
                        break;
                    case 1:
                        ((RechargeHistoryFragment) adapter.instantiateItem(mMvp_history, 1)).initRechargeHistory();
                        break;
                    case 2:
                        ((RefundHistoryFragment) adapter.instantiateItem(mMvp_history, 2)).initRefundHistory();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mMvp_history.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Releases the factory's fragments before the activity itself is torn down.
        BalanceHistoryFragmentFactory.closeFactory();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_activity_balance_history_back:
                finish();
                break;
            // The chosen label turns black and the other two gray. setCurrentItem with false
            // switches pages without smooth scrolling, and a change of page still fires
            // onPageSelected.
            case R.id.tv_activity_balance_history_consume:
                mTv_consume.setTextColor(getResources().getColor(R.color.black));
                mTv_recharge.setTextColor(getResources().getColor(R.color.gray));
                mTv_refund.setTextColor(getResources().getColor(R.color.gray));
                mMvp_history.setCurrentItem(0, false);
                break;
            case R.id.tv_activity_balance_history_recharge:
                mTv_consume.setTextColor(getResources().getColor(R.color.gray));
                mTv_recharge.setTextColor(getResources().getColor(R.color.black));
                mTv_refund.setTextColor(getResources().getColor(R.color.gray));
                mMvp_history.setCurrentItem(1, false);
                break;
            case R.id.tv_activity_balance_history_refund:
                mTv_consume.setTextColor(getResources().getColor(R.color.gray));
                mTv_recharge.setTextColor(getResources().getColor(R.color.gray));
                mTv_refund.setTextColor(getResources().getColor(R.color.black));
                mMvp_history.setCurrentItem(2, false);
                break;
        }
    }

    /**
     * Each position's fragment comes from the factory. The fixed count of 3 matches the three tabs
     * and the three cases in onPageSelected.
     */
    public class BalanceHistoryPagerAdapter extends FragmentStatePagerAdapter {
        public BalanceHistoryPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return BalanceHistoryFragmentFactory.getTabFragment(position);
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
