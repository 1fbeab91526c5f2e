/*
 * Keeps a process-wide stack of live activities so they can be finished by class or all at once.
 * The enum's single constant makes it a singleton. The base activity classes add themselves in
 * onCreate and remove themselves in onDestroy.
 */
package com.fenronix.unicorn.activity;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Activity栈管理: BaseActivity、BaseFragmentActivity和SwipeBackActivity在创建时入栈, 销毁时出栈
 */
public enum AppManager {
    INSTANCE;

    private final Stack<Activity> activityStack = new Stack<>();

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public int getsize() {
        return activityStack.size();
    }

    /** 结束该类的所有Activity */
    public void finishActivity(Class<?> cls) {
        // The loop runs over a copy, so removeActivity calls that reach the stack during finishing
        // cannot disturb it.
        for (Activity activity : new Stack<Activity>() {{ addAll(activityStack); }}) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    /** 退出应用: 结束所有Activity */
    public void appExit(Context context) {
        for (Activity activity : activityStack) {
            activity.finish();
        }
        // The stack is emptied at once instead of waiting for each onDestroy to remove its own
        // entry.
        activityStack.clear();
    }
}
