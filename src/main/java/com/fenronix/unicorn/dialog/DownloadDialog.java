/*
 * Shows download progress for a new version. create() builds the layout and a
 * DownloadProgressReceiver bound to its progress bar and percent text. The dialog registers that
 * receiver for "DOWNLOAD" broadcasts in onStart and unregisters it in onStop, so updates arrive
 * only while it is on screen. A forced update (from 1) cannot be cancelled with back, and touches
 * outside never close the dialog.
 */
package com.fenronix.unicorn.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.receiver.DownloadProgressReceiver;

/**
 * 下载新版本的进度。显示期间接收"DOWNLOAD"广播（extras max、progress）更新进度条。
 */
public class DownloadDialog extends Dialog {

    /**
     * Set only by Builder.create(), so the dialog must come from the builder before it is shown.
     */
    private DownloadProgressReceiver mReceiver;

    public DownloadDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop. Registering here rather than in create() means a
        // built but unshown dialog holds no registration.
        getContext().registerReceiver(mReceiver, new IntentFilter("DOWNLOAD"));
    }

    @Override
    protected void onStop() {
        getContext().unregisterReceiver(mReceiver);
        super.onStop();
    }

    public static class Builder {
        private Context context;
        private int from;

        /**
         * @param from 1 强制更新（不能取消），0 非强制更新
         */
        public Builder(Context context, int from) {
            this.context = context;
            this.from = from;
        }

        @SuppressLint("InflateParams")
        public DownloadDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            DownloadDialog dialog = new DownloadDialog(context, R.style.DownloadDialog);
            View layout = inflater.inflate(R.layout.dialog_download, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.mReceiver = new DownloadProgressReceiver((ProgressBar) layout.findViewById(R.id.pb_dialog_download),
                    (TextView) layout.findViewById(R.id.tv_dialog_download_percent));
            // Any value other than 1 leaves the back key able to cancel.
            dialog.setCancelable(from != 1);
            dialog.setCanceledOnTouchOutside(false);

            Window window = dialog.getWindow();
            WindowManager m = window.getWindowManager();
            Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
            WindowManager.LayoutParams p = window.getAttributes();
            // Example: a 720-pixel display with WIDTH_RATE 0.96 gives (int)(720 − 53.76) = 666.
            p.width = (int) (d.getWidth() - 56.0 * UnicornApplication.WIDTH_RATE); // 宽度为屏幕宽度减去两侧边距
            window.setAttributes(p);
            return dialog;
        }
    }
}
