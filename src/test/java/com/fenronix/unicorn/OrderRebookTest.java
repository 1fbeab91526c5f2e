/*
 * Robolectric tests of booking again from an order that has been served: once for a stylist order
 * from the waiting-for-review tab, and once for a product order from its detail screen. Each test
 * books and pays a first order, then calls Server.finishService so the order reaches the served
 * state. It then walks the rebook screens and checks that submitting yields an order id different
 * from the first. bookProductOn fills in the time and confirms. bookProduct wraps it with opening
 * the product detail and paying, as OrderTest.book does for stylists.
 */
package com.fenronix.unicorn;

import static com.fenronix.unicorn.OrderTest.await;
import static com.fenronix.unicorn.OrderTest.book;
import static com.fenronix.unicorn.OrderTest.click;
import static com.fenronix.unicorn.OrderTest.confirmProject;
import static com.fenronix.unicorn.OrderTest.list;
import static com.fenronix.unicorn.OrderTest.name;
import static com.fenronix.unicorn.OrderTest.payByAlipay;
import static com.fenronix.unicorn.OrderTest.pickTime;
import static com.fenronix.unicorn.OrderTest.row;
import static com.fenronix.unicorn.OrderTest.tapRow;
import static com.fenronix.unicorn.OrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.fenronix.unicorn.activity.OrderActivity;
import com.fenronix.unicorn.activity.ProjectDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Server;

/** Re-book from a past order. */
@RunWith(RobolectricTestRunner.class)
public class OrderRebookTest {
    private AppHost host;

    @After
    public void close() {
        PayTask.setTestPays(false);
        host.close();
    }

    /** A served order's 再次预约 (waiting-for-review tab) books the same stylist at the same studio again. */
    @Test
    public void servedOrderIsBookedAgainWithTheSameStylist() throws Exception {
        host = new AppHost(false);
        assertTrue(TestUser.login(host, "13800001321"));
        // Day 2 with pay set gives a paid order, so finishing it leads to the review tab rather
        // than the unpaid state.
        String first = book(host, "2", 2, true);
        Server.finishService(first);
        Activity orders = host.open(new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class), 0);
        click(host, orders, R.id.bt_activity_order_await_evaluate);
        // Waits for exactly one served order in the review tab before using its row.
        ListView served = list(host, orders, R.id.ratlv_fragment_wait_evaluate_order, 1);
        click(host, row(host, served, 0), R.id.bt_item_order_bt1); // 再次预约
        await(host, () -> name(host).equals("ManAgainAppointActivity"));
        Activity again = host.top();
        // The rebook screen is prefilled with the stylist of the first booking.
        assertEquals("Kevin", text(again, R.id.tv_activity_appointment_man_name));
        click(host, again, R.id.rl_activity_studio_appointment_appoint_time);
        // The search for a free hour starts at day 3. pickTime moves on to later days if that day
        // has none.
        pickTime(host, 3);
        click(host, again, R.id.rl_activity_studio_appointment_next);
        await(host, () -> name(host).equals("ConfirmProjectActivity"));
        assertEquals("独角兽·国贸店", text(host.top(), R.id.tv_activity_confirm_project_studio_name));
        // confirmProject picks the first option and submits. A different id shows that a second
        // order was created rather than the first reused.
        assertNotEquals(first, confirmProject(host));
    }

    /** A served product order's 再次预约 (from its detail) books the product again through ProductAgainAppoint. */
    @Test
    public void servedProductOrderIsBookedAgainFromItsDetail() throws Exception {
        host = new AppHost(false);
        assertTrue(TestUser.login(host, "13800001322"));
        String first = bookProduct("1", 2);
        Server.finishService(first);
        Activity orders = host.open(new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class), 0);
        // Waits for the one order in the all-orders tab and taps it by adapter position 1.
        tapRow(host, list(host, orders, R.id.ratlv_fragment_all_oder, 1), 1);
        // The detail must show the served status before its first button offers rebooking.
        await(host, () -> name(host).equals("OrderDetailActivity") && text(host.top(), R.id.tv_activity_order_detail_status_title).equals("待评价"));
        click(host, host.top(), R.id.bt_activity_order_detail_bt1); // 再次预约
        await(host, () -> name(host).equals("ProductAgainAppointActivity"));
        assertEquals("男士精剪造型", text(host.top(), R.id.tv_activity_product_appointment_studio_name1));
        // The rebook screen reuses bookProductOn, so it must carry the same time and next-button
        // ids as ProductAppointActivity.
        assertNotEquals(first, bookProductOn(host.top(), 3));
    }

    /** Books product gId from its detail through ProductAppoint; pays by Alipay; returns the order id. */
    private String bookProduct(String gId, int day) throws InterruptedException {
        // The product detail is opened directly by an intent carrying goods_id, without going
        // through the home lists.
        Activity detail = host.open(new Intent(RuntimeEnvironment.getApplication(), ProjectDetailActivity.class).putExtra("goods_id", gId), 0);
        // A non-empty name means the product detail has loaded from the server.
        await(host, () -> text(detail, R.id.tv_activity_project_detail_name).length() > 0);
        click(host, detail, R.id.tv_activity_project_detail_appoint);
        await(host, () -> name(host).equals("ProductAppointActivity"));
        String id = bookProductOn(host.top(), day);
        payByAlipay(host);
        // Closing the host ends this booking session. The caller then starts the orders screen
        // with host.open.
        host.close();
        return id;
    }

    /** On a product booking screen: the day-th day's first free hour, ConfirmProjectActivity2, submit; the new order's id. */
    private String bookProductOn(Activity appoint, int day) throws InterruptedException {
        click(host, appoint, R.id.rl_activity_appointment_appoint_time);
        pickTime(host, day);
        click(host, appoint, R.id.rl_activity_appointment_next);
        await(host, () -> name(host).equals("ConfirmProjectActivity2"));
        click(host, host.top(), R.id.rl_activity_confirm_project_next);
        await(host, () -> name(host).equals("OrderPayActivity"));
        // The id is read from the payment screen's launch extra order_id, before any payment.
        return host.top().getIntent().getStringExtra("order_id");
    }
}
