/*
 * Builds a payment-password dialog: the nested Builder collects a confirm listener and a cancel
 * listener, then create() inflates the layout, wires the two buttons and sizes the window before
 * handing the dialog back. The confirm path first reports a positive click and then passes the
 * trimmed password text to refreshActivity, so callers implement both methods of ConfirmListener.
 * Listeners must be set before create(), since create() reads them once while wiring the buttons;
 * showing the dialog is left to the caller.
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
import android.widget.Button;
import android.widget.EditText;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.global.UnicornApplication;

/**
 * 支付密码
 */
public class InputPaySecretDialog extends Dialog {

    public InputPaySecretDialog(Context context, int theme) {
        super(context, theme);
    }

    public InputPaySecretDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public InputPaySecretDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        ConfirmListener positiveButtonClickListener;
        DialogInterface.OnClickListener negativeButtonClickListener;
        /**
         * Each create() reassigns this field, and the confirm handler reads it at click time, so
         * one Builder should make only one dialog; a second create() would make the first dialog
         * read the second one's field.
         */
        EditText mPwd;


        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(ConfirmListener onClickListener) {
            this.positiveButtonClickListener = onClickListener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener onClickListener) {
            this.negativeButtonClickListener = onClickListener;
            return this;
        }

        @SuppressLint("InflateParams")
        public InputPaySecretDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final InputPaySecretDialog dialog = new InputPaySecretDialog(context, R.style.InputPaySecretDialog);
            View layout = inflater.inflate(R.layout.dialog_input_pay_secret, null);

            mPwd = (EditText) layout.findViewById(R.id.et_dialog_input_pay_secret_pwd);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the confirm button
            if (positiveButtonClickListener != null) {
                ((Button) layout.findViewById(R.id.bt_dialog_input_pay_secret_confirm)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // onClick gets no text; the password is read only after it returns and
                        // goes to refreshActivity with surrounding spaces removed, so " 1234 "
                        // arrives as "1234".
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        positiveButtonClickListener.refreshActivity(mPwd.getText().toString().trim());
                    }
                });
            }

            // Without a listener the cancel button gets no handler at all, so tapping it does
            // nothing here; the same holds for the confirm button above.
            if (negativeButtonClickListener != null) {
                ((Button) layout.findViewById(R.id.bt_dialog_input_pay_secret_cancel))
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                        });
            }

            Window window = dialog.getWindow();
            WindowManager m = window.getWindowManager();
            Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
            android.view.WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
            // 宽度为屏幕宽度减去两侧边距
            p.width = (int) (d.getWidth() - 56.0 * UnicornApplication.WIDTH_RATE);
            // Written back after addContentView so the width applies to the window that holds the
            // content; with WIDTH_RATE 2.0 on a 1080-pixel display the width set above is 1080 -
            // 112 = 968 pixels.
            window.setAttributes(p);

            return dialog;
        }

        public interface ConfirmListener extends DialogInterface.OnClickListener {
            void refreshActivity(String pwd);
        }
    }
}
