/*
 * Shows a coupon image in an untitled dialog with a close button below it. The builder collects a
 * callback that loads the picture and a listener for taps on the picture. create() sizes the image
 * by WIDTH_RATE, hands it to the loader callback, then wires the taps. Tapping the picture never
 * closes the dialog by itself, so the listener decides; the close button always dismisses.
 */
package com.fenronix.unicorn.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.global.UnicornApplication;

/**
 * 首页弹出的优惠券图片，点图片回调确定按钮的监听，下面的按钮关闭。
 */
public class CustomerCouponDialog extends Dialog {

    public CustomerCouponDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        /**
         * Held as an Activity because create() uses it both as the dialog's context and for the
         * inflater service.
         */
        private Activity activity;
        private ObtainCoupon couponListener;
        DialogInterface.OnClickListener positiveButtonClickListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** 由调用者把优惠券图片加载到给出的ImageView */
        public interface ObtainCoupon {
            void setPic(View pic);
        }

        public Builder setCouponListener(ObtainCoupon listener) {
            this.couponListener = listener;
            return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * @param width  图片宽（设计稿750宽下的像素）
         * @param height 图片高
         */
        @SuppressLint("InflateParams")
        public CustomerCouponDialog create(int width, int height) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomerCouponDialog dialog = new CustomerCouponDialog(activity, R.style.notitleDialog);
            View layout = inflater.inflate(R.layout.dialog_customer_coupon, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView pic = (ImageView) layout.findViewById(R.id.iv_dialog_customer_coupon_pic);
            // Example: width 600 and height 800 with WIDTH_RATE 1.44 give an 864 × 1152 image,
            // each truncated to int.
            pic.setLayoutParams(new LinearLayout.LayoutParams((int) (width * UnicornApplication.WIDTH_RATE),
                    (int) (height * UnicornApplication.WIDTH_RATE)));
            // Called after sizing, so the loader gets the view with its final layout params. With
            // no callback the image stays empty.
            if (couponListener != null) {
                couponListener.setPic(pic);
            }
            pic.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // With no positive listener, a tap on the picture does nothing.
                    if (positiveButtonClickListener != null) {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            layout.findViewById(R.id.bt_dialog_customer_coupon_close).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return dialog;
        }
    }
}
