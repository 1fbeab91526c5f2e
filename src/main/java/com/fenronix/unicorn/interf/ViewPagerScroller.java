/*
 * Fixes the length of every started scroll at mDuration, which is 250 ms unless setDuration
 * changes it.
 */
package com.fenronix.unicorn.interf;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 可设置滚动时长的Scroller, 用反射设给ViewPager控制翻页速度
 */
public class ViewPagerScroller extends Scroller {
    private int mDuration = 250;

    public ViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    /**
     * The caller's duration argument is ignored and replaced by mDuration.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
