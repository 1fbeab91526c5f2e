package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/** Stand-in for Umeng push's UmengRegistrar: the device token, made on the spot when push is enabled. */
public class UmengRegistrar {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /** The token of this device, "" before push is enabled. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString("device_token", "");
    }

    static String register(Context context) {
        String token = getRegistrationId(context);
        if (token.isEmpty()) {
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 44; i++) sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
            token = sb.toString();
            prefs(context).edit().putString("device_token", token).apply();
        }
        return token;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }
}
