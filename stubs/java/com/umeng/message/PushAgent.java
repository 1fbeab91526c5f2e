package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.Consumer;

/**
 * Stand-in for Umeng push's PushAgent: enabling registers the device and gives its token on the main thread.
 * push() stands for Umeng's push service: the local server in this JVM calls it, and a message for this device's
 * token reaches the app's message handler on the main thread.
 */
public class PushAgent {
    /** In the system class loader's copy, where the local server runs (see stubs.server.Server): the agent that set a
     * message handler (in a Robolectric sandbox's copy), taking the token, title and text pushed. */
    private static volatile Consumer<String[]> device;
    private static PushAgent instance;
    private final Context context;
    private UmengMessageHandler messageHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent(context);
        return instance;
    }

    /** Umeng's push service: sends the title and text to the device with this token. */
    public static void push(String token, String title, String text) {
        if (device != null) device.accept(new String[]{token, title, text});
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
        try {
            Field service = Class.forName(PushAgent.class.getName(), true, ClassLoader.getSystemClassLoader()).getDeclaredField("device");
            service.setAccessible(true);
            service.set(null, (Consumer<String[]>) this::receive);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void receive(String[] pushed) {
        if (!pushed[0].equals(UmengRegistrar.getRegistrationId(context))) return;
        UMessage msg = new UMessage(pushed[1], pushed[2]);
        new Handler(Looper.getMainLooper()).post(() -> messageHandler.dealWithNotificationMessage(context, msg));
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
