/*
 * Robolectric tests for the settings screen reached from the home My tab, covering cache clearing,
 * the about and service pages, the update offer and download, and logging out. They also cover the
 * policy page opened from the login screen and a forced update that cannot be dismissed.
 * Server.publishVersion sets the version the server reports, and
 * UnicornApplication.HAS_NEW_VERSION is a static flag. close restores both, so a version set by
 * one test does not reach the next.
 */
package com.fenronix.unicorn;

import static com.fenronix.unicorn.AccountBalanceTest.await;
import static com.fenronix.unicorn.AccountBalanceTest.tap;
import static com.fenronix.unicorn.AccountBalanceTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.fenronix.unicorn.activity.HomeActivity;
import com.fenronix.unicorn.dialog.DownloadDialog;
import com.fenronix.unicorn.dialog.UpdateDialog;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.view.ProgressedWebView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Server;

/** Settings (cache, about us, service description, update, log out); read the policy. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private AppHost host;

    @After
    public void close() {
        // The published version and the new-version flag outlive a test, so both are reset here.
        Server.publishVersion("1,1");
        UnicornApplication.HAS_NEW_VERSION = false;
        host.close();
    }

    static String url(Activity screen, int id) {
        // Reads the last URL loaded into the web view held inside the ProgressedWebView, through
        // its Robolectric shadow.
        return shadowOf(((ProgressedWebView) screen.findViewById(id)).getWebView()).getLastLoadedUrl();
    }

    static Dialog awaitDialog(AppHost host, Class<? extends Dialog> type) {
        // Waits until the latest dialog is of the given type and showing, and uses the type's name
        // as the failure message.
        assertTrue(type.getSimpleName(), await(host, () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsClearCacheShowPagesUpdateAndLogOut() throws Exception {
        host = new AppHost(false);
        // A newer version is published before launch, so the update dialog appears at the start.
        Server.publishVersion("2,1");
        assertTrue(TestUser.login(host, "13800001406"));
        SharedPreferenceUtils.saveBoolean("is_first_enter", false);
        host.launch(2500);
        Activity home = host.top();
        awaitDialog(host, UpdateDialog.class).findViewById(R.id.bt_dialog_update_cancel).performClick(); // offered at the start
        tap(host, home, R.id.home_my);
        // The shared tap helper returns the activity opened by the tap.
        Activity settings = tap(host, home, R.id.iv_fragment_my_setting);
        assertEquals("SettingActivity", settings.getClass().getSimpleName());

        File junk = new File(settings.getCacheDir(), "junk.bin");
        // A 300 KB file in the cache directory makes the cache non-empty before it is cleared.
        Files.write(junk.toPath(), new byte[300 * 1024]);
        tap(host, settings, R.id.rl_activity_setting_wipecahce);
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        // After clearing, the size label reads "0KB" and the file is gone.
        assertEquals("0KB", text(settings, R.id.tv_activity_setting_cachesize));
        assertFalse(junk.exists());

        Activity about = tap(host, settings, R.id.rl_activity_setting_aboutus);
        assertTrue(await(host, () -> text(about, R.id.tv_activity_about_us_title).equals("关于我们") && url(about, R.id.pwv_activity_about_us_content).endsWith("/h5/about")));
        tap(host, about, R.id.iv_activity_about_us_back);
        Activity service = tap(host, settings, R.id.rl_activity_setting_description);
        assertTrue(url(service, R.id.pwv_activity_description_content).endsWith("name=service"));
        tap(host, service, R.id.ib_activity_description_back);

        // The marker for a newer version is visible because of the version published above.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_activity_setting_new_version).getVisibility());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage
        tap(host, settings, R.id.rl_activity_setting_update);
        Dialog update = awaitDialog(host, UpdateDialog.class);
        // For this version the cancel button is visible, unlike in the forced update test.
        assertEquals(View.VISIBLE, update.findViewById(R.id.bt_dialog_update_cancel).getVisibility());
        update.findViewById(R.id.bt_dialog_update_confirm).performClick();
        // downloaded with progress; the server's file is no package signed like this app: refused and offered again
        assertTrue(await(host, () -> "文件丢失，请重新下载".equals(ShadowToast.getTextOfLatestToast())));
        // The update dialog is offered again and becomes the latest dialog, so the download dialog
        // is found among all the dialogs shown.
        Dialog download = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof DownloadDialog).findFirst().get();
        // A percent of "100" shows that the download ran to its end before the file was refused.
        assertEquals("100", ((TextView) download.findViewById(R.id.tv_dialog_download_percent)).getText().toString());
        awaitDialog(host, UpdateDialog.class).findViewById(R.id.bt_dialog_update_cancel).performClick();

        tap(host, settings, R.id.bt_activity_setting_logout);
        assertEquals(home, host.top());
        // The default of true means this passes only if logout saved is_login as false.
        assertFalse(SharedPreferenceUtils.getBoolean("is_login", true));
        // The My tab shows its login button again.
        assertEquals(View.VISIBLE, home.findViewById(R.id.bt_fragment_my_login).getVisibility());
    }

    @Test
    public void policyIsReadFromTheLoginScreen() throws Exception {
        host = new AppHost(false);
        SharedPreferenceUtils.saveBoolean("is_first_enter", false);
        // No user is logged in, so the My tab offers login.
        Activity home = host.launch(2500);
        tap(host, home, R.id.home_my);
        Activity login = tap(host, home, R.id.bt_fragment_my_login);
        assertEquals("LoginActivity", login.getClass().getSimpleName());
        Activity policy = tap(host, login, R.id.ll_activity_login_disclaimer);
        assertEquals("DisclaimerActivity", policy.getClass().getSimpleName());
        // The policy page is the web page whose URL ends with name=policy.
        assertTrue(url(policy, R.id.pwv_activity_disclaimer_content).endsWith("name=policy"));
    }

    @Test
    public void aForcedUpdateCannotBeDismissed() throws Exception {
        host = new AppHost(false);
        Server.publishVersion("2,2");
        assertTrue(TestUser.login(host, "13800001407")); // a start after the first: the location answer is kept
        SharedPreferenceUtils.saveBoolean("is_first_enter", false);
        host.launch(2500);
        Dialog update = awaitDialog(host, UpdateDialog.class);
        assertEquals("当前版本已停止使用，请更新到新版本", ((TextView) update.findViewById(R.id.tv_dialog_update_message)).getText().toString());
        // The cancel button is hidden for a forced update.
        assertEquals(View.GONE, update.findViewById(R.id.bt_dialog_update_cancel).getVisibility());
        // Back is ignored, and the dialog is still showing after the host has run.
        update.onBackPressed();
        host.run(100);
        assertTrue(update.isShowing());
    }
}
