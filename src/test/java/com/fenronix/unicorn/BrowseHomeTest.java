/*
 * Checks the home tab's coupon dialog, customer-service call and bottom banner. After start, the
 * most recent dialog is taken to be the coupon offer; tapping its picture opens the coupon list
 * with the new coupon for a logged-in user, or login when logged out. The call is checked through
 * the dial intent Robolectric records, and the banner through the last URL its web view loaded.
 */
package com.fenronix.unicorn;

import static com.fenronix.unicorn.BrowseSteps.list;
import static com.fenronix.unicorn.BrowseSteps.start;
import static com.fenronix.unicorn.BrowseSteps.tap;
import static com.fenronix.unicorn.BrowseSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenronix.unicorn.view.ProgressedWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The home tab's extras: the coupon picture, the customer-service call, the banner's page. */
@RunWith(RobolectricTestRunner.class)
public class BrowseHomeTest {
    /**
     * Set at the start of every test; close() would fail on a null host.
     */
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void couponCustomerServiceAndBanner() throws Exception {
        host = new AppHost(false);
        TestUser.login(host, "13800001104");
        Activity home = start(host);
        // Read right after start, so the latest dialog is the one home shows on arrival.
        Dialog coupon = ShadowDialog.getLatestDialog();
        assertTrue(coupon.isShowing());
        tap(coupon.findViewById(R.id.iv_dialog_customer_coupon_pic));
        Activity mine = host.run(100);
        assertEquals("DiscountActivity", mine.getClass().getSimpleName());
        // The taken coupon appears in the unused list once the server answers.
        assertTrue("taken", host.runUntil(() -> texts(list(mine, R.id.rlv_fragment_unused_discount), R.id.tv_discount_item_title).contains("春季焕新券"), 5000));
        mine.finish();
        host.run(100);

        tap(home.findViewById(R.id.rl_fragment_unicorn_phone));
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("拨打客服电话：400-820-1314", ((TextView) call.findViewById(R.id.tv_dialog_customer_service_message)).getText().toString());
        call.findViewById(R.id.bt_dialog_customer_service_confirm).performClick();
        // peekNextStartedActivity reads the dial intent without consuming it; under Robolectric
        // nothing is actually dialled.
        Intent dial = shadowOf(home).peekNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-820-1314", dial.getDataString());
        host.run(100);

        ExpandableListView elv = (ExpandableListView) home.findViewById(R.id.elv_fragment_unicorn_elist);
        ListAdapter rows = elv.getAdapter();
        // getCount() covers headers, rows and footers, so count minus footers is the first
        // footer's position; e.g. 10 entries with 2 footers gives position 8.
        tap(rows.getView(rows.getCount() - elv.getFooterViewsCount(), null, elv)); // the bottom banner
        Activity page = host.run(100);
        assertEquals("明星发型师", ((TextView) page.findViewById(R.id.tv_activity_h5_title)).getText().toString());
        // The web view's last loaded URL shows which page the banner opened.
        assertEquals("http://www.salon-app.example/h5/stylist",
                shadowOf(((ProgressedWebView) page.findViewById(R.id.pwv_activity_h5_content)).getWebView()).getLastLoadedUrl());
    }

    /** Logged out, the coupon picture asks to log in. */
    @Test
    public void loggedOutCouponAsksToLogIn() throws Exception {
        host = new AppHost(false);
        start(host);
        // No login in this test, so the coupon picture must lead to LoginActivity.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_customer_coupon_pic));
        assertEquals("LoginActivity", host.run(100).getClass().getSimpleName());
    }
}
