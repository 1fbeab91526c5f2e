/*
 * Shows short toasts through one shared Toast built on the application context. Each new message
 * replaces the text of that Toast and shows it again instead of creating another one. Null or
 * empty text is ignored.
 */
package com.fenronix.unicorn.view;

import android.text.TextUtils;
import android.widget.Toast;

import com.fenronix.unicorn.global.UnicornApplication;

public class MToast {
    private MToast() {
    }

    private static Toast mToast = null;

    public static void show(String text) {
        if (!TextUtils.isEmpty(text)) {
            if (mToast == null) {
                // Double-checked creation: only the first caller that finds mToast null builds it.
                // The text is set on every show, not at creation.
                synchronized (MToast.class) {
                    if (mToast == null) {
                        mToast = Toast.makeText(UnicornApplication.context, "", Toast.LENGTH_SHORT);
                    }
                }
            }
            mToast.setText(text);
            mToast.show();
        }
    }


}
