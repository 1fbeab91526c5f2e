/*
 * Covers the message list and the unread badge on the My page, the unused and used coupon tabs,
 * and the hair file left by a served order. Orders are booked through OrderTest.
 * Server.finishService marks one as served, which makes the server push a message to the app. The
 * badge helper tells unread from read by the resource the message icon was created from. The
 * @After method restores the app's static read flag before closing the host, since static state
 * outlives each test.
 */
package com.fenronix.unicorn;

import static com.fenronix.unicorn.AccountBalanceTest.await;
import static com.fenronix.unicorn.AccountBalanceTest.row;
import static com.fenronix.unicorn.AccountBalanceTest.rowView;
import static com.fenronix.unicorn.AccountBalanceTest.tap;
import static com.fenronix.unicorn.AccountBalanceTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.fenronix.unicorn.activity.HomeActivity;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.view.ProgressedWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Server;

/** Coupons, messages and the unread badge, the hair file. */
@RunWith(RobolectricTestRunner.class)
public class AccountRecordsTest {
    private AppHost host;

    @After
    public void close() {
        // MESSAGE_HAS_READ is static, so an unread state left here would change the badge in the
        // next test in this JVM.
        UnicornApplication.MESSAGE_HAS_READ = true;
        host.close();
    }

    /**
     * Robolectric records the resource id each drawable was built from. Comparing that id with the
     * two message icons tells unread (message2) from read (message1).
     */
    static int badge(Activity home) {
        return shadowOf(((ImageView) home.findViewById(R.id.iv_fragment_my_message)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void messagesAreReadInBothTabsAndTheBadgeClears() throws Exception {
        host = new AppHost(false);
        // Opening home before logging in lets the app register for push, so the payment message
        // below can arrive.
        host.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class), 500); // registers for push
        assertTrue(TestUser.login(host, "13800001405"));
        String order = OrderTest.book(host, "1", 1, true); // paid: the server's message is pushed to the phone
        Activity home = AccountBalanceTest.home(host);
        // The payment push has marked messages unread, so the badge uses the unread icon.
        assertEquals(R.drawable.personal_message2_icon, badge(home));

        Activity messages = tap(host, home, R.id.rl_fragment_my_message);
        assertTrue(await(host, () -> AppStartTest.rows(messages, R.id.rlv_fragment_personal_message) == 2));
        assertTrue(row(messages, R.id.rlv_fragment_personal_message, 0).startsWith("支付成功|"));
        // An unread message shows its circle. Tapping the row marks it read in place without
        // opening another page, so the circle is then gone.
        assertEquals(View.VISIBLE, rowView(messages, R.id.rlv_fragment_personal_message, 0).findViewById(R.id.iv_item_message_circle).getVisibility());
        tapRow(host, messages, R.id.rlv_fragment_personal_message, 0);
        assertEquals(messages, host.top());
        assertEquals(View.GONE, rowView(messages, R.id.rlv_fragment_personal_message, 0).findViewById(R.id.iv_item_message_circle).getVisibility());

        tap(host, messages, R.id.tv_activity_system_message);
        // The system tab loads its own list, so it is awaited separately from the personal
        // messages.
        assertTrue(await(host, () -> AppStartTest.rows(messages, R.id.lv_fragment_system_message) == 2));
        assertTrue(row(messages, R.id.lv_fragment_system_message, 0).startsWith("春季焕新季开启|"));
        Activity detail = tapRow(host, messages, R.id.lv_fragment_system_message, 0);
        assertEquals("MessageDetailActivity", detail.getClass().getSimpleName());
        ProgressedWebView page = (ProgressedWebView) detail.findViewById(R.id.pwv_activity_message_detail_detail);
        assertTrue(shadowOf(page.getWebView()).getLastLoadedUrl().endsWith("/h5/spring"));
        tap(host, detail, R.id.iv_activity_message_detail_back);
        tap(host, messages, R.id.iv_activity_message_back);
        assertEquals(home, host.top());
        // With the messages read and the page left, the badge has gone back to the read icon.
        assertEquals(R.drawable.personal_message1_icon, badge(home));
        Server.finishService(order); // served: pushed while the My tab shows
        // Finishing the service pushes a new message. Running the looper lets it arrive while home
        // stays on top, and the badge turns unread again without leaving the page.
        host.run(100);
        assertEquals(R.drawable.personal_message2_icon, badge(home));
    }

    @Test
    public void couponsShowUnusedAndUsedTabs() throws Exception {
        host = new AppHost(false);
        assertTrue(TestUser.login(host, "13800001413"));
        OrderTest.book(host, "1", 1, false); // the booking takes the best coupon
        Activity coupons = tap(host, AccountBalanceTest.home(host), R.id.rl_fragment_my_discount);
        // After the booking, one coupon remains unused, and the one the booking took is listed
        // under used.
        assertTrue(await(host, () -> AppStartTest.rows(coupons, R.id.rlv_fragment_unused_discount) == 1));
        assertTrue(row(coupons, R.id.rlv_fragment_unused_discount, 0).startsWith("20|新人专享券|"));
        tap(host, coupons, R.id.tv_activity_discount_useless);
        assertTrue(await(host, () -> AppStartTest.rows(coupons, R.id.rlv_fragment_useless_discount) == 1));
        assertTrue(row(coupons, R.id.rlv_fragment_useless_discount, 0).startsWith("10|美发体验券|"));
    }

    @Test
    public void aServedOrderLeavesAHairFileEntry() throws Exception {
        host = new AppHost(false);
        assertTrue(TestUser.login(host, "13800001414"));
        // book returns the order id. Marking that order served is what creates the hair file
        // entry.
        Server.finishService(OrderTest.book(host, "1", 1, true));
        Activity file = tap(host, AccountBalanceTest.home(host), R.id.rl_fragment_my_hairfile);
        assertEquals("HairFileActivity", file.getClass().getSimpleName());
        assertTrue(await(host, () -> AppStartTest.rows(file, R.id.lv_activity_hair_file_left) == 1));
        // The welcome line uses the default nickname, 独角兽 followed by the phone's last four
        // digits.
        assertEquals("亲爱的独角兽1414，这是您的专属发型档案", AccountBalanceTest.text(file, R.id.tv_activity_hair_file_welcome));
        // Only the served order appears, with the stylist's advice for the booked service.
        assertTrue(row(file, R.id.lv_activity_hair_file_left, 0).startsWith("1|Tony建议：剪发"));
    }
}
