/*
 * A CheckedTextView that centres its text on a gray selector background and picks its text colour
 * from its checked state: white when checked, gray when not. The overridden setChecked keeps the
 * colour in step with the state on every change.
 */
package com.fenronix.unicorn.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckedTextView;

import com.fenronix.unicorn.R;

public class MCheckedTextView extends CheckedTextView {
    public MCheckedTextView(Context context) {
        this(context,null);
    }

    public MCheckedTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.selector_gray_backgroud);
        // Sets the state again to its current value so that the text colour is applied at
        // construction, not only on the first later change.
        setChecked(isChecked());
    }

    @Override
    public void setChecked(boolean checked) {
        // The colour is picked from isChecked after the super call, so it matches the state that
        // was just stored.
        super.setChecked(checked);
        if (isChecked()){
            setTextColor(Color.WHITE);
        }else{
            setTextColor(Color.GRAY);
        }
    }


}
