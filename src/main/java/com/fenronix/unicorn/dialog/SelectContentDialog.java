/*
 * Builds a dialog that sits at the bottom of the screen, spans its full width, and shows a
 * ContentSelecterView list picker with complete and cancel buttons. Callers set listeners on the
 * nested Builder and then call create(). create() inflates dialog_select_content, wires only the
 * buttons whose listeners were set, and sizes the window. On complete, the picker's current
 * content and type go to CompleteListener.refreshActivity before its onClick runs with
 * BUTTON_POSITIVE; the dialog itself never dismisses, so that is left to the listeners.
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
import com.fenronix.unicorn.view.ContentSelecterView;

import java.util.ArrayList;

/** 选择内容弹出的Dialog */
@SuppressWarnings("deprecation")
public class SelectContentDialog extends Dialog {
    public SelectContentDialog(Context context, int theme) {
        super(context, theme);
    }

    public SelectContentDialog(Context context) {
        super(context);
    }

    public SelectContentDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Holds the context, item list and listeners until create() runs. Setters return the builder
     * so calls chain, and they must come before create() because it reads the fields only once.
     */
    public static class Builder {
        private Context context;
        DialogInterface.OnClickListener negativeButtonClickListener;
        CompleteListener confirmButtonClickListener;
        /**
         * Items for the picker; they are handed over only when a confirm listener has been set.
         */
        private ArrayList<String> list;

        public Builder(Context context, ArrayList<String> list) {
            this.context = context;
            this.list = list;
        }

        /**
         * Set the Dialog cancel button click listener
         */
        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            negativeButtonClickListener = listener;
            return this;
        }

        /**
         * 确定按钮的点击监听器
         */
        public Builder setConfirmListener(CompleteListener listener) {
            confirmButtonClickListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        @SuppressLint("InflateParams")
        public SelectContentDialog create() {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // instantiate the dialog with the custom style
            final SelectContentDialog dialog = new SelectContentDialog(context, R.style.SelectCityDialog);
            View layout = inflater.inflate(R.layout.dialog_select_content, null);
            // A MATCH_PARENT width lets the content fill the window, which is widened to the
            // display width further down.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the confirm button
            final ContentSelecterView picker = (ContentSelecterView) layout.findViewById(R.id.csv_dialog_select_content_picker);
            if (confirmButtonClickListener != null) {
                // The list reaches the picker only inside this branch, so without a confirm
                // listener the picker gets no data.
                picker.setData(list);
                layout.findViewById(R.id.tv_dialog_select_content_complete).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Content and type are read at click time, so they reflect whatever the
                        // picker shows when complete is tapped.
                        String content = picker.getContent();
                        int type = picker.getType();
                        // refreshActivity runs first so the chosen value is delivered before
                        // onClick, where the listener may dismiss the dialog.
                        confirmButtonClickListener.refreshActivity(content, type);
                        confirmButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            // set the cancel button
            if (negativeButtonClickListener != null) {
                layout.findViewById(R.id.tv_dialog_select_content_cancel).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.SelectCityDialog);
            WindowManager m = window.getWindowManager();
            Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
            android.view.WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
            // The raw display width is used with no margin, so on a 1080 px wide display the
            // dialog is 1080 px wide, edge to edge.
            p.width = d.getWidth(); // 宽度设置为屏幕宽度
            window.setAttributes(p); // 设置生效
            return dialog;
        }

        /**
         * Extends OnClickListener so one object receives both the selected value and the positive
         * click with the dialog.
         */
        public interface CompleteListener extends DialogInterface.OnClickListener {
            void refreshActivity(String content, int type);
        }
    }
}
