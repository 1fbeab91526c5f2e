package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk is not served): errCode 0 paid, -1 failed, -2 cancelled. */
public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}
