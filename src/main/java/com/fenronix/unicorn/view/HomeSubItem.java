/*
 * A RelativeLayout that inflates an item layout with an image and a label, and fills the label
 * from an XML attribute. It also holds an open flag that callers read, set and flip. The flag is
 * plain state: changing it does not redraw or change any child view here.
 */
package com.fenronix.unicorn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenronix.unicorn.R;

public class HomeSubItem extends RelativeLayout {


    private boolean mIsOpen = false;
    /**
     * Attributes are looked up by this exact namespace URI, so the layout XML must bind its prefix
     * to this URI for sivName and sivHasImage to be found.
     */
    private static final String NAMESPACE = "http://schemas.android.com/apk/res/com.fenronix.unicorn";
    private String mName;
    private boolean mHasImage;
    private ImageView mIv;
    private TextView mTvName;

    public HomeSubItem(Context context) {
        // Both shorter constructors pass through to the three-argument one, so initView runs
        // whichever constructor is used.
        this(context, null);
    }

    public HomeSubItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads sivName and sivHasImage from the app's own XML namespace; a null attrs is treated
     * as both being absent. sivHasImage defaults to true when absent.
     */
    public HomeSubItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mName = attrs == null ? null : attrs
                .getAttributeValue(NAMESPACE, "sivName");
        mHasImage = attrs == null || attrs.getAttributeBooleanValue(NAMESPACE,
                "sivHasImage", true);

        initView();
    }

    private void initView() {

        // Inflated with a null parent and then added, so the root's layout_* attributes in
        // home_subitem are not applied. The child gets default layout params from addView.
        View view = View.inflate(getContext(), R.layout.home_subitem, null);
        addView(view);
        mIv = (ImageView) view.findViewById(R.id.iv_home_item);
        mTvName = (TextView) view.findViewById(R.id.tv_home_item);
        // When sivName is absent, mName is null, and setText(null) leaves the label empty.
        mTvName.setText(mName);
    }

    /**
     * 判断是否打开
     */
    public boolean isOpen() {
        return mIsOpen;
    }

    /**
     * 设置是否打开
     */
    public void setIsOpen(boolean isOpen) {
        this.mIsOpen = isOpen;
    }

    /**
     * 切换状态
     */
    public void toogle() {
        // Flips the flag through setIsOpen, so every change to mIsOpen goes through that one
        // setter.
        setIsOpen(!mIsOpen);
    }

}
