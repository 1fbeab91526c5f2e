package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for Umeng push's PushAgent: enabling registers the device and gives its token on the main thread. */
public class PushAgent {
    private static PushAgent instance;
    private final Context context;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent(context);
        return instance;
    }

    public void onAppStart() {
    }

    public void enable() {
        UmengRegistrar.register(context);
    }

    public void enable(final IUmengRegisterCallback callback) {
        final String token = UmengRegistrar.register(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRegistered(token);
            }
        });
    }
}
