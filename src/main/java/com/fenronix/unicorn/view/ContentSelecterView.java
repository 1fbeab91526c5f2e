/*
 * Wraps a scrolling picker inside this LinearLayout. setData inflates the picker layout into this
 * view, passes it the list, selects the first entry and attaches a listener whose callbacks do
 * nothing. getContent and getType then read the picker's current selection as text and as an
 * index.
 */
package com.fenronix.unicorn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fenronix.unicorn.R;

import java.util.ArrayList;

public class ContentSelecterView extends LinearLayout {

    private Context context;
    private ScrollerContentPickerView mContentSelecter;

    public ContentSelecterView(Context context) {
        super(context);
        this.context = context;
    }

    public ContentSelecterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentSelecterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * Call this before getContent or getType, because mContentSelecter is only assigned here. The
     * picker's layout is inflated into this view inside this method, not while the view is being
     * inflated.
     */
    public void setData(ArrayList<String> datas) {
        onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.content_selecter, this);
        mContentSelecter = (ScrollerContentPickerView) findViewById(R.id.content);
        mContentSelecter.setData(datas);
        // Starts the selection at index 0, so until the user scrolls, getType returns 0 and
        // getContent returns the first string.
        mContentSelecter.setDefault(0);
        mContentSelecter.setOnSelectListener(new ScrollerContentPickerView.OnSelectListener() {
            @Override
            public void selecting(int id, String text) {//滚动选择
            }

            @Override
            public void endSelect(int id, String text) {//停止选择
            }
        });
    }

    /**
     * Gives the text of the entry that is selected now, as the picker reports it.
     */
    public String getContent() {
        return mContentSelecter.getSelectedText();
    }

    public int getType() {
        return mContentSelecter.getSelected();
    }
}
