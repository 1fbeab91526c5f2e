/*
 * Shows the user's collections in three pages, one each for the project, studio and man
 * collections, switched by three text tabs above a pager. A tab click recolors the tabs and moves
 * the pager without animation; the page change listener then asks that page's fragment to reload
 * its collection. Fragments come from CollectionFragmentFactory through the pager adapter, and the
 * factory is closed when the activity is destroyed.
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
import com.fenronix.unicorn.fragment.CollectionFragmentFactory;
import com.fenronix.unicorn.fragment.CollectionManFragment;
import com.fenronix.unicorn.fragment.CollectionProjectFragment;
import com.fenronix.unicorn.fragment.CollectionStudioFragment;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.view.MViewPager;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;

/**
 * 我的收藏
 */
public class CollectionActivity extends SwipeBackActivity implements View.OnClickListener {

    private ImageView mIv_back;
    private MViewPager mMvp_collections;
    private TextView mProject;
    private TextView mStudio;
    private TextView mMan;
    private LinearLayout mLl_sort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);

        initView();
        initData();
    }

    private void initView() {
        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_activity_collection_title);
        RelativeLayout.LayoutParams rl_title_params = (RelativeLayout.LayoutParams) rl_title.getLayoutParams();
        // The title bar height, the back button width and padding, and the sort bar height and
        // margins are scaled from fixed values by HEIGHT_RATE and WIDTH_RATE.
        rl_title_params.height = (int) (88 * UnicornApplication.HEIGHT_RATE);
        rl_title.setLayoutParams(rl_title_params);
        mIv_back = (ImageView) findViewById(R.id.iv_activity_collection_back);
        RelativeLayout.LayoutParams ib_back_params = (RelativeLayout.LayoutParams) mIv_back.getLayoutParams();
        ib_back_params.width = (int) (98 * UnicornApplication.WIDTH_RATE);
        mIv_back.setLayoutParams(ib_back_params);
        mIv_back.setPadding((int) (28 * UnicornApplication.WIDTH_RATE), (int) (22 * UnicornApplication.HEIGHT_RATE), 0, (int) (22 * UnicornApplication.HEIGHT_RATE));
        TextView tv_title = (TextView) findViewById(R.id.tv_activity_collection_title);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * UnicornApplication.FONT_SIZE_RATE);

        mLl_sort = (LinearLayout) findViewById(R.id.ll_activity_collection_sort);
        RelativeLayout.LayoutParams ll_sort_params = (RelativeLayout.LayoutParams) mLl_sort.getLayoutParams();
        ll_sort_params.height = (int) (70 * UnicornApplication.HEIGHT_RATE);
        ll_sort_params.setMargins((int) (28 * UnicornApplication.WIDTH_RATE), (int) (16 * UnicornApplication.HEIGHT_RATE),
                (int) (28 * UnicornApplication.WIDTH_RATE), (int) (16 * UnicornApplication.HEIGHT_RATE));
        mLl_sort.setLayoutParams(ll_sort_params);

        mProject = (TextView) findViewById(R.id.tv_activity_collection_project);
        mStudio = (TextView) findViewById(R.id.tv_activity_collection_studio);
        mMan = (TextView) findViewById(R.id.tv_activity_collection_man);
        mMvp_collections = (MViewPager) findViewById(R.id.mvp_activity_collection_collections);
    }

    private void initData() {
        mIv_back.setOnClickListener(this);

        mProject.setOnClickListener(this);
        mStudio.setOnClickListener(this);
        mMan.setOnClickListener(this);

        // Measured with zero specs, which MeasureSpec reads as UNSPECIFIED with size 0, before any
        // adapter is attached.
        mMvp_collections.measure(0, 0);
        // With three pages, a limit of 2 keeps every page alive from any position: on page 0,
        // pages 1 and 2 stay created.
        mMvp_collections.setOffscreenPageLimit(2);
        // Final so the anonymous listener can reach it; the listener is registered before
        // setAdapter.
        final CollectionPagerAdapter adapter = new CollectionPagerAdapter(getSupportFragmentManager());
        mMvp_collections.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int while_current_item, float percent, int distance) {

            }

            // ViewPager reports a selection only when the page actually changes, so tapping the
            // tab of the current page reloads nothing.
            @Override
            public void onPageSelected(int current_item) {
                // Each selected page reloads its collection: the fragment the adapter holds for it,
                // also after recreation. The casts require these types at positions 0, 1 and 2.
                switch (current_item) {
                    case 0:
                        ((CollectionProjectFragment) adapter.instantiateItem(mMvp_collections, 0)).initCollection();
                        break;
                    case 1:
                        ((CollectionStudioFragment) adapter.instantiateItem(mMvp_collections, 1)).initCollection(1);
                        break;
                    case 2:
                        ((CollectionManFragment) adapter.instantiateItem(mMvp_collections, 2)).initCollection();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int current_item_status) {

            }
        });
        mMvp_collections.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // The factory is closed before the activity's own teardown runs.
        CollectionFragmentFactory.closeFactory();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each tab sets itself black and the other two gray; only these clicks change tab colors,
        // so swiping the pager leaves them as they were.
        switch (v.getId()) {
            case R.id.iv_activity_collection_back:
                finish();
                break;
            case R.id.tv_activity_collection_project:
                mProject.setTextColor(getResources().getColor(R.color.black));
                mStudio.setTextColor(getResources().getColor(R.color.gray));
                mMan.setTextColor(getResources().getColor(R.color.gray));
                // Passing false jumps to the page without a scroll animation; onPageSelected still
                // runs when the page is new.
                mMvp_collections.setCurrentItem(0, false);
                break;
            case R.id.tv_activity_collection_studio:
                mProject.setTextColor(getResources().getColor(R.color.gray));
                mStudio.setTextColor(getResources().getColor(R.color.black));
                mMan.setTextColor(getResources().getColor(R.color.gray));
                mMvp_collections.setCurrentItem(1, false);
                break;
            case R.id.tv_activity_collection_man:
                mProject.setTextColor(getResources().getColor(R.color.gray));
                mStudio.setTextColor(getResources().getColor(R.color.gray));
                mMan.setTextColor(getResources().getColor(R.color.black));
                mMvp_collections.setCurrentItem(2, false);
                break;
        }

    }

    /**
     * FragmentStatePagerAdapter calls getItem only for a position with no live or restored
     * fragment, and it saves the state of fragments it removes.
     */
    public class CollectionPagerAdapter extends FragmentStatePagerAdapter {

        public CollectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0, 1 and 2 must yield the project, studio and man fragments that
            // onPageSelected casts to.
            return CollectionFragmentFactory.getTabFragment(position);
        }

        @Override
        public int getCount() {
            // Fixed at 3, matching the three tabs and the cases in onPageSelected.
            return 3;
        }


    }

}
