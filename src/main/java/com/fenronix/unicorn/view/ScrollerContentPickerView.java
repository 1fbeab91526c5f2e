/*
 * Draws a vertical list of strings with the chosen one centred between two divider lines, and
 * turns vertical drags into changes of the chosen index. setData replaces the list and resets
 * selection and drag offset, and setDefault then moves the selection within the list's bounds.
 * While a finger moves, onTouchEvent adds its movement to mMoveLen, steps mSelected each time the
 * offset passes half a row and reports each step through selecting(). On release the offset snaps
 * back to zero and endSelect reports the final index and text. onDraw places every row from
 * mSelected and mMoveLen alone.
 */
package com.fenronix.unicorn.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenronix.unicorn.R;

import java.util.ArrayList;

/**
 * 滚轮选择器：中间一行是选中项，上下拖动切换，松手时回调endSelect。
 */
public class ScrollerContentPickerView extends View {

    public interface OnSelectListener {
        /** 滚动中经过某一项 */
        void selecting(int id, String text);

        /** 停止滚动，选中某一项 */
        void endSelect(int id, String text);
    }

    /**
     * setData stores the caller's list itself, so later changes to that list show up on the next
     * draw.
     */
    private ArrayList<String> mData = new ArrayList<String>();
    private int mSelected;
    /**
     * Pixel offset of the current drag not yet turned into a step; it stays within half a row of
     * zero unless the selection is already at the first or last item.
     */
    private float mMoveLen;
    private float mLastY;
    private OnSelectListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * mItemNumber is how many rows share the view's height when no fixed row height is given.
     */
    private final int mNormalColor, mSelectedColor, mLineColor, mItemNumber;
    private final float mNormalSize, mSelectedSize;
    private float mUnitHeight;
    private final boolean mEnable;

    public ScrollerContentPickerView(Context context) {
        this(context, null);
    }

    public ScrollerContentPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().scaledDensity;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker);
        mNormalColor = a.getColor(R.styleable.NumberPicker_normalTextColor, 0xFF999999);
        mNormalSize = a.getDimension(R.styleable.NumberPicker_normalTextSize, 14 * density);
        mSelectedColor = a.getColor(R.styleable.NumberPicker_selecredTextColor, 0xFF333333);
        mSelectedSize = a.getDimension(R.styleable.NumberPicker_selecredTextSize, 17 * density);
        // A row height of 0 means the height follows the view's height, as worked out in unit().
        mUnitHeight = a.getDimension(R.styleable.NumberPicker_unitHight, 0);
        mItemNumber = a.getInt(R.styleable.NumberPicker_itemNumber, 5);
        mLineColor = a.getColor(R.styleable.NumberPicker_lineColor, 0xFFE5E5E5);
        mEnable = a.getBoolean(R.styleable.NumberPicker_isEnable, true);
        a.recycle();
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(ArrayList<String> data) {
        // A null list becomes an empty one, so the size checks in the other methods need no null
        // test.
        mData = data == null ? new ArrayList<String>() : data;
        mSelected = 0;
        mMoveLen = 0;
        invalidate();
    }

    public void setDefault(int index) {
        // An index outside the current data is ignored, so setData has to come before setDefault.
        if (index >= 0 && index < mData.size()) {
            mSelected = index;
            invalidate();
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    public int getSelected() {
        return mSelected;
    }

    public String getSelectedText() {
        // Gives an empty string when nothing can be selected, for example when the list is empty.
        return mSelected < mData.size() ? mData.get(mSelected) : "";
    }

    private float unit() {
        // For example, a view 250 px high with 5 rows and no fixed row height gives 50 px per row.
        return mUnitHeight > 0 ? mUnitHeight : (float) getHeight() / mItemNumber;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float unit = unit(), center = getHeight() / 2f, x = getWidth() / 2f;
        mPaint.setColor(mLineColor);
        canvas.drawLine(0, center - unit / 2, getWidth(), center - unit / 2, mPaint);
        canvas.drawLine(0, center + unit / 2, getWidth(), center + unit / 2, mPaint);
        for (int i = 0; i < mData.size(); i++) {
            // For example, with the centre at 125, rows of 50 and mSelected 3, row 1 with a 10 px
            // drag lands at 125 + (1 - 3) * 50 + 10 = 35.
            float y = center + (i - mSelected) * unit + mMoveLen;
            // Rows more than one row height outside the view are skipped, which keeps the cost of
            // long lists low.
            if (y < -unit || y > getHeight() + unit) {
                continue;
            }
            boolean selected = i == mSelected;
            mPaint.setColor(selected ? mSelectedColor : mNormalColor);
            mPaint.setTextSize(selected ? mSelectedSize : mNormalSize);
            // Shifting the baseline by half of descent plus ascent centres the glyphs vertically
            // on y.
            canvas.drawText(mData.get(i), x, y - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass on when the picker is disabled or has nothing to pick.
        if (!mEnable || mData.isEmpty()) {
            return false;
        }
        float unit = unit();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastY;
                mLastY = event.getY();
                // For example, with rows of 50, a 30 px drag down gives 30 > 25, so the index
                // drops by one and the offset becomes -20. The loops allow several steps in one
                // fast move, and at either end of the list the offset just keeps growing.
                while (mMoveLen > unit / 2 && mSelected > 0) {
                    mSelected--;
                    mMoveLen -= unit;
                    selecting();
                }
                while (mMoveLen < -unit / 2 && mSelected < mData.size() - 1) {
                    mSelected++;
                    mMoveLen += unit;
                    selecting();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dropping the leftover offset snaps the selected row back to the centre.
                mMoveLen = 0;
                invalidate();
                if (mListener != null) {
                    mListener.endSelect(mSelected, getSelectedText());
                }
                break;
        }
        return true;
    }

    private void selecting() {
        if (mListener != null) {
            mListener.selecting(mSelected, getSelectedText());
        }
    }
}
