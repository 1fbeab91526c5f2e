/*
 * Builds the cancel-order confirmation by passing its own style, layout and button ids to
 * ConfirmDialogs.build. Set the listeners before create(), which reads them once. An unset confirm
 * listener makes confirm do nothing, while an unset cancel listener makes cancel just close the
 * dialog.
 */
package com.fenronix.unicorn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenronix.unicorn.R;

/**
 * 取消订单确认
 */
public class CancelOrderDialog extends Dialog {

    public CancelOrderDialog(Context context, int theme) {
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

        public CancelOrderDialog create() {
            // A listener that is set receives this dialog and must dismiss it itself.
            return ConfirmDialogs.build(new CancelOrderDialog(context, R.style.CancelOrderDialog), R.layout.dialog_cancel_order,
                    R.id.bt_dialog_cancel_order_confirm, R.id.bt_dialog_cancel_order_cancel, positiveButtonClickListener, negativeButtonClickListener);
        }
    }
}
