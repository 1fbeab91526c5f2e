/*
 * Base activity that registers each instance with AppManager for its lifetime and adds a
 * swipe-to-close gesture. The gesture is handled in dispatchTouchEvent, before any view gets the
 * touch. A touch that starts near the left edge is tracked. Once it moves right past the touch
 * slop, and further across than down, the child views get a cancel, the decor background is
 * swapped for the ShadeDrawable and the content view follows the finger. On release the page
 * either finishes with no animation or is put back, with the saved background restored.
 */
package com.fenronix.unicorn.view.swipeback;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.fenronix.unicorn.activity.AppManager;

/**
 * 可右滑返回的Activity基类: 从屏幕左边缘向右拖动页面, 超过三分之一屏宽时关闭页面;
 * 拖动时露出的部分用ShadeDrawable逐渐变暗. 在AppManager中登记.
 */
public class SwipeBackActivity extends FragmentActivity {
    /** 左边缘触发区域(dp) */
    private static final int EDGE_DP = 24;
    protected Context mContext;
    private final ShadeDrawable mShade = new ShadeDrawable();
    private Drawable mWindowBackground;
    private float mDownX, mDownY;
    private boolean mTracking, mSwiping;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        AppManager.INSTANCE.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.INSTANCE.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        View content = decor.getChildAt(0);
        // On ACTION_DOWN this still uses the previous gesture's start point, but that branch does
        // not read it.
        float dx = ev.getRawX() - mDownX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                // For example, at a density of 2 only touches starting within 48 px of the left
                // edge can start a swipe.
                mTracking = mDownX < EDGE_DP * getResources().getDisplayMetrics().density;
                mSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTracking && !mSwiping && dx > ViewConfiguration.get(this).getScaledTouchSlop()
                        && dx > Math.abs(ev.getRawY() - mDownY)) {
                    mSwiping = true;
                    // The window's own background is kept so it can be put back if the swipe is
                    // dropped.
                    mWindowBackground = decor.getBackground();
                    decor.setBackgroundDrawable(mShade);
                    // The children get a synthetic cancel, so a button or list that saw the down
                    // event drops its touch and never fires a click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    float offset = Math.max(0, dx);
                    content.setTranslationX(offset);
                    // The shade fades as the page slides. For example, on a 1080 px screen an
                    // offset of 540 gives an alpha of 153 × 0.5 = 76.
                    mShade.setAlpha((int) (153 * (1 - offset / decor.getWidth())));
                    decor.invalidate();
                    // Moves are consumed while swiping, so the children see nothing more of this
                    // gesture.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // Only a real ACTION_UP can close the page, and a cancel always restores it.
                    // The threshold uses integer division, so it is 360 px for a width of 1080.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > decor.getWidth() / 3) {
                        finish();
                        // The page has already slid away under the finger, so the closing
                        // animation is turned off.
                        overridePendingTransition(0, 0);
                    } else {
                        content.setTranslationX(0);
                        decor.setBackgroundDrawable(mWindowBackground);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
