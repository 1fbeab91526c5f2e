/*
 * Registers each instance with AppManager in onCreate and unregisters it in onDestroy, before the
 * superclass teardown. As a result, the stack holds only activities that have not yet been
 * destroyed.
 */
package com.fenronix.unicorn.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity基类: 在AppManager中登记
 */
public class BaseActivity extends Activity {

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
