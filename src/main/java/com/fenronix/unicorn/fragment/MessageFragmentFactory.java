/*
 * Holds one shared fragment per message tab in static fields and creates each lazily on first
 * request: index 0 gives the personal tab, 1 the system tab, and anything else null. closeFactory
 * marks each existing fragment's messages read and drops it, so the next getTabFragment call
 * builds fresh instances.
 */
package com.fenronix.unicorn.fragment;

import android.support.v4.app.Fragment;

public class MessageFragmentFactory {
    public static Fragment getTabFragment(int index) {
        Fragment fragment = null;
        switch (index) {
            case 0:
                if (null == personalMessageFragment) {
                    personalMessageFragment = new PersonalMessageFragment();
                }
                fragment = personalMessageFragment;
                break;

            case 1:
                if (null == systemMessageFragment) {
                    systemMessageFragment = new SystemMessageFragment();
                }
                fragment = systemMessageFragment;
                break;
            default:
                break;
        }
        return fragment;
    }


    public static void closeFactory() {
        if (personalMessageFragment != null) {
            personalMessageFragment.markAllRead();
            personalMessageFragment = null;
        }
        if (systemMessageFragment != null) {
            systemMessageFragment.markAllRead();
            systemMessageFragment = null;
        }
    }



    public static PersonalMessageFragment personalMessageFragment;
    public static SystemMessageFragment systemMessageFragment;
}
