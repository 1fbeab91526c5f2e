/*
 * Builds the call-customer-service confirmation through ConfirmDialogs.build, then fills in its
 * message with the stored number. Listeners are read once in create(). An unset cancel listener
 * means cancel just closes; an unset confirm listener means confirm does nothing.
 */
package com.fenronix.unicorn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;

/**
 * 拨打客服电话（号码保存在phone_400）确认；拨号由确定按钮的监听去做
 */
public class CustomerServiceDialog extends Dialog {

    public CustomerServiceDialog(Context context, int theme) {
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

        public CustomerServiceDialog create() {
            // The message view can be found on the dialog right away because build has already
            // added the layout as content. With no saved number, the default "" leaves only the
            // prompt text.
            CustomerServiceDialog dialog = ConfirmDialogs.build(new CustomerServiceDialog(context, R.style.CustomerServiceDialog),
                    R.layout.dialog_customer_service, R.id.bt_dialog_customer_service_confirm,
                    R.id.bt_dialog_customer_service_cancel, positiveButtonClickListener, negativeButtonClickListener);
            ((TextView) dialog.findViewById(R.id.tv_dialog_customer_service_message))
                    .setText("拨打客服电话：" + SharedPreferenceUtils.getString("phone_400", ""));
            return dialog;
        }
    }
}
