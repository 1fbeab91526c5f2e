/*
 * A TextView that draws its text in a font loaded from the app's assets. Only the three-argument
 * constructor calls init, so views built with the other two constructors keep the default
 * typeface.
 */
package com.fenronix.unicorn.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * init runs once for each such view, so each view builds its own Typeface from the asset path.
     */
    private void init(Context context) {
        Typeface font = Typeface.createFromAsset(context.getAssets(),
                "fonts/IKEASANS-REGULAR_1.TTF");
        setTypeface(font);
    }

}
