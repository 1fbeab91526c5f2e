/*
 * Builds the new-version prompt: the Builder collects the mode, the version info and two click
 * listeners, and create() inflates the layout, fills the title, message and button text, wires
 * both buttons and sizes the window. A from value of 1 is the forced mode, and any other value
 * counts as optional. The dialog is not shown here, so the caller shows the returned instance. The
 * confirm button never dismisses it on its own, so the positive listener decides what happens
 * next.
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
import android.widget.TextView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.LocationBean;
import com.fenronix.unicorn.global.UnicornApplication;

/**
 * 新版本提示。from为1时强制更新：没有取消按钮，返回键和点外面都关不掉。
 */
public class UpdateDialog extends Dialog {

    /**
     * theme is a style resource, and create() always passes R.style.UpdateDialog.
     */
    public UpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private int from;
        private LocationBean.Version version;
        /**
         * fileExists changes only the message and the confirm text; the button still calls the
         * same positive listener.
         */
        private boolean fileExists;
        DialogInterface.OnClickListener positiveButtonClickListener;
        DialogInterface.OnClickListener negativeButtonClickListener;

        /**
         * @param from       1 强制更新，0 非强制更新
         * @param fileExists 新版本的apk已经下载好，按钮变成安装
         */
        public Builder(Context context, int from, LocationBean.Version version, boolean fileExists) {
            this.context = context;
            this.from = from;
            this.version = version;
            this.fileExists = fileExists;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * InflateParams is suppressed because the layout is inflated with no parent and then
         * attached through addContentView with explicit MATCH_PARENT by WRAP_CONTENT params.
         */
        @SuppressLint("InflateParams")
        public UpdateDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final UpdateDialog dialog = new UpdateDialog(context, R.style.UpdateDialog);
            View layout = inflater.inflate(R.layout.dialog_update, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Only the exact value 1 forces the update; for example, from = 2 behaves like 0.
            boolean forced = from == 1;
            // Without a version string, the title keeps whatever text the layout defines.
            if (version != null && version.now != null) {
                ((TextView) layout.findViewById(R.id.tv_dialog_update_title)).setText("发现新版本 " + version.now);
            }
            ((TextView) layout.findViewById(R.id.tv_dialog_update_message)).setText(fileExists ? "新版本已下载完成，是否立即安装？"
                    : forced ? "当前版本已停止使用，请更新到新版本" : "是否更新到新版本？");
            Button confirm = (Button) layout.findViewById(R.id.bt_dialog_update_confirm);
            confirm.setText(fileExists ? "立即安装" : "立即更新");
            confirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (positiveButtonClickListener != null) {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            View cancel = layout.findViewById(R.id.bt_dialog_update_cancel);
            // In forced mode the cancel button is removed from the layout, which leaves confirm as
            // the only button.
            cancel.setVisibility(forced ? View.GONE : View.VISIBLE);
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A negative listener replaces the default dismiss, so it must close the
                    // dialog itself if it wants it gone.
                    if (negativeButtonClickListener != null) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            // The back key closes only the optional dialog, and outside touches never close it in
            // either mode.
            dialog.setCancelable(!forced);
            dialog.setCanceledOnTouchOutside(false);

            Window window = dialog.getWindow();
            WindowManager m = window.getWindowManager();
            Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
            WindowManager.LayoutParams p = window.getAttributes();
            // The side margins total 56 design units scaled by WIDTH_RATE: with a rate of 1.44 on
            // a 1080 px display, the margin is 80.64 px and the width truncates to 999.
            p.width = (int) (d.getWidth() - 56.0 * UnicornApplication.WIDTH_RATE); // 宽度为屏幕宽度减去两侧边距
            window.setAttributes(p);
            return dialog;
        }
    }
}
