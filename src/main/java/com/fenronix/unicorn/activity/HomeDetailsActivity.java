/*
 * Shows a detail screen whose content area swaps between two fragments under a switch button, with
 * a navigation drawer that can be opened only while the left fragment is shown. onCreate reads a
 * type and an item id from the launching intent, wires the views and the drawer fragment, then
 * shows the left fragment and attaches the switch listener. Arrays passed to update through the
 * drawer callbacks are forwarded to whichever object registered with setOnUpdatelistener. A
 * registered back listener may consume the back key before the activity handles it.
 */
package com.fenronix.unicorn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.fragment.HomeDetailsNavigationDrawerFragment;
import com.fenronix.unicorn.fragment.HomeLeftFragment;
import com.fenronix.unicorn.fragment.HomeRightFragment;
import com.fenronix.unicorn.fragment.UnicornFragment;
import com.fenronix.unicorn.view.SwitchButton;
import com.umeng.analytics.MobclickAgent;

public class HomeDetailsActivity extends BaseFragmentActivity
        implements HomeDetailsNavigationDrawerFragment.NavigationDrawerCallbacks,View.OnClickListener {

    public DrawerLayout mDrawerLayout;
    public  static final String PROJECTLEFT = "project";
    public  static final String PROJECTRIGHT = "shouyiren";
    private SwitchButton mSwitchButton;
    public HomeDetailsNavigationDrawerFragment mDrawerFragment;
    private OnUpdatelistener onUpdatelistener;
    private OnBackListener onBackListener;

    /**
     * type and oi_id only reach the first left fragment; switchLeftData overwrites them once that
     * fragment is created.
     */
    private int type;
    private int oi_id;//我的投资项目id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homedetail);
        Intent intent = getIntent();
        // type falls back to 1 and oi_id to 0 when the intent lacks the extra.
        type = intent.getIntExtra("type", 1);
        oi_id = intent.getIntExtra(UnicornFragment.HOME_ITEM_ID, 0);
        // findView must run before initData, because switchLeftData and switchView use
        // mDrawerLayout and mSwitchButton.
        findView();
        initData();
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart("HomeDetailsActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长

        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("HomeDetailsActivity");
        MobclickAgent.onPause(this);
        super.onPause();
    }

    private void findView(){
        findViewById(R.id.iv_back).setOnClickListener(this);
        mSwitchButton = (SwitchButton) findViewById(R.id.toggle);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.dl_home);
        mDrawerFragment = (HomeDetailsNavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mDrawerFragment.setUp(R.id.navigation_drawer, mDrawerLayout);

    }

    public void initData(){
        switchLeftData();
        switchView();
    }

    public DrawerLayout getDrawerLayout(){
        return mDrawerLayout;
    }

    private void switchView() {
        mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the switch first calls update(1, true) on the drawer fragment and then
                // shows the left fragment; unchecking shows the right one.
                if(isChecked){
                    mDrawerFragment.update(1, true);
                    switchLeftData();
                }else{
                    switchRightData();
                }
            }
        });
    }

    protected void switchRightData() {
        // While the right fragment is shown, the drawer is locked closed and cannot be swiped
        // open.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_project, new HomeRightFragment(), PROJECTRIGHT)
                .commit();

    }

    private void switchLeftData() {
        // Unlocking undoes the lock that switchRightData sets.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_project, new HomeLeftFragment(type,oi_id), PROJECTLEFT)
                .commit();
        // Every later left switch therefore builds the fragment with type 1 and oi_id -1, not the
        // intent values.
        type = 1;
        oi_id = -1;
    }

    @Override
    public void update(int[] setting) {
        // With no listener registered, the settings are dropped.
        if(onUpdatelistener!=null){
            onUpdatelistener.onDetailUpdate(setting);
        }
    }


    public void setOnUpdatelistener(OnUpdatelistener onUpdatelistener) {
        this.onUpdatelistener = onUpdatelistener;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key reaches the listener, and only a true return stops the default
        // handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && onBackListener!=null){
            if (onBackListener.interceptEvent()){
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    public interface OnUpdatelistener {
        public void onDetailUpdate(int[] setting);
    }

    public interface OnBackListener{
        public boolean interceptEvent();
    }
}
