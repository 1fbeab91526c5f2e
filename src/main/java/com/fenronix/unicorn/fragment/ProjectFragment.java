/*
 * Hosts a switch that swaps one of two child fragments into the fl_project container. The left
 * child runs with the host activity's drawer unlocked, and the right child runs with the drawer
 * locked closed. initView inflates the layout and finds the views. initData must come after it and
 * needs a HomeActivity host; it shows the left child and then wires the switch. subProjectragment
 * tracks the child most recently committed, and updateFragment acts on it.
 */
package com.fenronix.unicorn.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.activity.HomeActivity;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.view.SwitchButton;

public class ProjectFragment extends BaseFragment {
    private SwitchButton mSwitchButton;
    private FrameLayout mFLContainer;
    private HomeActivity activity;
    /**
     * Static, so other code can reach the top menu with no reference to this fragment. findView
     * sets it, and onDestroyView clears it.
     */
    public static View mRl_topmenu;
    private Fragment subProjectragment;
    /**
     * Tags given to the left and right child when they are committed, so the child fragment
     * manager can find them by tag.
     */
    public static final String PROJECTLEFT = "project";
    public static final String PROJECTRIGHT = "shouyiren";

    @Override
    public View initView() {
		/* 项目栏 */
        view = View.inflate(context, R.layout.fragment_project, null);
        findView();
        return view;
    }

    private void findView() {
        mSwitchButton = (SwitchButton) view.findViewById(R.id.toggle);
        mRl_topmenu = view.findViewById(R.id.rl_topmenu);
        mFLContainer = (FrameLayout) view.findViewById(R.id.fl_project);
    }

    @Override
    public void onDestroyView() {
        // Clears the static only while it still points at this fragment's own top menu, so the
        // view of a newer instance that has since replaced it is not wiped.
        if (view != null && mRl_topmenu == view.findViewById(R.id.rl_topmenu)) {
            mRl_topmenu = null;
        }
        super.onDestroyView();
    }

    @Override
    public void initData() {
        // The cast requires a HomeActivity host, because both switch methods and the listener read
        // its drawer layout and its drawer fragment.
        activity = (HomeActivity) getActivity();
        switchLeftData();
        switchView();
    }

    private void switchView() {
        mSwitchButton
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Checked selects the left side, which first updates the drawer fragment
                        // with 1. Unchecked selects the right side with no drawer update.
                        if (isChecked) {
                            activity.mDrawerFragment.update(1);
                            switchLeftData();
                        } else {
                            switchRightData();
                        }
                    }
                });
    }

    protected void switchRightData() {
        activity.mDrawerLayout
                .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Each switch creates a new child instance, so data held by the replaced child is not
        // carried over.
        subProjectragment = new ProjectRightFragment();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_project, subProjectragment, PROJECTRIGHT)
                .commit();
    }

    private void switchLeftData() {
        activity.mDrawerLayout
                .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        subProjectragment = new ProjectLeftFragment();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_project, subProjectragment, PROJECTLEFT)
                .commit();
    }

    /**
     * For the left child, a list size of 0 or less triggers requestNetData(true, false). A
     * non-empty list shows ivGuide only once, because TGUIDE defaults to true and is saved as
     * false before the view is made visible. For the right child, only the empty-list load
     * applies.
     */
    public void updateFragment(View ivGuide) {
        if (subProjectragment instanceof ProjectLeftFragment) {
            ProjectLeftFragment leftFragment = (ProjectLeftFragment) subProjectragment;
            // 判断是否联网获取数据
            if (leftFragment.getListSize() <= 0) {
                leftFragment.requestNetData(true, false);
            } else {
                // 判断是否显示引导页
                if (SharedPreferenceUtils.getBoolean("TGUIDE", true)) {
                    SharedPreferenceUtils.saveBoolean("TGUIDE", false);
                    ivGuide.setVisibility(View.VISIBLE);
                }
            }
        } else if (subProjectragment instanceof ProjectRightFragment) {
            ProjectRightFragment rightFragment = (ProjectRightFragment) subProjectragment;
            if (rightFragment.getListSize() <= 0) {
                rightFragment.requestNetData(true, false);
            }
        }
    }
}
