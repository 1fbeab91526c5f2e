/*
 * Builds a dialog for setting a payment password that is guarded by an SMS verification code. The
 * Builder's create() inflates dialog_set_pay_secret, stores its views in builder fields, shows the
 * tail of the stored phone number, and wires the get-code, cancel and confirm buttons. Both
 * get-code and confirm first call the caller's listener and then require a password of at least 6
 * characters. Get-code locks the button with a countdown and posts an SMS request. Confirm hashes
 * the password with the phone number, posts it with the code and dismisses. Phone, tokens and uuid
 * come from SharedPreferenceUtils, and server replies appear as toasts.
 */
package com.fenronix.unicorn.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.PersonalInfo;
import com.fenronix.unicorn.bean.SetPayPwd;
import com.fenronix.unicorn.bean.Vr_codeResult;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.CountDownButtonHelper;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.Md5Utils;
import com.fenronix.unicorn.utils.NetworkUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;

import java.util.HashMap;
import java.util.Map;

public class SetPaySecretDialog extends Dialog {
    public SetPaySecretDialog(Context context, int theme) {
        super(context, theme);
    }

    public SetPaySecretDialog(Context context) {
        super(context);
    }

    public SetPaySecretDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Listeners are read once by create(), so their setters must be called first. The view fields
     * are filled by create() and read later by the click handlers.
     */
    public static class Builder {
        Context context;
        DialogInterface.OnClickListener negativeButtonClickListener;
        DialogInterface.OnClickListener positiveButtonClickListener;
        DialogInterface.OnClickListener getVerificationCodeButtonClickListener;
        /**
         * The handlers read these fields rather than locals, so they act on the views from the
         * most recent create() call on this builder.
         */
        private TextView mPhone;
        private ImageButton mCancel;
        private Button mConfirm;
        EditText mVerification_code;
        Button mGetVerificationCode;
        EditText mPassword;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog cancel button click listener
         */
        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Set the Dialog getVerificationCode button click listener
         */
        public Builder setGetVerificationCodeButton(DialogInterface.OnClickListener listener) {
            getVerificationCodeButtonClickListener = listener;
            return this;
        }

        /**
         * Set the positive Dialog button click listener
         */
        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        @SuppressLint("InflateParams")
        public SetPaySecretDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final SetPaySecretDialog dialog = new SetPaySecretDialog(context, R.style.SetPaySecretDialog);
            View layout = inflater.inflate(R.layout.dialog_set_pay_secret, null);
            mCancel = (ImageButton) layout.findViewById(R.id.ib_dialog_set_pay_secret_cancel);
            mPassword = (EditText) layout.findViewById(R.id.et_dialog_set_pay_secret_password);
            mVerification_code = (EditText) layout.findViewById(R.id.et_dialog_set_pay_secret_verification_code);
            mGetVerificationCode = (Button) layout.findViewById(R.id.bt_dialog_set_pay_secret_get_verificaition_code);
            mPhone = (TextView) layout.findViewById(R.id.tv_dialog_set_pay_secret_phone);
            mConfirm = (Button) layout.findViewById(R.id.bt_dialog_set_pay_secret_confirm);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // This must run after mPhone is bound above. It parses the stored personal_info JSON,
            // so that JSON must contain data.phone.
            setPhoneNumber(layout);

            if (getVerificationCodeButtonClickListener != null) {
                mGetVerificationCode.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The caller's listener is notified before any validation, so it fires
                        // even when the password is rejected and no code is sent.
                        getVerificationCodeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);

                        if (TextUtils.isEmpty(mPassword.getText().toString())) {
                            MToast.show("请输入支付密码");
                        } else {
                            // The password needs at least 6 characters: 5 characters shows the
                            // toast, while 6 or more goes on.
                            if (isMatchLength(mPassword.getText().toString(), 6)) {
                                // The helper drives the button's countdown with the arguments 60
                                // and 1 as given. Its finish listener below restores the black
                                // text color and makes the button clickable again.
                                final CountDownButtonHelper helper = new CountDownButtonHelper(mGetVerificationCode, "发送验证码", 60, 1);
                                // The button is grayed and disabled before the network check, so
                                // the offline branch below has to undo both.
                                mGetVerificationCode.setTextColor(context.getResources().getColor(R.color.gray));
                                mGetVerificationCode.setClickable(false);
                                helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
                                    @Override
                                    public void finish() {
                                        mGetVerificationCode.setTextColor(context.getResources().getColor(R.color.black));
                                        mGetVerificationCode.setClickable(true);
                                    }
                                });

