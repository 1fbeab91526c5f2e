/*
 * Shows a two-page pager of discount lists with a tab label for each page. onCreate inflates the
 * layout, and initView scales the title bar, back button, tab strip and text by the application's
 * width, height and font rates. initData then wires the clicks and the pager. Tapping a tab label
 * recolors both labels and jumps the pager without animation; selecting a page calls initDiscount
 * on the fragment the adapter holds for it. Pages come from DiscountFragmentFactory by position,
 * and onDestroy calls closeFactory before the superclass teardown.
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
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.fragment.DiscountFragmentFactory;
import com.fenronix.unicorn.fragment.UnusedDiscountFragment;
import com.fenronix.unicorn.fragment.UselessDiscountFragment;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.view.MViewPager;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;

public class DiscountActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Kept as fields because onClick and the page listener reach these views after setup.
     */
    private ImageView mIv_back;
    private LinearLayout mLl_sort;
    private TextView mTv_unused;
    private TextView mTv_useless;
    private MViewPager mMvp_discounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount);
        // initView must run first, since initData sets listeners on the fields that initView
        // assigns; the reverse order would dereference null.
        initView();
        initData();
    }

    private void initView() {
        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_activity_discount_title);
        LayoutParams rl_title_params = (LayoutParams) rl_title.getLayoutParams();
        // Sizes are design units times a rate, truncated by the cast; with HEIGHT_RATE 1.5 the bar
        // becomes (int)(88 * 1.5) = 132 px.
        rl_title_params.height = (int) (88 * UnicornApplication.HEIGHT_RATE);
        rl_title.setLayoutParams(rl_title_params);

        mIv_back = (ImageView) findViewById(R.id.iv_activity_discount_back);
        LayoutParams ib_back_params = (LayoutParams) mIv_back.getLayoutParams();
        ib_back_params.width = (int) (98 * UnicornApplication.WIDTH_RATE);
        mIv_back.setLayoutParams(ib_back_params);
        mIv_back.setPadding((int) (28 * UnicornApplication.WIDTH_RATE), (int) (22 * UnicornApplication.HEIGHT_RATE), 0,
                (int) (22 * UnicornApplication.HEIGHT_RATE));

        TextView tv_title = (TextView) findViewById(R.id.tv_activity_discount_title);
        // COMPLEX_UNIT_PX makes the scaled number a raw pixel size, so FONT_SIZE_RATE alone sets
        // the result and the system text scale is not applied.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * UnicornApplication.FONT_SIZE_RATE);

        mLl_sort = (LinearLayout) findViewById(R.id.ll_activity_discount_sort);
        LayoutParams ll_sort_params = (LayoutParams) mLl_sort.getLayoutParams();
        ll_sort_params.height = (int) (70 * UnicornApplication.HEIGHT_RATE);
        ll_sort_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE),
                (int) (16 * UnicornApplication.HEIGHT_RATE), (int) (28 * UnicornApplication.WIDTH_RATE),
                (int) (16 * UnicornApplication.HEIGHT_RATE));
        mLl_sort.setLayoutParams(ll_sort_params);

        mTv_unused = (TextView) findViewById(R.id.tv_activity_discount_unused);
        mTv_unused.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);
        mTv_useless = (TextView) findViewById(R.id.tv_activity_discount_useless);
        mTv_useless.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);

        mMvp_discounts = (MViewPager) findViewById(R.id.mvp_activity_discount_discounts);

    }

    private void initData() {
        mIv_back.setOnClickListener(this);
        mTv_unused.setOnClickListener(this);
        mTv_useless.setOnClickListener(this);
        // 测量视图大小
        mMvp_discounts.measure(0, 0);
        // With only two pages, a limit of 1 keeps both fragments alive whichever page is shown.
        mMvp_discounts.setOffscreenPageLimit(1);
        // Declared final so the page listener below can capture it.
        final DiscountPagerAdapter adapter = new DiscountPagerAdapter(getSupportFragmentManager());
        mMvp_discounts.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        // 未使用
                        ((UnusedDiscountFragment) adapter.instantiateItem(mMvp_discounts, 0)).initDiscount();
                        break;
                    case 1:
                        // 已使用
                        ((UselessDiscountFragment) adapter.instantiateItem(mMvp_discounts, 1)).initDiscount();
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // getItem goes through getTabFragment, while onPageSelected refreshes the fragment the
        // adapter currently holds for that position, including ones restored after recreation.
        mMvp_discounts.setAdapter(adapter);
    }
    @Override
    protected void onDestroy() {
        // Closes the factory before the superclass teardown.
        DiscountFragmentFactory.closeFactory();
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_activity_discount_back:
                finish();
                break;
            case R.id.tv_activity_discount_unused:
                mTv_unused.setTextColor(getResources().getColor(R.color.black));
                mTv_useless.setTextColor(getResources().getColor(R.color.gray));
                // Passing false switches without the scroll animation; when the page actually
                // changes, this also fires onPageSelected, which refreshes that page's fragment.
                mMvp_discounts.setCurrentItem(0, false);
                break;
            case R.id.tv_activity_discount_useless:
                mTv_unused.setTextColor(getResources().getColor(R.color.gray));
                mTv_useless.setTextColor(getResources().getColor(R.color.black));
                mMvp_discounts.setCurrentItem(1, false);
            default:
                break;
        }

    }

    /**
     * FragmentStatePagerAdapter drops fragments outside the offscreen limit and keeps only their
     * saved state, asking getItem again when a page returns.
     */
    public class DiscountPagerAdapter extends FragmentStatePagerAdapter {

        public DiscountPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return DiscountFragmentFactory.getTabFragment(position);
        }

        @Override
        public int getCount() {
            // Must match the two tab labels and the two cases handled in onPageSelected.
            return 2;
        }

    }

}
