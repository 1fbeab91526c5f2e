/*
 * Image-captcha dialog with a tappable image that requests a new code, a text field, and confirm
 * and cancel buttons. The builder remembers the image view from the latest create(), so the caller
 * can load the first picture through getIvCode(). It reads the VrCodeListener each time a button
 * is tapped. Confirm hands the trimmed input to the listener and then closes; cancel closes
 * without calling it.
 */
package com.fenronix.unicorn.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.global.UnicornApplication;

/**
 * 图片验证码：点图片换一张（refreshCode），确定时把输入交给getUserInputCode并关闭。
 */
public class PicVrcodeDialog extends Dialog {

    public PicVrcodeDialog(Context context, int theme) {
        super(context, theme);
    }

    public interface VrCodeListener {
        void refreshCode(ImageView ivCode);

        void getUserInputCode(String userInputCode);
    }

    public static class Builder {
        private Context context;
        /**
         * Overwritten by each create(), so it points only at the newest dialog's image.
         */
        private ImageView ivCode;
        private VrCodeListener vrCodeListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** 监听在点击时才读取，可以在create()之后设置 */
        public Builder setVrCodeListener(VrCodeListener listener) {
            this.vrCodeListener = listener;
            return this;
        }

        /** 最近一次create()的验证码图片 */
        public ImageView getIvCode() {
            return ivCode;
        }

        @SuppressLint("InflateParams")
        public PicVrcodeDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final PicVrcodeDialog dialog = new PicVrcodeDialog(context, R.style.PicVrcodeDialog);
            View layout = inflater.inflate(R.layout.dialog_pic_vrcode, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ivCode = (ImageView) layout.findViewById(R.id.iv_dialog_pic_vrcode_code);
            // Local copy captured by the click listener, so tapping an older dialog's image
            // refreshes that image rather than the one now in ivCode.
            final ImageView iv = ivCode;
            final EditText code = (EditText) layout.findViewById(R.id.et_dialog_pic_vrcode_code);
            iv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (vrCodeListener != null) {
                        vrCodeListener.refreshCode(iv);
                    }
                }
            });
            layout.findViewById(R.id.bt_dialog_pic_vrcode_confirm).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (vrCodeListener != null) {
                        // Whitespace-only input arrives as an empty string; the dialog does not
                        // check it.
                        vrCodeListener.getUserInputCode(code.getText().toString().trim());
                    }
                    // Runs whether or not a listener is set, so confirm always closes the dialog.
                    dialog.dismiss();
                }
            });
            // Cancel never calls the listener.
            layout.findViewById(R.id.bt_dialog_pic_vrcode_cancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Window window = dialog.getWindow();
            WindowManager m = window.getWindowManager();
            Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
            WindowManager.LayoutParams p = window.getAttributes();
            p.width = (int) (d.getWidth() - 56.0 * UnicornApplication.WIDTH_RATE); // 宽度为屏幕宽度减去两侧边距
            window.setAttributes(p);
            return dialog;
        }
    }
}
