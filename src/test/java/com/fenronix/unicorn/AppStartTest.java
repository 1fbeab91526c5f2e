/*
 * Drives the app under Robolectric from first launch to the home tabs, through an AppHost whose
 * reached list records the screens entered in order and whose run and runUntil calls advance the
 * app and report the current screen. Each test assigns host before anything else, because close()
 * runs after every test and uses it. The third test wraps the app in a proxy selector so it can
 * hold one server request back until home has been left.
 */
package com.fenronix.unicorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.fenronix.unicorn.activity.HomeActivity;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;

import java.net.Proxy;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start the app. A fresh install goes Splash, Guide, Home with its four tabs filled from the server. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Set at the start of every test; close() would fail on a null host.
     */
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void firstStartGoesThroughGuideToHomeWithServerData() throws Exception {
        host = new AppHost(false);
        // 2500 ms of app time carries the app past the splash, so reached already holds the splash
        // and the guide.
        Activity screen = host.launch(2500);
        assertEquals(Arrays.asList("SplashActivity", "GuideActivity"), host.reached);
        ViewPager pages = (ViewPager) screen.findViewById(R.id.vp_activity_guide_pages);
        // Jumps straight to the last guide page, index count - 1, where the start button is used.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        host.run(100);
        screen.findViewById(R.id.bt_activity_guide_start).performClick();
        screen = host.run(100);
        assertEquals(Arrays.asList("SplashActivity", "GuideActivity", "HomeActivity"), host.reached);
        // The default of true means a missing key would fail here, so this proves the guide stored
        // false.
        assertFalse(SharedPreferenceUtils.getBoolean("is_first_enter", true));

        final ExpandableListView categories = (ExpandableListView) screen.findViewById(R.id.elv_fragment_unicorn_elist);
        // Home's categories arrive from the server asynchronously, so the test polls for up to 5 s
        // instead of asserting at once.
        assertTrue("home categories", host.runUntil(() -> categories.getExpandableListAdapter() != null
                && categories.getExpandableListAdapter().getGroupCount() > 0, 5000));
        screen.findViewById(R.id.home_project).performClick();
        // host.top() is read again on each poll, and rows() gives 0 while the list or its adapter
        // is missing, so the wait just continues.
        assertTrue("products", host.runUntil(() -> rows(host.top(), R.id.lv_product) > 0, 5000));
        screen.findViewById(R.id.home_studio).performClick();
        assertTrue("studios", host.runUntil(() -> rows(host.top(), R.id.rlv_fragment_studio_list) > 0, 5000));
        screen.findViewById(R.id.home_my).performClick();
        host.run(500);
        // No one logged in during this test, so the my tab must offer its login button.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bt_fragment_my_login).getVisibility());
    }

    @Test
    public void laterStartGoesStraightHome() throws Exception {
        host = new AppHost(false);
        // Saved before launch so the splash treats this as a later start and skips the guide.
        SharedPreferenceUtils.saveBoolean("is_first_enter", false);
        host.launch(2500);
        assertEquals(Arrays.asList("SplashActivity", "HomeActivity"), host.reached);
    }

    /** Home asks for the location (with its coupon) when none is saved; leaving before the answer comes must not crash. */
    @Test
    public void leavingHomeBeforeTheLocationComesKeepsTheAnswer() throws Exception {
        host = new AppHost(false);
        SharedPreferenceUtils.saveBoolean("is_first_enter", false);
        CountDownLatch left = new CountDownLatch(1);
        // The selector is consulted for each connection; for the location request it blocks up to
        // 5 s on the latch, holding that request until home is left, and every request then goes
        // direct.
        AppHost.throughNetwork(uri -> { // the location goes out once home is left
            try {
                if (uri.getPath().endsWith("/Index/locations")) left.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return Proxy.NO_PROXY;
        }, () -> {
            Activity home = host.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class), 500);
            // Two full back presses, each a down and an up event; run(0) returning null then
            // confirms no screen is left.
            for (int press = 0; press < 2; press++) {
                home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            assertNull(host.run(0));
            // Only now is the location request released, so its answer arrives after home has
            // gone; a non-empty saved location shows the answer was still stored.
            left.countDown();
            assertTrue(host.runUntil(() -> !SharedPreferenceUtils.getString("location", "").isEmpty(), 5000));
        });
    }

    /** Rows of the list with this id (or of the list inside it), not counting headers and footers. */
    static int rows(Activity screen, int id) {
        View view = screen.findViewById(id);
        if (view == null) return 0;
        // A ListView id is used as it is; any other view is searched for a child ListView with id
        // lv.
        ListView list = view instanceof ListView ? (ListView) view : (ListView) view.findViewById(R.id.lv);
        if (list == null || list.getAdapter() == null) return 0;
        // Example: an adapter with 5 entries, one header and one footer gives 3 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
