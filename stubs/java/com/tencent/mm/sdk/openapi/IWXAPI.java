package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk is not served); made by WXAPIFactory. */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** A PayReq: WeChat answers later by starting the app's wxapi.WXPayEntryActivity. */
    boolean sendReq(BaseReq req);

    /** In wxapi.WXPayEntryActivity: hands the result in the intent to handler.onResp (false if there is none). */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
