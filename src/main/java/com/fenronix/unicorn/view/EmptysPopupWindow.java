/*
 * Shows a focusable popup the size of the screen, holding an empty layout, and keeps at most one
 * in the static pop. show creates and displays a popup only when pop is null. hide clears pop and
 * dismisses the old window later on the main handler, so show and hide may be called in either
 * order without sharing a half-closed window.
 */
package com.fenronix.unicorn.view;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.DimensUtils;
import com.fenronix.unicorn.utils.LogUtils;

public class EmptysPopupWindow extends PopupWindow {

    /**
     * Private, so popups are made only through show. Being focusable, the popup takes input while
     * it is displayed.
     */
    private   EmptysPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        setFocusable(true);
    }


    /**
     * A non-null value means a popup has been shown and not yet handed to hide, so show does
     * nothing until hide runs.
     */
    public static EmptysPopupWindow pop=null;

    public static void  show(Activity activity){
        if (pop==null){
            LogUtils.e("emptypopupwindow  ", "show  ");
            // Inflated with the application context, not the activity, so the activity is only
            // used as the anchor.
            View emptyPop= View.inflate(UnicornApplication.context, R.layout.empty_layout, null);
            pop=new EmptysPopupWindow(emptyPop,
                    DimensUtils.getScreenWidth(), DimensUtils.getScreenHeight());
            // Anchored to the activity's decor view and sized to the full screen width and height
            // given by DimensUtils.
            pop.showAsDropDown(activity.getWindow().getDecorView());

        }

    }


    /**
     * Dismisses 150 ms later on the main handler. pop is cleared at once, so the next show
     * creates a fresh window while this one waits to be dismissed.
     */
    public static void hide(){
        if (pop!=null){
            final EmptysPopupWindow toDismiss = pop;
            pop = null;
            UnicornApplication.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Any exception from dismiss is caught and logged, so it does not escape the
                    // delayed Runnable on the main thread.
                    try {
                        LogUtils.e("emptypopupwindow  ", " hide  ");
                        toDismiss.dismiss();
                    }catch (Exception e){
                        LogUtils.e("emptypopupwindow  ", " hide failed " + e);
                    }

                }
            }, 150);

        }
    }

}
