/*
 * Builds the delete-photo confirmation from its own style, layout and button ids via
 * ConfirmDialogs.build, and the builder just stores the two listeners until create(). Confirm with
 * no listener does nothing, and cancel with no listener closes the dialog. A listener that is set
 * gets this dialog and has to dismiss it.
 */
package com.fenronix.unicorn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenronix.unicorn.R;

/**
 * 删除照片确认
 */
public class DeletePhotoDialog extends Dialog {

    public DeletePhotoDialog(Context context, int theme) {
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

        public DeletePhotoDialog create() {
            // The listeners are captured at this call, so later setter calls do not change this
            // dialog.
            return ConfirmDialogs.build(new DeletePhotoDialog(context, R.style.DeletePhotoDialog), R.layout.dialog_delete_photo,
                    R.id.bt_dialog_delete_photo_confirm, R.id.bt_dialog_delete_photo_cancel, positiveButtonClickListener, negativeButtonClickListener);
        }
    }
}
