/*
 * Receives the intent WeChat sends back after a payment and passes it to IWXAPI.handleIntent,
 * which calls onReq or onResp on this activity. A payment response is forwarded as an ordered
 * broadcast, and any response closes the screen.
 */
package com.fenronix.unicorn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页: 把支付结果(errCode 0成功 -1失败 -2取消)以有序广播"WXPAYRESULT"(int payResult)
 * 交给OrderPayActivity/RechargeActivity, 然后关闭. appId由服务器随下单返回, 应用里没有保存, 解析结果也不需要.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No app id is passed here; the result is read only from the intent.
        api = WXAPIFactory.createWXAPI(this, null);
        // If the intent carries nothing the SDK can handle, there is no result to report, so the
        // screen closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent() in step with the result now being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other kinds close the screen without any broadcast.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent("WXPAYRESULT");
            intent.putExtra("payResult", resp.errCode);
            // No receiver permission is required. Being ordered, the broadcast reaches receivers
            // one at a time by priority, and any of them can abort it.
            sendOrderedBroadcast(intent, null);
        }
        finish();
    }
}
