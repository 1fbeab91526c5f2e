/*
 * Gives FragmentActivity subclasses the same AppManager bookkeeping: added in onCreate, and
 * removed in onDestroy before the superclass teardown. This lets finishActivity and appExit reach
 * fragment-based screens as well.
 */
package com.fenronix.unicorn.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * FragmentActivity基类: 在AppManager中登记
 */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.INSTANCE.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.INSTANCE.removeActivity(this);
        super.onDestroy();
    }
}
