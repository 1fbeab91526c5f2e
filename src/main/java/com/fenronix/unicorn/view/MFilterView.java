/*
 * A Checkable tab made of a label and an underline. XML attributes set its text, its size and
 * whether it starts checked. setChecked stores the flag and restyles the tab: checked shows the
 * line with black text, and unchecked hides the line with gray text. toggle goes through
 * setChecked, so the stored flag and the look never drift apart.
 */
package com.fenronix.unicorn.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenronix.unicorn.R;

public class MFilterView extends LinearLayout implements Checkable {

    private TextView mTvType;
    private View downLine;
    private static final String NAMESPACE = "http://schemas.android.com/apk/res/com.fenronix.unicorn";
    private boolean mChecked;
    public MFilterView(Context context) {
        this(context,null);
    }

    /**
     * All setup lives here and runs after the three-argument constructor returns. Building through
     * any other constructor leaves mTvType and downLine null, so setChecked would fail. attrs may
     * be null, in which case the defaults apply.
     */
    public MFilterView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
        String tabName = attrs != null ? attrs.getAttributeValue(NAMESPACE, "tabname") : null;
        // tabsize is read as an int and -1 means absent. For example, tabsize="14" gives 14, which
        // setTextSize treats as 14 scaled pixels.
        float textsize=attrs != null ? attrs.getAttributeIntValue(NAMESPACE, "tabsize",-1) : -1;
        // A null attrs, or an ischeck that is not given, both leave the tab checked at start.
        mChecked = attrs == null || attrs.getAttributeBooleanValue(NAMESPACE,
                "ischeck", true);
        View view = View.inflate(context, R.layout.view_filter, null);
        addView(view);
        mTvType= (TextView) view.findViewById(R.id.tv_type);
        if (textsize!=-1) {
            mTvType.setTextSize(textsize);
        }
        if (tabName != null) {
            mTvType.setText(tabName);
        }
        downLine= view.findViewById(R.id.iv_line);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // Must come after mTvType and downLine are looked up, since both show methods use them.
        setChecked(mChecked);
    }

    public MFilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setChecked(boolean checked) {
        // The flag is stored first, so isChecked below, and any later caller, sees the new value.
        mChecked=checked;
      if (isChecked()){
          showChecked();
      }else{
          showUnchecked();
      }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    private void showChecked() {
        downLine.setVisibility(VISIBLE);
        mTvType.setTextColor(Color.BLACK);
    }

    private void showUnchecked() {
        // INVISIBLE, not GONE, keeps the line's space, so the tab keeps the same height in both
        // states.
        downLine.setVisibility(INVISIBLE);
        mTvType.setTextColor(Color.rgb(149, 149, 149));
    }
}
