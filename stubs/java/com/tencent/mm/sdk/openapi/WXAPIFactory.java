package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory and the WeChat app behind IWXAPI (com.tencent.mm.sdk is not
 * served; paying is a billing service). sendReq(PayReq) answers as WeChat does: it starts the app's
 * <package>.wxapi.WXPayEntryActivity with the result, which handleIntent passes to onResp. The result is
 * errCode -2 (cancelled) unless a test called setTestPays(true): then the payment is confirmed to the pay
 * service (the local server's WeChat notify address) and errCode is 0, or -1 if it refused.
 */
public class WXAPIFactory {
    private static final String NOTIFY = "http://www.salon-app.example/pay/wxpay_notify";
    private static volatile boolean pays;

    /** Tests only: whether the user pays (true) or cancels (false, the default) in WeChat. */
    public static void setTestPays(boolean pay) {
        pays = pay;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context.getApplicationContext());
    }

    private static class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) return false;
            final PayReq pay = (PayReq) req;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int code = pays ? (confirm(pay.prepayId) ? 0 : -1) : -2;
                    final Intent intent = new Intent();
                    intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX);
                    intent.putExtra("_wxapi_baseresp_errcode", code);
                    intent.putExtra("_wxapi_baseresp_errstr", code == 0 ? "" : code == -2 ? "用户取消" : "支付失败");
                    intent.putExtra("_wxapi_baseresp_transaction", pay.transaction);
                    intent.putExtra("_wxapi_payresp_prepayid", pay.prepayId);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            context.startActivity(intent);
                        }
                    });
                }
            }).start();
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getIntExtra("_wxapi_command_type", 0) != ConstantsAPI.COMMAND_PAY_BY_WX) return false;
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", -1);
            resp.errStr = intent.getStringExtra("_wxapi_baseresp_errstr");
            resp.transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
            resp.prepayId = intent.getStringExtra("_wxapi_payresp_prepayid");
            handler.onResp(resp);
            return true;
        }

        private static boolean confirm(String prepayId) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(NOTIFY).openConnection();
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = c.getOutputStream();
                out.write(("prepayid=" + URLEncoder.encode(String.valueOf(prepayId), "UTF-8")).getBytes("UTF-8"));
                out.close();
                InputStream in = c.getInputStream();
                byte[] b = new byte[64];
                int n = in.read(b);
                in.close();
                return n > 0 && new String(b, 0, n, "UTF-8").startsWith("success");
            } catch (Exception e) {
                return false;
            }
        }
    }
}
