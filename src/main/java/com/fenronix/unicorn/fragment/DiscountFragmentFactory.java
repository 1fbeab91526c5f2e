/*
 * Hands out one shared fragment per discount tab, creating each lazily on first request and
 * keeping it in a public static field, so later requests for the same position return the same
 * instance. Position 0 gives the unused-discount fragment and 1 the useless-discount one; any
 * other position returns null. closeFactory drops both references, so the next request builds new
 * fragments.
 */
package com.fenronix.unicorn.fragment;

import android.support.v4.app.Fragment;

public class DiscountFragmentFactory {

    public static UnusedDiscountFragment unusedDiscountFragment = null;
    public static UselessDiscountFragment uselessDiscountFragment = null;

    public static Fragment getTabFragment(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0: {
                if (unusedDiscountFragment == null) {
                    unusedDiscountFragment = new UnusedDiscountFragment();
                }
                fragment = unusedDiscountFragment;
                break;
            }
            case 1: {
                if (uselessDiscountFragment == null) {
                    uselessDiscountFragment = new UselessDiscountFragment();
                }
                fragment = uselessDiscountFragment;
                break;
            }
        }
        return fragment;
    }

    /**
     * 关闭工厂 关闭所有fragment
     */
    public static void closeFactory() {
        // Only the static references are cleared; fragments already handed out stay as they are.
        if (unusedDiscountFragment != null) {
            unusedDiscountFragment = null;
        }
        if (uselessDiscountFragment != null) {
            uselessDiscountFragment = null;
        }
    }

}
