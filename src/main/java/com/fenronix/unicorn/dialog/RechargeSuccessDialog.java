/*
 * Builds a recharge-success dialog from a JSON string: the Builder keeps the string and an
 * optional close listener, and create() parses the string into PayResults, copies its time,
 * recharge and give fields into three text views, wires the close button and sizes the window.
 * Parsing happens in create(), not in the constructor, so the JSON is only checked when the dialog
 * is built; it must yield a data object or filling the views throws.
 */
package com.fenronix.unicorn.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.PayResults;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;

/**
 * Dialog 充值成功
 */
public class RechargeSuccessDialog extends Dialog {

    public RechargeSuccessDialog(Context context, int theme) {
        super(context, theme);
    }

    public RechargeSuccessDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public RechargeSuccessDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String json;
        OnClickListener positiveButtonClickListener;

        /**
         * The json is kept unparsed until create(), which reads payResults.data, so the string
         * must parse to a non-null data object.
         */
        public Builder(Context context, String json) {
            this.context = context;
            this.json = json;
        }

        public Builder setPositiveButton(OnClickListener onClickListener) {
            this.positiveButtonClickListener = onClickListener;
            return this;
        }

        @SuppressLint("InflateParams")
        public RechargeSuccessDialog create() {

            final PayResults payResults = JsonUtils.parseJsonToBean(json, PayResults.class);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final RechargeSuccessDialog dialog = new RechargeSuccessDialog(context, R.style.RechargeSuccessDialog);
            View layout = inflater.inflate(R.layout.dialog_recharge_success, null);

            TextView mTime = (TextView) layout.findViewById(R.id.tv_dialog_recharge_success_time);
            TextView mRecharge = (TextView) layout.findViewById(R.id.tv_dialog_recharge_success_recharge);
            TextView mGive = (TextView) layout.findViewById(R.id.tv_dialog_recharge_success_give);

            // The three strings are shown as the server sent them, with no formatting or unit
            // added here.
            mTime.setText(payResults.data.time);
            mRecharge.setText(payResults.data.recharge);
            mGive.setText(payResults.data.give);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // set the close button
            if (positiveButtonClickListener != null) {
                ((ImageButton) layout.findViewById(R.id.ib_dialog_recharge_success_close))
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The close image reports BUTTON_POSITIVE, so a listener that
                                // checks the button id sees a positive click; without a listener
                                // the button gets no handler.
                                positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            }
                        });
            }

            Window window = dialog.getWindow();
            WindowManager m = window.getWindowManager();
            Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
            android.view.WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
            // 宽度为屏幕宽度减去两侧边距
            p.width = (int) (d.getWidth() - 56.0 * UnicornApplication.WIDTH_RATE);
            // Width is the display width less 56 scaled by WIDTH_RATE, cast to int: 1440 - 56 ×
            // 1.5 = 1356 pixels.
            window.setAttributes(p);

            return dialog;
        }
    }

}
