/*
 * Bottom sheet with up to three buttons: camera, album and cancel. Each setter stores a label and
 * a listener. create() inflates the layout and passes each pair to setButton with its own which
 * code, then docks the window at the bottom and narrows it by the side margins. A button whose
 * label was never set is hidden, and a shown button with no listener just closes the dialog.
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
import android.widget.Button;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.global.UnicornApplication;

/** 修改头像：拍照、从相册选择、取消，从底部弹出 */
public class ModifyPhotoDialog extends Dialog {

    public ModifyPhotoDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        /**
         * Each label is null until its setter runs, and a null label hides that button.
         */
        private String cameraText, albumText, negativeText;
        DialogInterface.OnClickListener cameraButtonClickListener;
        DialogInterface.OnClickListener albumButtonClickListener;
        DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCameraButton(String text, DialogInterface.OnClickListener listener) {
            cameraText = text;
            cameraButtonClickListener = listener;
            return this;
        }

        public Builder setAlbumButton(String text, DialogInterface.OnClickListener listener) {
            albumText = text;
            albumButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeButtonClickListener = listener;
            return this;
        }

        @SuppressLint("InflateParams")
        public ModifyPhotoDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ModifyPhotoDialog dialog = new ModifyPhotoDialog(context, R.style.ModifyPhotoDialog);
            View layout = inflater.inflate(R.layout.dialog_modify_photo, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The camera, album and cancel buttons report BUTTON_POSITIVE, BUTTON_NEUTRAL and
            // BUTTON_NEGATIVE, so one shared listener can tell them apart by which.
            setButton(dialog, (Button) layout.findViewById(R.id.bt_dialog_modify_photo_camera), cameraText,
                    cameraButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (Button) layout.findViewById(R.id.bt_dialog_modify_photo_album), albumText,
                    albumButtonClickListener, DialogInterface.BUTTON_NEUTRAL);
            setButton(dialog, (Button) layout.findViewById(R.id.bt_dialog_modify_photo_cancel), negativeText,
                    negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager m = window.getWindowManager();
            Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
            WindowManager.LayoutParams p = window.getAttributes();
            p.width = (int) (d.getWidth() - 56.0 * UnicornApplication.WIDTH_RATE); // 宽度为屏幕宽度减去两侧边距
            window.setAttributes(p);
            return dialog;
        }

        private void setButton(final ModifyPhotoDialog dialog, Button button, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            // Example: if only setCameraButton("Camera", l) and setNegativeButton("Cancel", null)
            // were called, the album button is hidden, camera calls l with BUTTON_POSITIVE, and
            // cancel just dismisses.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            // A listener that is set is called instead of dismiss, so it has to close the dialog
            // itself if that is wanted.
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
