/*
 * Horizontal adapter view that creates one child per adapter item, reusing existing children only
 * as convertViews, and places them side by side with an optional divider gap. Scrolling moves the
 * view's own scrollX. A GestureDetector fed from dispatchTouchEvent handles drags, flings driven
 * by a Scroller that computeScroll advances, and taps turned into item clicks. onLayout sets
 * mMaxX, the farthest scroll offset, and clamp applies it to every scroll. The adapter's observer
 * rebuilds the children on any data change.
 */
package com.fenronix.unicorn.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.fenronix.unicorn.R;

/**
 * 横向滚动的列表（预约日期条）。所有行一次性创建，行数少时足够用。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private Drawable mDivider;
    private int mDividerWidth;
    /**
     * Largest allowed scrollX: content width minus view width, or 0 when the content fits.
     * Recomputed on every layout.
     */
    private int mMaxX;
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
        mDivider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
        // An explicit dividerWidth attribute wins. Otherwise the divider's intrinsic width is
        // used, clamped to 0 because drawables without one report -1.
        mDividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth,
                mDivider == null ? 0 : Math.max(0, mDivider.getIntrinsicWidth()));
        a.recycle();
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling when a finger lands. Returning true keeps the detector
                // tracking this gesture for scroll and fling.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so adding it makes the content
                // follow the finger.
                scrollTo(clamp(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated so that a leftward fling (negative velocity) increases
                // scrollX. Its range is bounded to 0..mMaxX.
                mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Converts the tap into content coordinates, because children are laid out without
                // scrolling. For example, a tap at 50 with scrollX 200 hits the child spanning
                // 200..300. A tap on a divider gap matches no child.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        // The child index equals the adapter position because fillViews keeps
                        // exactly one child per item, in order.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Detaching from the old adapter stops its changes from rebuilding this view.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillViews();
    }

    /** 按适配器重建所有子View，原来的子View作为convertView复用 */
    private void fillViews() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // The child already at this index is offered as the convertView. If the adapter
            // returns it unchanged, it stays in place untouched.
            View old = i < getChildCount() ? getChildAt(i) : null;
            View child = mAdapter.getView(i, old, this);
            if (child != old) {
                if (old != null) {
                    removeViewInLayout(old);
                }
                LayoutParams lp = child.getLayoutParams();
                // Children with no params get WRAP_CONTENT width and MATCH_PARENT height. The
                // final true suppresses a layout request per child, since a single one is issued
                // after the loop.
                addViewInLayout(child, i, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
            }
        }
        // Drops children beyond the item count. A null adapter clears them all.
        while (getChildCount() > count) {
            removeViewInLayout(getChildAt(count));
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default measuring sets this view's own size from the spec alone, not from its
        // children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // A positive fixed width is measured exactly, while WRAP_CONTENT or MATCH_PARENT get
            // UNSPECIFIED so the child picks its own width. Every child gets exactly the list's
            // height.
            int widthSpec = lp != null && lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth() + mDividerWidth;
        }
        // Example: three 100px children with a 10px divider leave x at 330, giving content width
        // 310. In a 200px view that makes mMaxX 110.
        mMaxX = Math.max(0, x - mDividerWidth - (right - left));
        // Re-clamps the current scroll in case the content got shorter.
        scrollTo(clamp(getScrollX()), 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDivider != null && mDividerWidth > 0) {
            // Dividers go only between adjacent children. They are drawn after the children and in
            // content coordinates, so they scroll along with them.
            for (int i = 0; i < getChildCount() - 1; i++) {
                int l = getChildAt(i).getRight();
                mDivider.setBounds(l, 0, l + mDividerWidth, getHeight());
                mDivider.draw(canvas);
            }
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset turns false once the fling ends, which stops the redraw loop.
        if (mScroller.computeScrollOffset()) {
            scrollTo(clamp(mScroller.getCurrX()), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // Children get the event first, but the detector sees every event regardless. The event
        // counts as consumed if either one handled it.
        return mGesture.onTouchEvent(ev) || handled;
    }

    private int clamp(int x) {
        return Math.max(0, Math.min(x, mMaxX));
    }

    @Override
    public View getSelectedView() {
        // No selection is tracked, so this returns null and setSelection does nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }
}
