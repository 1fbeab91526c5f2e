/*
 * Hosts the four main tabs in a ViewPager, with a bottom tab bar, a right-side navigation drawer
 * and a guide overlay. mIndex holds the current tab, and selector turns it into tab icons and the
 * visible pager page. Tab clicks, swipes via onPageSelected and the "index" launch extra all route
 * through selector. A "NEW_MESSAGE" broadcast, received only between onStart and onStop, puts a
 * news icon on the fourth tab until that tab is selected. The back key first hides the guide, then
 * closes the drawer, and otherwise exits only on a second press within 3 seconds.
 */
package com.fenronix.unicorn.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenronix.unicorn.FragmentFactory;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.fragment.NavigationDrawerFragment;
import com.fenronix.unicorn.fragment.ProjectFragment;
import com.fenronix.unicorn.fragment.StudioFragment;
import com.fenronix.unicorn.fragment.UnicornFragment;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.receiver.NewMessageReceiver;
import com.fenronix.unicorn.utils.LogUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.view.MToast;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener, NavigationDrawerFragment.NavigationDrawerCallbacks, ViewPager.OnPageChangeListener {

    /**
     * Current tab index, 0–3. It is kept in step with the pager by onClick and onPageSelected, and
     * update reads it.
     */
    private int mIndex;
    private OnUpdatelistener onUpdatelistener;
    private RelativeLayout mUnicorn;
    private RelativeLayout mProject;
    private RelativeLayout mStudio;
    private RelativeLayout mMy;
    private ImageView mUnicorn_iv;
    private ImageView mProject_iv;
    private ImageView mStudio_iv;
    private ImageView mMy_iv;
    private ViewPager viewPager;
    private int titleHeight;
    private View ivGuide;
    public DrawerLayout mDrawerLayout;
    public NavigationDrawerFragment mDrawerFragment;

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    public View mHomeTab;

    private PushAgent mPushAgent;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        initPushSDK();

        initView();

        LogUtils.e("time :", "Starttime :" + UnicornApplication.getStartTime() + "end time :" + System.currentTimeMillis());
    }

    /**
     * When no device token has been saved yet, registration runs with a callback that stores the
     * returned id under "um_device_token", so later launches take the else branch. The else branch
     * re-enables push and overwrites the saved token with the registrar's current id.
     */
    private void initPushSDK() {
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        if (TextUtils.isEmpty(SharedPreferenceUtils.getString("um_device_token", ""))) {
            mPushAgent.enable(new IUmengRegisterCallback() {
                @Override
                public void onRegistered(final String registrationId) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            HomeActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SharedPreferenceUtils.saveString("um_device_token", registrationId);
                                }
                            });
                        }
                    });
                }
            });
        } else {
            mPushAgent.enable();
            SharedPreferenceUtils.saveString("um_device_token", UmengRegistrar.getRegistrationId(this));
        }
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart("HomeActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        // Analytics page start and resume run before super.onResume. onPause pairs them with
        // onPageEnd and onPause before super.onPause.
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("HomeActivity");
        MobclickAgent.onPause(this);
        super.onPause();
    }


    private void initView() {
        ivGuide = findViewById(R.id.iv_t_guide);
        ivGuide.setOnClickListener(this);

        mUnicorn = (RelativeLayout) findViewById(R.id.home_unicorn);
        mHomeTab = findViewById(R.id.activity_main_bottomll);
        mUnicorn.setOnClickListener(this);
        mProject = (RelativeLayout) findViewById(R.id.home_project);
        mProject.setOnClickListener(this);
        mStudio = (RelativeLayout) findViewById(R.id.home_studio);
        mStudio.setOnClickListener(this);
        mMy = (RelativeLayout) findViewById(R.id.home_my);
        mMy.setOnClickListener(this);

        mUnicorn_iv = (ImageView) findViewById(R.id.home_unicorn_iv);
        mProject_iv = (ImageView) findViewById(R.id.home_project_iv);
        mStudio_iv = (ImageView) findViewById(R.id.home_studio_iv);
        mMy_iv = (ImageView) findViewById(R.id.home_my_iv);

        mDrawerLayout = (DrawerLayout) this.findViewById(R.id.dl_home);

        mDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        mDrawerFragment.setUp(R.id.navigation_drawer, mDrawerLayout);
        viewPager = (ViewPager) findViewById(R.id.home_viewpager);
        // Measures the pager up front. getContainerHeight uses this measured height and subtracts
        // the y88 title height.
        viewPager.measure(0, 0);
        // With 4 pages, an offscreen limit of 3 keeps every page's fragment alive after it has
        // been created.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(new HomeViewPagerAdapter(getSupportFragmentManager()));
        //Fragment 跳 Activity 传的 INT;
        mIndex = getIntent().getIntExtra("index", 0);

        // Applies the launch index. A value outside 0–3 matches no branch in selector, so no icon
        // or page is changed.
        selector(mIndex);

        titleHeight = getResources().getDimensionPixelSize(R.dimen.y88);
        // The drawer starts locked closed. It is unlocked by dismissing the guide or by moving to
        // page 1.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public int getContainerHeight() {
        return viewPager.getMeasuredHeight() - titleHeight;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_unicorn:
                // Clicking the tab that is already selected does nothing. The same check applies
                // to every tab below.
                if (mIndex != 0) {
                    mIndex = 0;
                    selector(mIndex);

                }

                break;
            case R.id.home_project:
                if (mIndex != 1) {
                    mIndex = 1;
                    selector(mIndex);


                }
                break;
            case R.id.home_studio:
                if (mIndex != 2) {
                    mIndex = 2;
                    selector(mIndex);

                }
                break;
            case R.id.home_my:
                if (mIndex != 3) {
                    mIndex = 3;
                    selector(mIndex);

                }
                break;
            case R.id.iv_t_guide:
                ivGuide.setVisibility(View.GONE);
                // Dismissing the guide unlocks the drawer whatever page is showing. A later page
                // change sets the lock again in onPageSelected.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                break;

            default:

                break;
        }

    }

    /**
     * Set to false when a message arrives while tab 3 is not selected, and set back to true when
     * tab 3 is selected. While false, tabs 0–2 show the news icon on tab 3 instead of the plain
     * one.
     */
    private boolean HAS_READ = true;

    /**
     * Sets all four icons for tab i and jumps the pager there without animation. When the page
     * actually changes, ViewPager reports it to onPageSelected, which calls selector again with
     * the same index. This repeat only reapplies the same images.
     */
    private void selector(int i){
        if (i == 0) {
            //选中idx为0的图标
            mUnicorn_iv.setImageResource(R.drawable.home_unicorn_press);
            mProject_iv.setImageResource(R.drawable.home_project_unpress);
            mStudio_iv.setImageResource(R.drawable.home_studio_unpress);
            if (HAS_READ) {
                mMy_iv.setImageResource(R.drawable.home_my_unpress);
            } else {
                mMy_iv.setImageResource(R.drawable.home_my_news);
            }
            viewPager.setCurrentItem(0, false);
        } else if (i == 1) {
            mUnicorn_iv.setImageResource(R.drawable.home_unicorn_unpress);
            mProject_iv.setImageResource(R.drawable.home_project_press);
            mStudio_iv.setImageResource(R.drawable.home_studio_unpress);
            if (HAS_READ) {
                mMy_iv.setImageResource(R.drawable.home_my_unpress);
            } else {
                mMy_iv.setImageResource(R.drawable.home_my_news);
            }
            viewPager.setCurrentItem(1, false);
        } else if (i == 2) {
            mUnicorn_iv.setImageResource(R.drawable.home_unicorn_unpress);
            mProject_iv.setImageResource(R.drawable.home_project_unpress);
            mStudio_iv.setImageResource(R.drawable.home_studio_press);
            if (HAS_READ) {
                mMy_iv.setImageResource(R.drawable.home_my_unpress);
            } else {
                mMy_iv.setImageResource(R.drawable.home_my_news);
            }
            viewPager.setCurrentItem(2, false);
        } else if (i == 3) {
            HAS_READ = true;
            mUnicorn_iv.setImageResource(R.drawable.home_unicorn_unpress);
            mProject_iv.setImageResource(R.drawable.home_project_unpress);
            mStudio_iv.setImageResource(R.drawable.home_studio_unpress);
            mMy_iv.setImageResource(R.drawable.home_my_press);
            viewPager.setCurrentItem(3, false);
        }
        // Any tab change cancels a pending "press back again" window.
        mExitTime = 0;
    }

    private long mExitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Always consumes the back key. For example, a press at time 10000 with mExitTime 0 gives
        // 10000 > 3000, so a toast is shown and mExitTime becomes 10000. A second press at 12000
        // gives 2000, which is not > 3000, so the app exits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ivGuide.getVisibility() == View.VISIBLE) {
                ivGuide.setVisibility(View.GONE);
            } else if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                // Closing the drawer restarts the exit countdown, so the next back press only
                // shows the toast.
                mExitTime = 0;
            } else if ((System.currentTimeMillis() - mExitTime) > 3000) {
                MToast.show("再按一次退出独角兽");
                mExitTime = System.currentTimeMillis();
            } else {
                AppManager.INSTANCE.appExit(HomeActivity.this);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swipes update mIndex here, keeping update and the tab-click checks consistent with the
        // visible page.
        mIndex = position;
        selector(position);
        if (position == 2) {

            // The cast assumes FragmentFactory returns a StudioFragment for position 2.
            StudioFragment fragment = (StudioFragment) FragmentFactory.getFragment(position);
            if (fragment.getListSize() == 0) {
                FragmentFactory.getFragment(position);
            }
        } else if (position == 3) {
            FragmentFactory.getFragment(position);
        } else if (position == 0) {
            // Returning to page 0 asks the UnicornFragment to refresh.
            UnicornFragment fragment = (UnicornFragment) FragmentFactory.getFragment(0);
            fragment.updatePage();
        } else if (position == 1) {
            ProjectFragment fragment = (ProjectFragment) FragmentFactory.getFragment(1);
            // The ProjectFragment receives the guide view, so it can act on the overlay this
            // activity also hides on back and click.
            fragment.updateFragment(ivGuide);
        }

        // The drawer can be swiped open only on page 1. Every other page locks it closed.
        if (position == 1) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    public class HomeViewPagerAdapter extends FragmentStatePagerAdapter {

        public HomeViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Pages come from FragmentFactory by position. The count of 4 matches the indexes 0–3
            // handled in selector.
            return FragmentFactory.getFragment(position);
        }

        @Override
        public int getCount() {
            return 4;
        }

    }

    /**
     * Settings are forwarded only while mIndex is 1 and a listener is set; otherwise they are
     * dropped. mIndex follows tab clicks, swipes and the "index" launch extra.
     */
    @Override
    public void update(int[] setting) {
        if (onUpdatelistener != null) {
            switch (mIndex) {
                case 1:
                    onUpdatelistener.onDetailUpdate(setting);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * update forwards to this listener only while mIndex is 1.
     */
    public void setOnUpdatelistener(OnUpdatelistener onUpdatelistener) {
        this.onUpdatelistener = onUpdatelistener;
    }


    public interface OnUpdatelistener {
        void onDetailUpdate(int[] setting);
    }


    /**
     * A message that arrives while tab 3 is selected changes nothing. On any other tab it switches
     * on the news icon and clears HAS_READ before calling the base receiver.
     */
    private NewMessageReceiver mNewMessageReceiver = new NewMessageReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mIndex != 3) {
                mMy_iv.setImageResource(R.drawable.home_my_news);
                HAS_READ = false;
            }
            super.onReceive(context, intent);
        }
    };

    @Override
    protected void onStart() {
        // Registered here and unregistered in onStop, so new-message updates reach the tab bar
        // only while the activity is started.
        IntentFilter intentFilter = new IntentFilter("NEW_MESSAGE");
        registerReceiver(mNewMessageReceiver, intentFilter);
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (mNewMessageReceiver != null) {
            unregisterReceiver(mNewMessageReceiver);
        }
        super.onStop();
    }
}
