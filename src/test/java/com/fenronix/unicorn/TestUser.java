package com.fenronix.unicorn;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fenronix.unicorn.activity.LoginActivity;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;

import org.robolectric.RuntimeEnvironment;

import stubs.server.Server;

/** A user's steps that many jobs begin with. */
public class TestUser {

    /** Logs in through LoginActivity with an SMS code, as a user does; tells whether it worked. */
    public static boolean login(AppHost host, String phone) {
        Activity login = host.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), 0);
        ((EditText) login.findViewById(R.id.et_activity_login_phone)).setText(phone);
        login.findViewById(R.id.bt_activity_login_vrcode).performClick();
        if (!host.runUntil(() -> Server.lastCode(phone) != null, 5000)) return false;
        ((EditText) login.findViewById(R.id.et_activity_login_vrcode)).setText(Server.lastCode(phone));
        login.findViewById(R.id.bt_activity_login_confirm).performClick();
        return host.runUntil(() -> login.isDestroyed() && SharedPreferenceUtils.getBoolean("is_login", false), 5000);
    }
}
