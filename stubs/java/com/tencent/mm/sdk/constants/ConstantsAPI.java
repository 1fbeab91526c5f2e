package com.tencent.mm.sdk.constants;

/** Stand-in for the WeChat SDK's ConstantsAPI (com.tencent.mm.sdk is not served): the pay command's type. */
public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}
