/*
 * Builds a dialog for entering a payment SMS code: create() inflates the layout, shows the tail of
 * the stored phone number, and wires a get-code button, a cancel icon and a confirm button. The
 * get-code path greys out and disables its button, starts a countdown whose finish restores it,
 * and posts the phone number read from the "personal_info" preference JSON to the SMS endpoint,
 * whose reply message is shown as a toast. Confirm reports a positive click and then hands the
 * typed code to refreshActivity. Both the phone display and the request need that saved profile
 * JSON to parse into a PersonalInfo with data.phone set.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.PersonalInfo;
import com.fenronix.unicorn.bean.SetPayPwd;
import com.fenronix.unicorn.bean.Vr_codeResult;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.CountDownButtonHelper;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.NetworkUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取支付验证码
 */
public class InputPayVrCodeDialog extends Dialog {

    public InputPayVrCodeDialog(Context context, int theme) {
        super(context, theme);
    }

    public InputPayVrCodeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public InputPayVrCodeDialog(Context context) {
        super(context);
    }

    public static class Builder {
        Context context;
        ConfirmListener positiveButtonClickListener;
        DialogInterface.OnClickListener negativeButtonClickListener;
        private ImageView mCancel;
        /**
         * Builder fields like this one are reassigned by every create() and read by click handlers
         * when clicked, so one Builder should build only one dialog.
         */
        EditText mVr_code;
        Button mGetVr_Code;
        private TextView mPhone;
        private Button mConfirm;


        public Builder(Context context) {
            this.context = context;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener onClickListener) {
            this.negativeButtonClickListener = onClickListener;
            return this;
        }

        public Builder setPositiveButton(ConfirmListener onClickListener) {
            this.positiveButtonClickListener = onClickListener;
            return this;
        }

        @SuppressLint("InflateParams")
        public InputPayVrCodeDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final InputPayVrCodeDialog dialog = new InputPayVrCodeDialog(context, R.style.InputPayVrCodeDialog);
            View layout = inflater.inflate(R.layout.dialog_input_pay_vr_code, null);

            mCancel = (ImageView) layout.findViewById(R.id.iv_dialog_input_pay_vr_code_cancel);
            mVr_code = (EditText) layout.findViewById(R.id.et_dialog_input_pay_vr_code_vr_code);
            mGetVr_Code = (Button) layout.findViewById(R.id.bt_dialog_input_pay_vr_code_get_vr_code);
            mPhone = (TextView) layout.findViewById(R.id.tv_dialog_input_pay_vr_code_phone);
            mConfirm = (Button) layout.findViewById(R.id.bt_dialog_input_pay_vr_code_confirm);


            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Runs right after inflation, so create() throws if the stored profile lacks a phone
            // number of at least seven characters.
            setPhoneNumber(layout);

            mGetVr_Code.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new helper is made on each click, before the network check; its finish
                    // listener is the only code that re-enables the button once the countdown has
                    // run.
                    CountDownButtonHelper countDownButtonHelper =
                            new CountDownButtonHelper(mGetVr_Code, "", 59, 1);
                    // Button这个组件的状态 按钮变灰不能点了
                    mGetVr_Code.setTextColor(context.getResources().getColor(R.color.gray));
                    mGetVr_Code.setClickable(false);
                    // 倒计时结束点击事件
                    countDownButtonHelper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {

                        @Override
                        public void finish() {
                            mGetVr_Code.setTextColor(context.getResources().
                                    getColor(R.color.black));
                            mGetVr_Code.setClickable(true);
                        }
                    });

