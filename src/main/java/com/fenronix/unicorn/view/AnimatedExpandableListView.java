/*
 * Animates expanding and collapsing groups by putting one container view in place of a group's
 * children while its height changes. The WithAnimation methods mark the group through
 * startAnimation; the adapter then reports a single child, builds the container in createDummy
 * from all the real children, and runs a height animator. When the animator ends, it clears the
 * group's flags, either refreshes the list to show the real children or collapses the group, and
 * then calls the ExpandedListener. The adapter's maps keyed by group position are the shared
 * state, and mParent is set only by setAdapter here.
 */
package com.fenronix.unicorn.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

/**
 * 展开、收起带高度动画的ExpandableListView。首页分类列表用：头部是H5轮播，底部是H5图片和一个填充用的View。
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final long ANIMATION_DURATION = 260;

    private AnimatedExpandableListAdapter mAdapter;
    private View mFillFooter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof AnimatedExpandableListAdapter) {
            mAdapter = (AnimatedExpandableListAdapter) adapter;
            mAdapter.mParent = this;
        }
    }

    /** 填充列表底部空白的View，始终在最后 */
    public void addFillFooterView(View view) {
        // The fill view must be added here for addH5FooterView to keep it last.
        mFillFooter = view;
        addFooterView(view);
    }

    /** H5图片放在填充View之前 */
    public void addH5FooterView(View view) {
        // Removing and re-adding the fill footer moves it behind the new footer, because footers
        // appear in the order they were added.
        if (mFillFooter != null) {
            removeFooterView(mFillFooter);
            addFooterView(view);
            addFooterView(mFillFooter);
        } else {
            addFooterView(view);
        }
    }

    public void addH5HeaderView(View view) {
        addHeaderView(view);
    }

    public boolean expandGroupWithAnimation(int groupPos) {
        // Expands without animation when there is no animated adapter, the group is already open,
        // its row is not visible, or it is already animating. The listener fires at once, except
        // while an animation runs, which will call it itself.
        if (mAdapter == null || isGroupExpanded(groupPos) || !isGroupVisible(groupPos)
                || mAdapter.mAnimating.get(groupPos)) {
            boolean expanded = expandGroup(groupPos);
            if (mAdapter != null && mAdapter.mListener != null && !mAdapter.mAnimating.get(groupPos)) {
                mAdapter.mListener.hasExpand();
            }
            return expanded;
        }
        // The group is marked first, so the refresh from expandGroup already lays out the single
        // container child.
        mAdapter.startAnimation(groupPos, true);
        return expandGroup(groupPos);
    }

    public boolean collapseGroupWithAnimation(int groupPos) {
        if (mAdapter == null || !isGroupExpanded(groupPos) || !isGroupVisible(groupPos)
                || mAdapter.mAnimating.get(groupPos)) {
            boolean collapsed = collapseGroup(groupPos);
            if (mAdapter != null && mAdapter.mListener != null && !mAdapter.mAnimating.get(groupPos)) {
                mAdapter.mListener.hasCollapse(groupPos);
            }
            return collapsed;
        }
        // The group stays expanded during the animation: notifyDataSetChanged makes the list swap
        // the real children for the container, and collapseGroup runs only when the animation
        // ends. Returns true because the collapse has started.
        mAdapter.startAnimation(groupPos, false);
        mAdapter.notifyDataSetChanged();
        return true;
    }

    /** 组所在行在屏幕上，而且下面还有可见的行，子项才会被创建，动画才会运行 */
    private boolean isGroupVisible(int groupPos) {
        // The upper bound is strict: with rows 3 to 10 visible, a group at flat position 10 has no
        // visible row below it and is expanded at once.
        int flat = getFlatListPosition(getPackedPositionForGroup(groupPos));
        return flat >= getFirstVisiblePosition() && flat < getLastVisiblePosition();
    }

    public interface ExpandedListener {
        /** 展开动画结束 */
        void hasExpand();

        /** 收起动画结束 */
        void hasCollapse(int groupPosition);
    }

    /**
     * 子类实现getRealChildView/getRealChildrenCount；动画期间组里只有一个子项：
     * 装着全部真实子项、高度在变化的容器。
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        private AnimatedExpandableListView mParent;
        private ExpandedListener mListener;
        /**
         * Groups with a running animation; while a group is set here, it reports one child.
         */
        private final SparseBooleanArray mAnimating = new SparseBooleanArray();
        /**
         * Direction of each running animation, read once when the container is built.
         */
        private final SparseBooleanArray mExpanding = new SparseBooleanArray();
        /**
         * One container per animating group, reused on every getChildView call so that relayouts
         * do not restart the animation.
         */
        private final SparseArray<View> mDummies = new SparseArray<View>();

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        public void setExpandListener(ExpandedListener listener) {
            mListener = listener;
        }

        private void startAnimation(int groupPosition, boolean expanding) {
            mAnimating.put(groupPosition, true);
            mExpanding.put(groupPosition, expanding);
            // Dropping any old container makes getChildView build a fresh one for the new
            // direction.
            mDummies.remove(groupPosition);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return mAnimating.get(groupPosition) ? 1 : getRealChildrenCount(groupPosition);
        }

        @Override
        public final int getChildTypeCount() {
            // Two view types keep recycled real rows and containers apart: type 1 is the container
            // and type 0 a real child, so getRealChildView never receives a container as
            // convertView.
            return 2;
        }

        @Override
        public final int getChildType(int groupPosition, int childPosition) {
            return mAnimating.get(groupPosition) ? 1 : 0;
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            if (!mAnimating.get(groupPosition)) {
                return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            }
            View dummy = mDummies.get(groupPosition);
            if (dummy == null) {
                dummy = createDummy(groupPosition, parent);
                mDummies.put(groupPosition, dummy);
            }
            return dummy;
        }

        private View createDummy(final int groupPosition, ViewGroup parent) {
            final LinearLayout dummy = new LinearLayout(parent.getContext());
            dummy.setOrientation(LinearLayout.VERTICAL);
            int count = getRealChildrenCount(groupPosition);
            for (int i = 0; i < count; i++) {
                // A null convertView gives fresh child views, since they belong to the container
                // and are not recycled by the list.
                dummy.addView(getRealChildView(groupPosition, i, i == count - 1, null, dummy));
            }
            // Measures at the list's exact width with unlimited height to get the full natural
            // height. For example, three 100 px children give 300, animated from 0 to 300 over 260
            // ms when expanding and from 300 to 0 when collapsing.
            dummy.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            final boolean expanding = mExpanding.get(groupPosition);
            int full = dummy.getMeasuredHeight();
            // Uses AbsListView.LayoutParams because the container is returned directly as a list
            // row; it starts at the animation's first height.
            dummy.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, expanding ? 0 : full));
            ValueAnimator animator = ValueAnimator.ofInt(expanding ? 0 : full, expanding ? full : 0);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.LayoutParams lp = dummy.getLayoutParams();
                    lp.height = (Integer) animation.getAnimatedValue();
                    dummy.setLayoutParams(lp);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The flags are cleared before the refresh or collapse, so getChildrenCount
                    // reports the real count again.
                    mAnimating.delete(groupPosition);
                    mDummies.remove(groupPosition);
                    if (expanding) {
                        notifyDataSetChanged();
                        if (mListener != null) {
                            mListener.hasExpand();
                        }
                    } else {
                        mParent.collapseGroup(groupPosition);
                        if (mListener != null) {
                            mListener.hasCollapse(groupPosition);
                        }
                    }
                }
            });
            animator.start();
            return dummy;
        }
    }
}
