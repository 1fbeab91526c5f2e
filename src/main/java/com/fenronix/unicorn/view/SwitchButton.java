/*
 * Draws a two-option pill toggle whose checked state, kept by CompoundButton, decides which half
 * is filled with the accent colour. The label on the filled half is drawn in white and the other
 * label in the accent colour, on top of a white background and a thin accent border.
 */
package com.fenronix.unicorn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 项目/手艺人切换开关。选中(checked)时左边“项目”高亮，点击切换并通过
 * setOnCheckedChangeListener回调。
 */
public class SwitchButton extends CompoundButton {

    private static final String LEFT = "项目";
    private static final String RIGHT = "手艺人";
    private static final int COLOR = 0xFFE8504F;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mDensity;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mDensity = getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(14 * mDensity);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Forces a redraw so the filled half follows the new state at once.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 140 × 30 dp, which resolveSize keeps unless the parent's measure spec limits
        // it.
        setMeasuredDimension(resolveSize((int) (140 * mDensity), widthMeasureSpec),
                resolveSize((int) (30 * mDensity), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Using half the height as the corner radius gives semicircular ends, and the stroke is
        // one dp wide.
        float w = getWidth(), h = getHeight(), r = h / 2, stroke = mDensity;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFFFFFFFF);
        // The white fill is inset by one stroke width so the border drawn later covers its edge.
        mRect.set(stroke, stroke, w - stroke, h - stroke);
        canvas.drawRoundRect(mRect, r, r, mPaint);
        mPaint.setColor(COLOR);
        if (isChecked()) {
            // Each half is its own rounded rectangle with the same radius, so the filled side
            // keeps a round outer end.
            mRect.set(0, 0, w / 2, h);
        } else {
            mRect.set(w / 2, 0, w, h);
        }
        canvas.drawRoundRect(mRect, r, r, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        // Insetting by half the stroke keeps the whole border line inside the view's bounds.
        mRect.set(stroke / 2, stroke / 2, w - stroke / 2, h - stroke / 2);
        canvas.drawRoundRect(mRect, r, r, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        // Centres the text vertically: the baseline is moved by half the sum of descent and
        // ascent.
        float y = h / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
        mPaint.setColor(isChecked() ? 0xFFFFFFFF : COLOR);
        canvas.drawText(LEFT, w / 4, y, mPaint);
        mPaint.setColor(isChecked() ? COLOR : 0xFFFFFFFF);
        canvas.drawText(RIGHT, w * 3 / 4, y, mPaint);
    }
}
