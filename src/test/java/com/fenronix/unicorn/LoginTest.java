/*
 * Checks an SMS-code login end to end. TestUser.login must report success, and the stored
 * preferences must then hold a non-empty oauth token and personal info that contains the phone
 * number used.
 */
package com.fenronix.unicorn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenronix.unicorn.utils.SharedPreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void smsCodeLogsInAndKeepsTheTokens() throws Exception {
        host = new AppHost(false);
        assertTrue(TestUser.login(host, "13800000001"));
        assertFalse(SharedPreferenceUtils.getString("oauth_token", "").isEmpty());
        assertTrue(SharedPreferenceUtils.getString("personal_info", "").contains("13800000001"));
    }
}
