/*
 * Builds a dialog at the bottom of the screen with two map choice buttons and a cancel button. The
 * nested Builder collects one listener per button. create() inflates dialog_select_map and
 * attaches a click handler only for each listener that is set. It then sizes the window to the
 * display width less a margin scaled by UnicornApplication.WIDTH_RATE. Every handler forwards the
 * click together with the dialog itself, so the listener decides whether to dismiss it.
 */
package com.fenronix.unicorn.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.global.UnicornApplication;

/** 选择地图弹出的Dialog */
public class SelectMapDialog extends Dialog {
    public SelectMapDialog(Context context, int theme) {
        super(context, theme);
    }

    public SelectMapDialog(Context context) {
        super(context);
    }

    public SelectMapDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Listeners stay null until their setter is called. A button whose listener is still null when
     * create() runs gets no click handler and does nothing when tapped, and setting a listener
     * after create() has no effect on that dialog.
     */
    public static class Builder {
        private Context context;
        DialogInterface.OnClickListener gaodeButtonClickListener;
        DialogInterface.OnClickListener baiduButtonClickListener;
        DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog gaode button click listener
         */
        public Builder setGaodeButton(DialogInterface.OnClickListener listener) {
            gaodeButtonClickListener = listener;
            return this;
        }

        /**
         * Set the Dialog baidu button click listener
         */
        public Builder setBaiduButton(DialogInterface.OnClickListener listener) {
            baiduButtonClickListener = listener;
            return this;
        }

        /**
         * Set the Dialog cancel button click listener
         */
        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        @SuppressLint("InflateParams")
        public SelectMapDialog create() {
            // The inflater comes from the builder's context, the same context the dialog is
            // created with, so the layout inherits that context's resources.
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // instantiate the dialog with the custom style
            final SelectMapDialog dialog = new SelectMapDialog(context, R.style.SelectMapDialog);
            View layout = inflater.inflate(R.layout.dialog_select_map, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the gaode button
            if (gaodeButtonClickListener != null) {
                layout.findViewById(R.id.bt_dialog_select_map_gaode).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The gaodeButtonClickListener handler reports BUTTON_POSITIVE as the
                        // which argument.
                        gaodeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            // set the baidu button
            if (baiduButtonClickListener != null) {
                layout.findViewById(R.id.bt_dialog_select_map_baidu).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // This handler reports BUTTON_NEGATIVE, the same value the cancel handler
                        // passes. Callers therefore tell the two apart by which listener fires,
                        // not by the which argument.
                        baiduButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            // set the cancel button
            if (negativeButtonClickListener != null) {
                layout.findViewById(R.id.bt_dialog_select_map_cancel).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            // Enter and exit animations come from the ModifyPhotoDialog style, not from the
            // SelectMapDialog theme passed to the constructor above.
            window.setWindowAnimations(R.style.ModifyPhotoDialog);
            WindowManager m = window.getWindowManager();
            Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
            android.view.WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
            // The width is the display width minus 56.0 scaled by WIDTH_RATE. With a 1080 px
            // display and a rate of 1.5 it is 1080 - 84 = 996 px, and the int cast drops any
            // fraction.
            p.width = (int) (d.getWidth() - 56.0 * UnicornApplication.WIDTH_RATE); // 宽度为屏幕宽度减去两侧边距
            window.setAttributes(p); // 设置生效
            return dialog;
        }
    }
}
