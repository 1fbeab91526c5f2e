package com.fenronix.unicorn.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.fenronix.unicorn.R;

public class MPopupWindow extends PopupWindow {
    private static Window window;
    private static Activity mActivity;
    public static MPopupWindow pop=null;
    /**
     * One shared popup until it is dismissed. Later calls swap in the new content and size instead of creating another.
     * Each call re-points window to the given activity and dims it to alpha 0.8 (80/100f) at once,
     * before the popup is shown.
     */
    public static MPopupWindow getInstance(View contentView, int width, int height,Activity activity){
        mActivity=activity;
        window = mActivity.getWindow();
        if (pop==null){
            pop=new MPopupWindow(  contentView,  width,  height,activity);
        }else{
            pop.setContentView(contentView);
            pop.setHeight(height);
            pop.setWidth(width);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha= 80/100f;
            window.setAttributes(lp);
        }
        return pop;
    }
    private MPopupWindow(View contentView, int width, int height, Activity activity) {
        super(contentView, width, height);
        // A non-null background lets outside touches and the back key dismiss the popup.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        mActivity=activity;
        setAnimationStyle(R.style.Popup);
        dimiss();
    }

    /**
     * Dims the window to alpha 0.8 and registers a listener that restores alpha 1 on dismissal,
     * then notifies dismissListener.
     */
    private void dimiss() {

        if (mActivity==null){
            throw new RuntimeException(" use  MPopupWindow(View contentView, int width, int height,Activity activity)  ");
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha= 80/100f;
        window.setAttributes(lp);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Uses the static window, that is, the activity from the latest getInstance call.
                if (window != null) {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.alpha = 1f;
                    window.setAttributes(lp);
                }
                window = null;
                mActivity = null;
                pop = null;
                if (dismissListener!=null){
                    dismissListener.onMDismissListener();
                }
            }
        });
    }

    public interface MDismissListener{
        public void onMDismissListener();
    }
   /**
    * Held by the shared instance, so a listener set by one caller stays until replaced or the popup is dismissed.
    */
   private MDismissListener dismissListener;
    public  void setMDismissListener(MDismissListener dismissListener){
        this.dismissListener=dismissListener;
    }
}
