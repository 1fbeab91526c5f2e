/*
 * Shared setup for the two-button confirmation dialogs. It inflates a layout into the given
 * dialog, wires the confirm and cancel buttons to the listeners, and narrows the window to the
 * screen width minus side margins. It returns the same dialog it was handed, so each caller keeps
 * its own subtype.
 */
package com.fenronix.unicorn.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.fenronix.unicorn.global.UnicornApplication;

/**
 * 确定/取消两个按钮的对话框的共同部分
 */
class ConfirmDialogs {

    /**
     * 给对话框放上布局layoutId: 按钮只回调监听，关闭对话框由监听自己做；没有设置取消监听时取消按钮直接关闭。
     * 宽度为屏幕宽度减去两侧边距。
     */
    @SuppressLint("InflateParams")
    static <T extends Dialog> T build(final T dialog, int layoutId, int confirmId, int cancelId,
                                      final DialogInterface.OnClickListener positive,
                                      final DialogInterface.OnClickListener negative) {
        // Inflated without a root, so its size comes from the layout params passed to
        // addContentView below.
        View layout = LayoutInflater.from(dialog.getContext()).inflate(layoutId, null);
        dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.findViewById(confirmId).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (positive != null) {
                    positive.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        // confirmId and cancelId must both exist in the layout, or findViewById returns null here.
        layout.findViewById(cancelId).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (negative != null) {
                    negative.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                } else {
                    dialog.dismiss();
                }
            }
        });
        Window window = dialog.getWindow();
        WindowManager m = window.getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams p = window.getAttributes();
        // Example: on a 1080-pixel display with WIDTH_RATE 1.44 the width is (int)(1080 − 80.64) =
        // 999.
        p.width = (int) (d.getWidth() - 56.0 * UnicornApplication.WIDTH_RATE); // 宽度为屏幕宽度减去两侧边距
        // The edited attributes only take effect once they are set back on the window.
        window.setAttributes(p);
        return dialog;
    }
}
