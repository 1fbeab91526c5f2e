/*
 * ViewPager subclass that only forwards the two standard constructors, adding no behaviour of its
 * own.
 */
package com.fenronix.unicorn.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 各个分页界面（订单、消息、收藏、优惠券、余额明细）用的ViewPager。
 */
public class MViewPager extends ViewPager {

    public MViewPager(Context context) {
        super(context);
    }

    public MViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
