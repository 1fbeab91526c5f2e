/*
 * Lazily creates one fragment per order tab index from 0 to 3 and caches it in a static field.
 * Repeated calls with the same index return the same instance until closeFactory clears the cache.
 * Any other index falls through the switch and returns null.
 */
package com.fenronix.unicorn.fragment;

import android.support.v4.app.Fragment;

/**
 * 我的订单界面的fragment界面的简单工厂
 */
public class OrderFragmentFactory {

    public static AllOrderFragment allOrderFragment = null;
    public static WaitServiceOrderFragment waitServiceOrderFragment = null;
    public static WaitEvaluateOrderFragment waitEvaluateOrderFragment = null;
    public static CompletedOrderFragment completedOrderFragment = null;

    /**
     * For example, calling getTabFragment(2) twice returns the same WaitEvaluateOrderFragment,
     * while getTabFragment(5) returns null.
     */
    public static Fragment getTabFragment(int position) {
        Fragment fragment = null;

        switch (position) {
            case 0:
                if (allOrderFragment == null) {
                    allOrderFragment = new AllOrderFragment();
                }
                fragment = allOrderFragment;
                break;
            case 1:
                if (waitServiceOrderFragment == null) {
                    waitServiceOrderFragment = new WaitServiceOrderFragment();
                }
                fragment = waitServiceOrderFragment;
                break;
            case 2:
                if (waitEvaluateOrderFragment == null) {
                    waitEvaluateOrderFragment = new WaitEvaluateOrderFragment();
                }
                fragment = waitEvaluateOrderFragment;
                break;
            case 3:
                if (completedOrderFragment == null) {
                    completedOrderFragment = new CompletedOrderFragment();
                }
                fragment = completedOrderFragment;
                break;

        }
        return fragment;
    }

    /**
     * Clears all four cached fragments, so the next getTabFragment call for any index builds a new
     * instance.
     */
    public static void closeFactory(){
        if (allOrderFragment != null) {
            allOrderFragment = null;
        }
        if (waitServiceOrderFragment != null) {
            waitServiceOrderFragment = null;
        }
        if (waitEvaluateOrderFragment != null) {
            waitEvaluateOrderFragment = null;
        }
        if (completedOrderFragment != null) {
            completedOrderFragment = null;
        }
    }
}