                    // With no network the countdown never starts and no request is sent; the
                    // button goes back to black and clickable at once so the user can retry.
                    if (NetworkUtils.isNetworkAvailable()) {
                        countDownButtonHelper.start();
                        // The phone is read again from preferences at click time rather than kept
                        // from setPhoneNumber, so a profile saved after create() is the one used.
                        PersonalInfo personalInfo = JsonUtils.parseJsonToBean
                                (SharedPreferenceUtils.getString("personal_info", ""),
                                        PersonalInfo.class);
                        getVerificationCode(personalInfo.data.phone);
                    } else {
                        mGetVr_Code.setTextColor(context.getResources().getColor(R.color.black));
                        mGetVr_Code.setClickable(true);
                    }
                }
            });

            // set the cancel button
            if (negativeButtonClickListener != null) {
                // Only the close icon cancels; with no negative listener it gets no handler.
                mCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            if (positiveButtonClickListener != null) {
                mConfirm.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        // The code is passed exactly as typed, with no trim, and only after
                        // onClick has returned.
                        positiveButtonClickListener.refreshActivity(mVr_code.getText().toString());
                    }
                });
            }

            Window window = dialog.getWindow();
            WindowManager m = window.getWindowManager();
            Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
            android.view.WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
            // 宽度为屏幕宽度减去两侧边距
            p.width = (int) (d.getWidth() - 56.0 * UnicornApplication.WIDTH_RATE);
            // Same sizing as the other dialogs: display width less 56 times WIDTH_RATE, e.g. 720 -
            // 56 = 664 pixels at a rate of 1.0.
            window.setAttributes(p);

            return dialog;
        }

        /**
         * 获取验证码
         */
        public void getVerificationCode(String phoneNumber) {
            // Posts the phone number, the stored "uuid" preference (empty string if absent), an
            // empty code and type "payment" to the SMS endpoint. The request is asynchronous, so
            // this method returns at once and the countdown started by the caller runs whatever
            // the result.
            Map<String, String> params = new HashMap<>();
            params.put("phone", phoneNumber);
            params.put("uuid", SharedPreferenceUtils.getString("uuid", ""));
            params.put("code", "");
            params.put("type", "payment");
            VolleyRequest.stringRequestPost(context, "https://api.example/api_v1/Oauth/api_get_sms",
                    "verification_code_tag", params, new VolleyInterface(context,
                            VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                        @Override
                        public void onMySuccess(String result) {
                            // Shows the server's data.message as a toast; no success flag is
                            // checked here, so any reply that parses is shown the same way.
                            Vr_codeResult vr_codeResult = JsonUtils.parseJsonToBean(result, Vr_codeResult.class);
                            MToast.show(vr_codeResult.data.message);
                        }

                        // Errors show nothing and leave the countdown running until it finishes on
                        // its own.
                        @Override
                        public void onMyError(VolleyError error) {

                        }
                    });
        }


        /**
         * 发送验证码
         */
        private void sendPwd(String vrcode) {
            Map<String, String> params = new HashMap<>();
            params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
            params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
            params.put("vrcode", vrcode);
            VolleyRequest.stringRequestPost(context, "https://api.example/api_v1/Oauth/set_ppwd", "",
                    params, new VolleyInterface(context,
                            VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                        @Override
                        public void onMySuccess(String result) {
                            SetPayPwd setPayPwd = JsonUtils.parseJsonToBean(result, SetPayPwd.class);
                            MToast.show(setPayPwd.data.msg);
                        }

                        @Override
                        public void onMyError(VolleyError error) {

                        }
                    });
        }

        /**
         * Builds the prompt from the phone number's characters from index 7 on: for an 11-digit
         * number such as 12345678901 the text shows 8901.
         */
        private void setPhoneNumber(View layout) {
            PersonalInfo personalInfo = JsonUtils.parseJsonToBean
                    (SharedPreferenceUtils.getString("personal_info", ""),
                            PersonalInfo.class);
            mPhone.setText("验证码将发送到您尾号" + personalInfo.data.phone.substring(7) + "的手机，请查收。");
        }

        /**
         * Callers implement both the positive-click callback and refreshActivity, which receives
         * the entered code.
         */
        public interface ConfirmListener extends DialogInterface.OnClickListener {
            /**
             * @param vrCode 输入的验证码
             */
            void refreshActivity(String vrCode);
        }
    }
}
