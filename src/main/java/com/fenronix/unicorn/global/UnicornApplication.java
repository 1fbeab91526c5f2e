/*
 * Sets up process-wide state on startup: the application context, a main-thread Handler, the
 * screen scale rates, the image loader and a push message handler. Other classes read these
 * statics, such as SharedPreferenceUtils and NetworkUtils using context and layouts using
 * WIDTH_RATE, so they hold valid values only after onCreate has run.
 */
package com.fenronix.unicorn.global;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.fenronix.unicorn.utils.DimensUtils;
import com.fenronix.unicorn.utils.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.PushAgent;
import com.umeng.message.UMessage;
import com.umeng.message.UmengMessageHandler;

/**
 * 全局Application: 上下文、主线程Handler、屏幕缩放比(设计稿750x1334)、图片加载器、
 * 推送消息(新消息: 未读, 并发"NEW_MESSAGE"广播)
 */
public class UnicornApplication extends Application {
    public static Context context;
    public static Handler mainHandler;
    /** 屏幕宽/750 */
    public static float WIDTH_RATE;
    /** 屏幕高/1334 */
    public static float HEIGHT_RATE;
    /** 两者中较小的一个, 用于字体 */
    public static float FONT_SIZE_RATE;
    public static boolean HAS_NEW_VERSION;
    /**
     * Starts true and is set to false when a push notification arrives.
     */
    public static boolean MESSAGE_HAS_READ = true;
    private static long startTime;

    @Override
    public void onCreate() {
        super.onCreate();
        startTime = System.currentTimeMillis();
        context = getApplicationContext();
        // onCreate runs on the main thread, so work posted to this Handler runs on the UI thread.
        mainHandler = new Handler();
        WIDTH_RATE = (float) DimensUtils.getWidthRate();
        HEIGHT_RATE = (float) DimensUtils.getHeightRate();
        FONT_SIZE_RATE = DimensUtils.getFontSizeRate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        PushAgent.getInstance(context).setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                LogUtils.e("push ", msg.title + " : " + msg.text);
                // Messages are marked unread before broadcasting, so receivers of NEW_MESSAGE see
                // the new flag value; the broadcast is ordered and requires no permission.
                MESSAGE_HAS_READ = false;
                Intent intent = new Intent();
                intent.setAction("NEW_MESSAGE");
                context.sendOrderedBroadcast(intent, null);
            }
        });
    }

    public static long getStartTime() {
        return startTime;
    }
}
