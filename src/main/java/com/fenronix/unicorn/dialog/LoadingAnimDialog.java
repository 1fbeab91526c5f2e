/*
 * Keeps at most one shared spinner dialog in a static field. Showing a new one first dismisses the
 * old one, and dismissing clears the field. The builder ties the dialog to its activity and starts
 * the rotation animation on the image before returning it.
 */
package com.fenronix.unicorn.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.fenronix.unicorn.R;

/**
 * 加载中的转圈对话框。返回键可以关闭（调用者用OnKeyListener取消请求），点外面不关闭。
 */
public class LoadingAnimDialog extends Dialog {

    /**
     * The dialog most recently shown through showLoadingAnimDialog, or null after a dismiss.
     */
    private static LoadingAnimDialog sDialog;

    public LoadingAnimDialog(Context context, int theme) {
        super(context, theme);
    }

    /** 显示一个共用的加载对话框，用dismissLoadingAnimDialog()关闭 */
    public static void showLoadingAnimDialog(Activity activity) {
        // Closing the previous dialog first keeps a second spinner from stacking on top of it.
        dismissLoadingAnimDialog();
        sDialog = new Builder(activity).create();
        sDialog.show();
    }

    public static void dismissLoadingAnimDialog() {
        if (sDialog != null && sDialog.isShowing()) {
            Activity owner = sDialog.getOwnerActivity();
            // If the owner is finishing, the dismiss is skipped, but the field is still cleared
            // below so the next show starts fresh.
            if (owner != null && !owner.isFinishing()) {
                sDialog.dismiss();
            }
        }
        sDialog = null;
    }

    public static class Builder {
        private Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        @SuppressLint("InflateParams")
        public LoadingAnimDialog create() {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LoadingAnimDialog dialog = new LoadingAnimDialog(activity, R.style.LoadingAnimDialog);
            // Required by dismissLoadingAnimDialog, which only dismisses when getOwnerActivity()
            // is non-null.
            dialog.setOwnerActivity(activity);
            View layout = inflater.inflate(R.layout.dialog_loading_anim, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.findViewById(R.id.iv_dialog_loading_anim).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.loading__android));
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
