package com.umeng.message;

import android.content.Context;

/** Stand-in for Umeng push's UmengMessageHandler: the app's handler of the messages pushed to this device. */
public abstract class UmengMessageHandler {
    public abstract void dealWithNotificationMessage(Context context, UMessage msg);
}
