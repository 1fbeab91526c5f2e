/*
 * ImageView whose drawing is clipped to a rounded rectangle or oval the size of the whole view,
 * with an optional fill behind the image and a stroked border on top. Attributes are read once in
 * the constructor, and only the corner radius has a setter. onDraw rebuilds the clip path on each
 * draw, so it follows size changes without extra bookkeeping.
 */
package com.fenronix.unicorn.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenronix.unicorn.R;

/**
 * 圆角（或椭圆）图片，可带边框和底色。图片可以用任何方式设置（Volley、UIL、setImageResource）。
 */
public class RoundedImageView extends ImageView {

    private float mCornerRadius;
    private float mBorderWidth;
    private int mBorderColor;
    private int mRoundBackground;
    private boolean mIsOval;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
        mCornerRadius = a.getDimension(R.styleable.RoundedImageView_corner_radius, 0);
        mBorderWidth = a.getDimension(R.styleable.RoundedImageView_border_width, 0);
        // The border defaults to opaque black. A background of 0 (fully transparent) means no fill
        // is drawn.
        mBorderColor = a.getColor(R.styleable.RoundedImageView_border_color, 0xFF000000);
        mRoundBackground = a.getColor(R.styleable.RoundedImageView_round_background, 0);
        mIsOval = a.getBoolean(R.styleable.RoundedImageView_is_oval, false);
        a.recycle();
    }

    /**
     * Radius in pixels. Ignored when the view is drawn as an oval.
     */
    public void setCornerRadius(int radius) {
        mCornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shape covers the whole view, padding included.
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        if (mIsOval) {
            mPath.addOval(mRect, Path.Direction.CW);
        } else {
            mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        }
        // save and restore confine the clip to the fill and the image, so the border drawn
        // afterwards is not clipped.
        canvas.save();
        canvas.clipPath(mPath);
        if (mRoundBackground != 0) {
            // drawColor inside the clip fills only the rounded or oval area.
            canvas.drawColor(mRoundBackground);
        }
        super.onDraw(canvas);
        canvas.restore();
        if (mBorderWidth > 0) {
            // A stroke is centred on its path, so insetting by half the width keeps the border
            // inside the view. For example, width 4 on a 100x100 view strokes the rect from 2 to
            // 98.
            float half = mBorderWidth / 2;
            mRect.inset(half, half);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mBorderWidth);
            mPaint.setColor(mBorderColor);
            if (mIsOval) {
                canvas.drawOval(mRect, mPaint);
            } else {
                canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
            }
        }
    }
}
