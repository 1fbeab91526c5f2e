/*
 * Reuses HomeLeftFragment inside HomeActivity. setHost stores the activity and registers this
 * fragment as its update listener, updateDrawer passes ot_id to the activity's drawer fragment,
 * and a tap on rl_sub_3 opens the right drawer while other taps go to the superclass. activity
 * stays null until setHost runs, and initData calls setTab(1) after the superclass setup.
 */
package com.fenronix.unicorn.fragment;

import android.view.Gravity;
import android.view.View;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.activity.HomeActivity;

/**
 * 主界面"项目"栏左边的产品列表: 与 HomeLeftFragment 相同, 宿主是 HomeActivity 和它的抽屉, 从头发开始
 */
public class ProjectLeftFragment extends HomeLeftFragment implements HomeActivity.OnUpdatelistener {
    private HomeActivity activity;

    public ProjectLeftFragment() {
        super(-1, -1);
    }

    @Override
    public void initData() {
        super.initData();
        setTab(1);
    }

    @Override
    protected void setHost() {
        activity = (HomeActivity) getActivity();
        activity.setOnUpdatelistener(this);
    }

    @Override
    protected void updateDrawer(int ot_id, boolean isreset) {
        activity.mDrawerFragment.update(ot_id);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_sub_3) {
            activity.mDrawerLayout.openDrawer(Gravity.RIGHT);
        } else {
            super.onClick(v);
        }
    }

    public int getListSize() {
        return projectBeans.size();
    }
}
