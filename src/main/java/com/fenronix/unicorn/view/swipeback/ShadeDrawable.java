/*
 * Fills the whole canvas with black at the alpha last given to setAlpha; 0 leaves it unchanged and
 * 255 covers it completely.
 */
package com.fenronix.unicorn.view.swipeback;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public class ShadeDrawable extends Drawable {
    /**
     * Starts at 0, so draw shows nothing before setAlpha is called.
     */
    private int alpha;

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.drawARGB(alpha,0,0,0);
        canvas.restore();
    }

    @Override
    public void setAlpha(int i) {
        this.alpha=i;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
