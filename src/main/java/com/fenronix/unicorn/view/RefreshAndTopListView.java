/*
 * Wraps a RefreshListView together with a back-to-top button. It registers itself as the list's
 * scroll listener, shows the button once the first visible row is past one screenful of rows, and
 * hides it when the list scrolls back. Clicking the button scrolls the list smoothly to the top.
 */
package com.fenronix.unicorn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.fenronix.unicorn.R;

public class RefreshAndTopListView extends RelativeLayout implements View.OnClickListener, AbsListView.OnScrollListener {
    public RefreshAndTopListView(Context context) {
        this(context,null);
    }

    public RefreshAndTopListView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    private RefreshListView refreshListView;
    private View iv_top;
    public RefreshAndTopListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View view = View.inflate(context, R.layout.refresh_top_listview, null);
        refreshListView = (RefreshListView) view.findViewById(R.id.lv);
        iv_top=view.findViewById(R.id.iv_top);
        iv_top.setVisibility(INVISIBLE);
        addView(view);
        iv_top.setOnClickListener(this);
        // The list holds a single OnScrollListener, so setting another one on getListView() would
        // replace this one and stop the button from updating.
        refreshListView.setOnScrollListener(this);
    }

    public RefreshListView getListView(){
        return refreshListView;
    }

    @Override
    public void onClick(View v) {
        // Scrolls to row 0 with a top offset of 0, over 300 ms.
        refreshListView.smoothScrollToPositionFromTop(0,0,300);
    }

    /**
     * Tracks whether the button is shown, so that its visibility changes only on a crossing and
     * not on every scroll event.
     */
    private boolean isShow;
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, with 10 rows visible, a first visible row of 11 shows the button and a
        // first visible row of 5 hides it. A value of exactly 10 matches neither branch, so the
        // button stays as it was.
        if (firstVisibleItem>visibleItemCount&&!isShow){
            //显示
            iv_top.setVisibility(VISIBLE);
            isShow=true;

        }else if (firstVisibleItem<visibleItemCount&&isShow){
            iv_top.setVisibility(INVISIBLE);
            isShow=false;

        }
    }
}