                                // The countdown starts and the request goes out only when the
                                // network is up. Offline, the button is restored at once and
                                // nothing is sent.
                                if (NetworkUtils.isNetworkAvailable()) {
                                    helper.start();
                                    //获取手机号
                                    String personal_info = SharedPreferenceUtils.getString("personal_info", "");
                                    PersonalInfo personalInfo = JsonUtils.parseJsonToBean(personal_info, PersonalInfo.class);
                                    // The full phone number is read again from the stored JSON,
                                    // because the text view shows only its tail.
                                    getVerificationCode(personalInfo.data.phone);
                                } else {
                                    mGetVerificationCode.setTextColor(context.getResources().getColor(R.color.black));
                                    mGetVerificationCode.setClickable(true);
                                }
                            } else {
                                MToast.show("请输入至少6位密码");
                            }
                        }
                    }
                });
            }

            // set the cancel button
            if (negativeButtonClickListener != null) {
                mCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            // set the positive button
            if (positiveButtonClickListener != null) {
                mConfirm.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // As with the get-code button, the listener runs before validation, so it
                        // fires even for input that is rejected.
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);

                        if (TextUtils.isEmpty(mPassword.getText().toString())) {
                            MToast.show("请输入支付密码");
                        } else {
                            if (isMatchLength(mPassword.getText().toString(), 6)) {
                                // The code is checked here only for being non-empty; its value
                                // goes to the server as vrcode.
                                if (TextUtils.isEmpty(mVerification_code.getText().toString())) {
                                    MToast.show("请输入验证码");
                                } else {
                                    String personal_info = SharedPreferenceUtils.getString("personal_info", "");
                                    PersonalInfo personalInfo = JsonUtils.parseJsonToBean(personal_info, PersonalInfo.class);
                                    // 支付密码 = MD5(手机号 + MD5(密码))
                                    String pwd = Md5Utils.string2MD5(personalInfo.data.phone + Md5Utils.string2MD5(mPassword.getText().toString().trim()));
                                    sendPwd(mVerification_code.getText().toString(), pwd);
                                    // The dialog closes right after the request is queued, before
                                    // any reply. The server's answer appears only as the toast
                                    // from sendPwd.
                                    dialog.dismiss();
                                }
                            } else {
                                MToast.show("请输入至少6位密码");
                            }
                        }
                    }
                });
            }
            Window window = dialog.getWindow();
            WindowManager m = window.getWindowManager();
            Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
            WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
            // The margin is 56.0 scaled by WIDTH_RATE. With a 1080 px display and a rate of 2 the
            // width is 1080 - 112 = 968 px.
            p.width = (int) (d.getWidth() - 56.0 * UnicornApplication.WIDTH_RATE); // 宽度为屏幕宽度减去两侧边距
            window.setAttributes(p); // 设置生效
            return dialog;
        }

        /**
         * Posts the phone, the stored uuid, an empty code and the type pay under the request tag
         * verification_code_tag. On success the server's data.message is shown as a toast.
         */
        public void getVerificationCode(String phoneNumber) {
            Map<String, String> params = new HashMap<>();
            params.put("phone", phoneNumber);
            params.put("uuid", SharedPreferenceUtils.getString("uuid", ""));
            params.put("code", "");
            params.put("type", "pay");

            // Built with VolleyInterface's shared static listeners; only the success and error
            // hooks are overridden here.
            VolleyInterface vif = new VolleyInterface(context, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                @Override
                public void onMySuccess(String result) {
                    Vr_codeResult vr_codeResult = JsonUtils.parseJsonToBean(result, Vr_codeResult.class);
                    MToast.show(vr_codeResult.data.message);
                }

                @Override
                public void onMyError(VolleyError error) {
                }
            };

            VolleyRequest.stringRequestPost(context, "https://www.payapp.example/api_v1/Oauth/api_get_sms", "verification_code_tag", params, vif);
        }

        /**
         * Posts the stored oauth_token and oauth_token_secret together with the code as vrcode and
         * the already hashed password as ppwd, using an empty request tag. On success the reply's
         * data.msg is shown as a toast.
         */
        final void sendPwd(String vrcode, String pwd) {
            Map<String, String> params = new HashMap<>();
            params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
            params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
            params.put("vrcode", vrcode);
            params.put("ppwd", pwd);

            VolleyInterface vif = new VolleyInterface(context, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                @Override
                public void onMySuccess(String result) {
                    SetPayPwd setPayPwd = JsonUtils.parseJsonToBean(result, SetPayPwd.class);
                    MToast.show(setPayPwd.data.msg);
                }
                @Override
                public void onMyError(VolleyError error) {
                }
            };

            VolleyRequest.stringRequestPost(context, "https://www.payapp.example/api_v1/Oauth/set_ppwd", "", params, vif);
        }

        private void setPhoneNumber(View layout) {
            String personal_info = SharedPreferenceUtils.getString("personal_info", "");
            PersonalInfo personalInfo = JsonUtils.parseJsonToBean(personal_info, PersonalInfo.class);
            // substring(7) keeps everything from index 7 onward, so an 11-digit number yields its
            // last 4 digits. The stored phone must have at least 7 characters.
            String tail_number = personalInfo.data.phone.substring(7);
            String tip = "验证码将发送到您尾号" + tail_number + "的手机，请查收。";
            mPhone.setText(tip);
        }

        final boolean isMatchLength(String str, int length) {
            // Returns true only when str has at least length characters. With length 6, "abcde"
            // gives false and "abcdef" gives true, and an empty string gives false.
            return str.isEmpty() || str.length() < length ? false : true;
        }
    }
}
