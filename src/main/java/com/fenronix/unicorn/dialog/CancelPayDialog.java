/*
 * Builds the give-up-payment confirmation through ConfirmDialogs.build with this dialog's style,
 * layout and two button ids. The builder only stores the listeners until create() reads them, so
 * set them first. Without a confirm listener, confirm does nothing; without a cancel listener,
 * cancel simply closes the dialog.
 */
package com.fenronix.unicorn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenronix.unicorn.R;

/**
 * 放弃支付确认
 */
public class CancelPayDialog extends Dialog {

    public CancelPayDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        DialogInterface.OnClickListener positiveButtonClickListener;
        DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CancelPayDialog create() {
            // A listener that is set is responsible for dismissing the dialog.
            return ConfirmDialogs.build(new CancelPayDialog(context, R.style.CancelPayDialog), R.layout.dialog_cancel_pay,
                    R.id.bt_dialog_cancel_pay_confirm, R.id.bt_dialog_cancel_pay_cancel, positiveButtonClickListener, negativeButtonClickListener);
        }
    }
}
