/*
 * Walks the stylist, studio and product booking paths through the appointment, confirm and pay
 * screens against the test server, and checks the conditions that stop a booking early. The static
 * helpers build on each other: act waits past the app's tap guard before each tap, until polls the
 * app in 50 ms steps for up to 20 s of real time, await uses until to wait for a screen by class
 * name, and confirmStylist, chooseOption and bookStylist chain them in the order the screens
 * appear. Each booking test logs in its own test user first.
 */
package com.fenronix.unicorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenronix.unicorn.activity.ManDetailActivity;
import com.fenronix.unicorn.activity.ProjectDetailActivity;
import com.fenronix.unicorn.activity.StudioAppointActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

/** Book a stylist, at a studio by service type, a product; each ends on the pay page. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    /**
     * Set at the start of every test; close() would fail on a null host.
     */
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    /** Does a user's tap past the app's 500 ms double-tap guard (it reads the real clock) and lets the app answer. */
    static void act(AppHost host, Runnable tap) {
        host.run(100);
        try {
            // Real time, not app time, is what the guard reads, so the 510 ms sleep clears its 500
            // ms window by 10 ms whatever run(100) advanced.
            Thread.sleep(510);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        tap.run();
        // Lets the app handle the tap before the caller reads the screen.
        host.run(100);
    }

    static void tap(AppHost host, View view) {
        act(host, view::performClick);
    }

    static void tapRow(AppHost host, AdapterView<?> list, int row) {
        // Passes row as both position and id with no row view; performItemClick still calls the
        // list's item-click listener.
        act(host, () -> list.performItemClick(null, row, row));
    }

    /** Runs the app until cond holds, up to 20 s of real time (the server answers on real threads). */
    static void until(AppHost host, BooleanSupplier cond) {
        // Checks the condition before each 50 ms step and stops at the 20 s real-time deadline.
        for (long end = System.currentTimeMillis() + 20000; !cond.getAsBoolean() && System.currentTimeMillis() < end; ) host.run(50);
        // Checks again, so a condition met on the last step still passes; on failure the message
        // shows where the flow stopped and what the app last reported.
        assertTrue("on " + host.top() + ", last toast " + ShadowToast.getTextOfLatestToast(), cond.getAsBoolean());
    }

    static Activity await(AppHost host, String screen) {
        // Matches the simple class name of the top screen, so a screen counts only once it is on
        // top.
        until(host, () -> host.top() != null && host.top().getClass().getSimpleName().equals(screen));
        return host.top();
    }

    static String text(Activity a, int id) {
        // Fails with a ClassCastException if the id is not a TextView, or a NullPointerException
        // if the screen lacks it.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Booking a stylist up to the confirm page: a stylist's page, 预约, a time, 下一步. */
    static Activity confirmStylist(AppHost host, String c_id) {
        // Opened without waiting; the next line waits for the nickname, which stays empty until
        // the stylist's detail arrives.
        Activity detail = host.open(intent(ManDetailActivity.class).putExtra("c_id", c_id).putExtra("ot_id", "1"), 0);
        until(host, () -> !text(detail, R.id.tv_activity_man_detail_nickname).isEmpty());
        tap(host, detail.findViewById(R.id.tv_activity_man_detail_appoint));
        Activity appoint = await(host, "ManAppointActivity");
        tap(host, appoint.findViewById(R.id.rl_activity_studio_appointment_appoint_time));
        // Chooses a time with pickTime; without one, next only shows a toast, as
        // bookingAsksForTimeLoginAndService checks.
        OrderTest.pickTime(host, 0);
        tap(host, appoint.findViewById(R.id.rl_activity_studio_appointment_next));
        return await(host, "ConfirmProjectActivity");
    }

    /** On ConfirmProjectActivity: the first service's option number `option`, until its price shows. */
    static void chooseOption(AppHost host, Activity confirm, int option) {
        // Row 0 of the selectable list is the first service; tapping it opens
        // ChoiceProjectActivity with that service's options.
        tapRow(host, confirm.findViewById(R.id.clv_activity_confirm_project_selectable_project), 0);
        tapRow(host, await(host, "ChoiceProjectActivity").findViewById(R.id.lv_content), option);
        // Done when confirm is back on top and its total has moved off 0.00.
        until(host, () -> host.top() == confirm && !text(confirm, R.id.tv_activity_confirm_project_total_price).equals("0.00"));
    }

    /** Books stylist c_id with the first service's first option and gives the pay page. */
    static Activity bookStylist(AppHost host, String c_id) {
        Activity confirm = confirmStylist(host, c_id);
        chooseOption(host, confirm, 0);
        tap(host, confirm.findViewById(R.id.rl_activity_confirm_project_next));
        return await(host, "OrderPayActivity");
    }

    @Test
    public void stylistWithOptionCouponAndPriceSystemReachesPay() throws Exception {
        host = new AppHost(false);
        assertTrue(TestUser.login(host, "13800001201"));
        Activity confirm = confirmStylist(host, "1");
        // For a time chosen this year, the text begins with the year's number followed by 年.
        assertTrue(text(confirm, R.id.tv_activity_confirm_project_appoint_time).startsWith(Calendar.getInstance().get(Calendar.YEAR) + "年"));
        // Option 1, the second option, is the one the expected 127.00 below is worked from.
        chooseOption(host, confirm, 1);
        tap(host, confirm.findViewById(R.id.rl_coupon));
        AdapterView<?> coupons = await(host, "AbleDiscountActivity").findViewById(R.id.lv_activity_able_discount);
        // Waits for exactly two coupons; row 1 is the one worth 10.00.
        until(host, () -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 2);
        tapRow(host, coupons, 1);
        until(host, () -> text(confirm, R.id.tv_activity_confirm_project_discount).equals("10.00"));
        assertEquals("127.00", text(confirm, R.id.tv_activity_confirm_project_total_price)); // 137 at level 5, less 10
        // Opening the price table and backing out must leave confirm on top with its total
        // unchanged.
        tap(host, confirm.findViewById(R.id.tv_price_system));
        tap(host, await(host, "PriceSystemActivity").findViewById(R.id.iv_activity_price_system_back));
        tap(host, await(host, "ConfirmProjectActivity").findViewById(R.id.rl_activity_confirm_project_next));
        // The pay page must show the same 127.00 the confirm page worked out.
        assertEquals("127.00", text(await(host, "OrderPayActivity"), R.id.tv_activity_order_pay_total_money));
    }

    @Test
    public void studioByServiceTypeWithChosenStylistReachesPay() throws Exception {
        host = new AppHost(false);
        assertTrue(TestUser.login(host, "13800001202"));
        Activity studio = host.open(intent(StudioAppointActivity.class).putExtra("s_id", "1").putExtra("ot_id", "1"), 0);
        // Waiting for Tony, the stylist shown first for studio 1, also waits for the studio's data
        // to load.
        until(host, () -> text(studio, R.id.tv_activity_studio_appoint_man_name).equals("Tony"));
        tap(host, studio.findViewById(R.id.rl_activity_studio_appoint_step_man));
        AdapterView<?> men = await(host, "SelectManActivity").findViewById(R.id.lv_activity_select_man_list);
        // Two stylists are listed; row 1 is Kevin, as the next assertion checks.
        until(host, () -> men.getAdapter() != null && men.getAdapter().getCount() == 2);
        tapRow(host, men, 1);
        assertEquals("Kevin", text(await(host, "StudioAppointActivity"), R.id.tv_activity_studio_appoint_man_name));
        tap(host, studio.findViewById(R.id.rl_activity_studio_appoint_appoint_time));
        OrderTest.pickTime(host, 0);
        tap(host, studio.findViewById(R.id.rl_activity_studio_appoint_next));
        Activity confirm = await(host, "ConfirmProjectActivity");
        // The stylist chosen at the studio carries over to the confirm page.
        assertEquals("Kevin", text(confirm, R.id.tv_activity_confirm_project_man_name));
        chooseOption(host, confirm, 0);
        // Read after the option is chosen, so the pay page is compared with that option's price,
        // whatever it is.
        String total = text(confirm, R.id.tv_activity_confirm_project_total_price);
        tap(host, confirm.findViewById(R.id.rl_activity_confirm_project_next));
        assertEquals(total, text(await(host, "OrderPayActivity"), R.id.tv_activity_order_pay_total_money));
    }

    @Test
    public void productAtAnotherStudioWithChosenStylistReachesPay() throws Exception {
        host = new AppHost(false);
        assertTrue(TestUser.login(host, "13800001203"));
        Activity detail = host.open(intent(ProjectDetailActivity.class).putExtra("goods_id", "2").putExtra("ot_id", "1"), 0);
        until(host, () -> !text(detail, R.id.tv_activity_project_detail_name).isEmpty());
        tap(host, detail.findViewById(R.id.tv_activity_project_detail_appoint));
        Activity appoint = await(host, "ProductAppointActivity");
        String first = text(appoint, R.id.tv_activity_appointment_studio_name);
        tap(host, appoint.findViewById(R.id.rl_activity_appointment_step_studio));
        // Row 2 is picked so that a studio other than the preselected one is used, which the check
        // on the next name proves.
        tapRow(host, await(host, "SelectStudioActivity").findViewById(R.id.lv_activity_select_studio_list), 2);
        await(host, "ProductAppointActivity");
        String studio = text(appoint, R.id.tv_activity_appointment_studio_name);
        assertTrue(!studio.equals(first));
        tap(host, appoint.findViewById(R.id.rl_activity_appointment_step_man));
        AdapterView<?> men = await(host, "SelectManActivity").findViewById(R.id.lv_activity_select_man_list);
        // Any stylist will do; row 0 is taken and its name read back from the appointment page.
        until(host, () -> men.getAdapter() != null && men.getAdapter().getCount() > 0);
        tapRow(host, men, 0);
        await(host, "ProductAppointActivity");
        String man = text(appoint, R.id.tv_activity_appointment_man_name);
        tap(host, appoint.findViewById(R.id.rl_activity_appointment_appoint_time));
        OrderTest.pickTime(host, 0);
        tap(host, appoint.findViewById(R.id.rl_activity_appointment_next));
        // Product bookings confirm on ConfirmProjectActivity2, not on the stylist path's
        // ConfirmProjectActivity.
        Activity confirm = await(host, "ConfirmProjectActivity2");
        assertEquals(studio, text(confirm, R.id.tv_activity_confirm_project_studio_name));
        assertEquals(man, text(confirm, R.id.tv_activity_confirm_project_man_name));
        assertTrue(text(confirm, R.id.tv_activity_confirm_project_appoint_time).startsWith(Calendar.getInstance().get(Calendar.YEAR) + "年"));
        String total = text(confirm, R.id.tv_activity_confirm_project_total_price);
        tap(host, confirm.findViewById(R.id.rl_activity_confirm_project_next));
        assertEquals(total, text(await(host, "OrderPayActivity"), R.id.tv_activity_order_pay_total_money));
    }

    /** The rules the booking screens keep: a time before going on, a login before booking, a service before submitting. */
    @Test
    public void bookingAsksForTimeLoginAndService() throws Exception {
        host = new AppHost(false);
        // No user is logged in here, so the login check can be reached only after a time is
        // chosen.
        Activity detail = host.open(intent(ManDetailActivity.class).putExtra("c_id", "2").putExtra("ot_id", "1"), 0);
        until(host, () -> !text(detail, R.id.tv_activity_man_detail_nickname).isEmpty());
        tap(host, detail.findViewById(R.id.tv_activity_man_detail_appoint));
        Activity appoint = await(host, "ManAppointActivity");
        // Next with no time keeps the appointment page and only shows the time toast.
        tap(host, appoint.findViewById(R.id.rl_activity_studio_appointment_next));
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
        tap(host, appoint.findViewById(R.id.rl_activity_studio_appointment_appoint_time));
        OrderTest.pickTime(host, 0);
        tap(host, appoint.findViewById(R.id.rl_activity_studio_appointment_next));
        // With a time set, next opens login for a logged-out user; finishing it returns to the
        // same appointment page.
        assertEquals("LoginActivity", host.top().getClass().getSimpleName());
        host.top().finish();
        host.run(100);
        assertTrue(TestUser.login(host, "13800001204"));
        // After logging in, the same appointment page's next now reaches confirm.
        tap(host, appoint.findViewById(R.id.rl_activity_studio_appointment_next));
        Activity confirm = await(host, "ConfirmProjectActivity");
        tap(host, confirm.findViewById(R.id.rl_activity_confirm_project_next));
        // No service was picked, so next shows a toast and confirm stays on top.
        assertEquals("请选择服务项目", ShadowToast.getTextOfLatestToast());
        assertEquals(confirm, host.top());
    }
}
