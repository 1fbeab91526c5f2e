/*
 * ListView with a pull-down refresh header and a load-more footer. While the list sits at the top,
 * touch moves resize the header's inner view; releasing past its natural height starts a refresh
 * and calls onRefresh, otherwise the header animates closed. Load-more starts after a long enough
 * upward drag at the bottom, when scrolling stops with the last row visible, or on a footer tap,
 * all gated by canLoadMore. The caller ends each request with stopRefresh or finishRefresh and
 * stopLoadMore, stopLoadMoreAtEnd or errLoadMore, because the busy flags block new requests until
 * then.
 */
package com.fenronix.unicorn.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenronix.unicorn.R;

/**
 * 下拉刷新、上拉加载更多的ListView。头部占位置0，所以行的位置要减1。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    /** 调用者用来标记当前请求：无、下拉刷新、上拉加载 */
    public enum State {
        NONE, PULL, PUSH
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Drag damping: the header grows by finger travel divided by 1.8, so a 90px drag adds 50px.
     */
    private static final float OFFSET_RADIO = 1.8f;
    /**
     * Upward travel, in raw pixels, needed at the bottom before a release starts loading more.
     */
    private static final int PULL_LOAD_MORE_DELTA = 50;

    private IXListViewListener mListener;
    private OnScrollListener mScrollListener;
    /**
     * -1 means no previous touch position. The next event then becomes the baseline.
     */
    private float mLastY = -1;
    /**
     * Upward travel accumulated at the bottom of the list during the current gesture.
     */
    private float mPullUp;
    private LinearLayout mHeader;
    /** 头部内容: 它的高度就是头部露出的高度(ListView量头部时高度0会当作不限) */
    private View mHeaderContent;
    /**
     * The header's natural height from its layout. It is the threshold for "release to refresh"
     * and the height the header holds while refreshing.
     */
    private int mHeaderViewHeight;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private ProgressBar mHeaderProgress;
    private LinearLayout mFooter;
    private View mFooterContent;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;
    private ValueAnimator mAnimator;
    private boolean mEnablePullRefresh = true, mPullRefreshing;
    private boolean mEnablePullLoad, mPullLoading, mNoMore, mFooterAdded;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Calls super because this class's own setOnScrollListener only stores the external
        // listener, which this class then forwards to.
        super.setOnScrollListener(this);
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeader = new LinearLayout(context);
        mHeader.setGravity(Gravity.BOTTOM);
        mHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View header = inflater.inflate(R.layout.refresh_list_view_header, mHeader, false);
        // Read before setHeaderHeight(0) overwrites the same params object.
        mHeaderViewHeight = header.getLayoutParams().height;
        mHeader.addView(header);
        mHeaderContent = header;
        setHeaderHeight(0);
        mHeaderHint = (TextView) header.findViewById(R.id.tv_refresh_list_view_header_hint);
        mHeaderTime = (TextView) header.findViewById(R.id.tv_refresh_list_view_header_time);
        mHeaderProgress = (ProgressBar) header.findViewById(R.id.pb_refresh_list_view_header);
        // The non-selectable header is added before any adapter and takes list position 0.
        addHeaderView(mHeader, null, false);

        mFooter = new LinearLayout(context);
        mFooterContent = inflater.inflate(R.layout.refresh_list_view_footer, mFooter, false);
        mFooter.addView(mFooterContent);
        mFooterHint = (TextView) mFooterContent.findViewById(R.id.tv_refresh_list_view_footer_hint);
        mFooterProgress = (ProgressBar) mFooterContent.findViewById(R.id.pb_refresh_list_view_footer);
        // The footer content stays hidden until setPullLoadEnable(true). Its wrapper is still
        // added to the list.
        mFooterContent.setVisibility(GONE);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added only on the first setAdapter call, so later calls do not add it
        // twice.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooter, null, false);
        }
        super.setAdapter(adapter);
    }

    /** 列表只保留一个外部滚动监听，再设置会替换前一个 */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterContent.setVisibility(enable ? VISIBLE : GONE);
        // While a load is running, the footer is not reset, so its loading state stays visible.
        if (enable && !mPullLoading) {
            mNoMore = false;
            showFooter(getContext().getString(R.string.xlistview_footer_hint_normal), false);
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    /** 下拉刷新结束，头部收起 */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            showHeader(R.string.xlistview_header_hint_normal, false);
            animateHeader(0);
        }
    }

    /** 下拉刷新成功：先显示“刷新完成”，再收起 */
    public void finishRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            showHeader(R.string.xlistview_header_hint_finish, false);
            // Shows the finish text for 400 ms. If a new refresh began in the meantime, the
            // collapse is skipped so the new refresh keeps its header.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mPullRefreshing) {
                        showHeader(R.string.xlistview_header_hint_normal, false);
                        animateHeader(0);
                    }
                }
            }, 400);
        }
    }

    public void stopLoadMore() {
        mPullLoading = false;
        mNoMore = false;
        showFooter(getContext().getString(R.string.xlistview_footer_hint_normal), false);
    }

    /** 没有更多数据了 */
    public void stopLoadMoreAtEnd() {
        mPullLoading = false;
        mNoMore = true;
        // mNoMore blocks canLoadMore until stopLoadMore, errLoadMore, setPullLoadEnable(true), a
        // new refresh, or immediatelyStop clears it.
        showFooter("没有更多数据了", false);
    }

    /** 加载失败，点击底部重试 */
    public void errLoadMore() {
        mPullLoading = false;
        mNoMore = false;
        showFooter("加载失败，点击重试", false);
    }

    /** 不要动画，立即回到初始状态 */
    public void immediatelyStop() {
        if (mAnimator != null) {
            // The animation is cancelled first so its updates cannot overwrite the zero height set
            // below.
            mAnimator.cancel();
        }
        mPullRefreshing = false;
        mPullLoading = false;
        mNoMore = false;
        setHeaderHeight(0);
        showHeader(R.string.xlistview_header_hint_normal, false);
        showFooter(getContext().getString(R.string.xlistview_footer_hint_normal), false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds the baseline when no previous position exists, so the first move has a delta of 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int height = mHeaderContent.getLayoutParams().height;
                // Resizes the header when at the top and either the header is already open or the
                // finger is moving down. An open header can therefore also shrink on upward moves.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
                    if (mAnimator != null) {
                        mAnimator.cancel();
                    }
                    // Example: with height 40 and delta 18, the new height is 40 + 10 = 50.
                    // setHeaderHeight clamps the result at 0.
                    setHeaderHeight((int) (height + deltaY / OFFSET_RADIO));
                    if (!mPullRefreshing) {
                        // Compares the height from before this move, so the hint lags one event
                        // behind.
                        showHeader(height > mHeaderViewHeight ? R.string.xlistview_header_hint_ready
                                : R.string.xlistview_header_hint_normal, false);
                    }
                    // Keeps the list pinned to its top while the header changes size.
                    setSelection(0);
                } else if (canLoadMore() && deltaY < 0 && getLastVisiblePosition() == getCount() - 1) {
                    // deltaY is negative when moving up, so subtracting it adds travel. Three
                    // moves of -20 give 60, which passes 50 and shows the ready hint.
                    mPullUp -= deltaY;
                    if (mPullUp > PULL_LOAD_MORE_DELTA) {
                        mFooterHint.setText(R.string.xlistview_footer_hint_ready);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && mHeaderContent.getLayoutParams().height > 0) {
                    // A refresh starts only on release above the natural height. Clearing mNoMore
                    // lets loading resume after a refresh.
                    if (!mPullRefreshing && mHeaderContent.getLayoutParams().height > mHeaderViewHeight) {
                        mPullRefreshing = true;
                        mNoMore = false;
                        showHeader(R.string.xlistview_header_hint_loading, true);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    }
                    // While refreshing, the header settles at its natural height; otherwise it
                    // collapses to 0.
                    animateHeader(mPullRefreshing ? mHeaderViewHeight : 0);
                }
                if (mPullUp > PULL_LOAD_MORE_DELTA) {
                    // startLoadMore checks canLoadMore again, so a disabled or busy footer ignores
                    // this.
                    startLoadMore();
                }
                mPullUp = 0;
                break;
        }
        // The event is always passed on, so normal ListView scrolling keeps working alongside the
        // pulls.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stopping with the footer position visible starts loading more automatically.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private boolean canLoadMore() {
        // Only one request runs at a time: loading is refused while refreshing, while loading, or
        // after the end has been reached.
        return mEnablePullLoad && !mPullLoading && !mNoMore && !mPullRefreshing;
    }

    private void startLoadMore() {
        if (canLoadMore()) {
            mPullLoading = true;
            // The footer reuses the header's loading string.
            showFooter(getContext().getString(R.string.xlistview_header_hint_loading), true);
            if (mListener != null) {
                mListener.onLoadMore();
            }
        }
    }

    private void showHeader(int hint, boolean loading) {
        mHeaderHint.setText(hint);
        mHeaderProgress.setVisibility(loading ? VISIBLE : GONE);
    }

    private void showFooter(String hint, boolean loading) {
        mFooterHint.setText(hint);
        mFooterProgress.setVisibility(loading ? VISIBLE : GONE);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        lp.height = Math.max(0, height);
        mHeaderContent.setLayoutParams(lp);
    }

    private void animateHeader(int to) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Animates from the current height, so a release mid-pull continues smoothly. The previous
        // animator is cancelled first so two animators never set the height at once.
        mAnimator = ValueAnimator.ofInt(mHeaderContent.getLayoutParams().height, to);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }
}
