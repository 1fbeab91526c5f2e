/*
 * Robolectric tests of the order list and its actions, plus the static steps that the other order
 * tests import. book() makes a booking through the stylist detail, the time dialog (pickTime) and
 * confirmProject, and calls payByAlipay when pay is set. It then closes the host, so each test
 * starts OrderActivity afresh and reads rows with list() and row(). Every UI action goes through
 * click() or tapRow(), which first wait out the app's double-tap guard on both clocks. Every wait
 * goes through await(), which polls for up to 20 real seconds and, on failure, names the top
 * screen and the last toast.
 */
package com.fenronix.unicorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fenronix.unicorn.activity.ManDetailActivity;
import com.fenronix.unicorn.activity.OrderActivity;
import com.fenronix.unicorn.bean.AppointCalendar;
import com.fenronix.unicorn.dialog.SelectAppointTimeDialog;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.view.RefreshAndTopListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

/** See and manage my orders, and track a refund; the order tests' shared steps. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    private AppHost host;

    @After
    public void close() {
        PayTask.setTestPays(false);
        host.close();
    }

    /** The four tabs list the server's orders; pay now, navigate to the studio and change the time from the list. */
    @Test
    public void myOrdersAreListedByStateAndManagedFromTheList() throws Exception {
        host = new AppHost(false);
        assertTrue(TestUser.login(host, "13800001311"));
        // Two bookings of stylist 2 are made: an unpaid one on day 2 and a paid one from day 3.
        // The asserts below find the paid one in row 0 and the unpaid one in row 1.
        book(host, "2", 2, false);
        book(host, "2", 3, true);
        Activity orders = host.open(new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class), 0);
        ListView all = list(host, orders, R.id.ratlv_fragment_all_oder, 2);
        assertEquals("待服务", text(row(host, all, 0), R.id.tv_order_item_status_title));
        assertEquals("待付款", text(row(host, all, 1), R.id.tv_order_item_status_title));
        click(host, orders, R.id.bt_activity_order_await_service);
        // Only the paid order is waiting for service, and nothing is yet waiting for review or
        // completed.
        list(host, orders, R.id.ratlv_fragment_wait_service_order, 1);
        list(host, orders, R.id.ratlv_fragment_wait_evaluate_order, 0);
        list(host, orders, R.id.ratlv_fragment_completed_order, 0);
        click(host, orders, R.id.bt_activity_order_all);

        click(host, row(host, all, 1), R.id.bt_item_order_bt2); // 立即支付
        await(host, () -> name(host).equals("OrderPayActivity"));
        payByAlipay(host);
        click(host, host.top(), R.id.bt_activity_order_pay_completed_my_order);
        // Paying from the list turns row 1 into waiting-for-service once the list reloads on
        // return.
        await(host, () -> host.top() == orders && "待服务".equals(text(row(host, all, 1), R.id.tv_order_item_status_title)));

        click(host, row(host, all, 0), R.id.rl_order_item_gohere);
        await(host, () -> name(host).equals("MapActivity") && text(host.top(), R.id.tv_activity_map_name).equals("独角兽·国贸店"));
        click(host, host.top(), R.id.iv_activity_map_back);

        String before = text(row(host, all, 0), R.id.tv_order_item_appoint_time);
        // Changing the time opens the same time dialog. pickTime starts from day 5, and the row's
        // time must then differ from before.
        click(host, row(host, all, 0), R.id.bt_item_order_bt1); // 更改时间
        pickTime(host, 5);
        await(host, () -> !before.equals(text(row(host, all, 0), R.id.tv_order_item_appoint_time)));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("预约时间已修改为"));
    }

    /** A paid order cancelled from the list is refunded; its refund progress shows the amount, and its
     * customer-service call dials the app's hotline. */
    @Test
    public void cancelledPaidOrderIsRefundedAndItsRefundTracked() throws Exception {
        host = new AppHost(false);
        assertTrue(TestUser.login(host, "13800001312"));
        book(host, "2", 4, true);
        Activity orders = host.open(new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class), 0);
        ListView all = list(host, orders, R.id.ratlv_fragment_all_oder, 1);
        // Keeps only the amount after the last space, "72.00" in the example, to match against the
        // refund amount later.
        String paid = text(row(host, all, 0), R.id.tv_item_order_payable).replaceAll(".* ", ""); // "支付宝支付 ¥ 72.00"
        click(host, row(host, all, 0), R.id.bt_item_order_bt3); // 取消订单
        // The cancel confirmation is a dialog, and its confirm button is clicked directly, without
        // the tap guard.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_cancel_order_confirm).performClick();
        await(host, () -> "已退款".equals(text(row(host, all, 0), R.id.tv_order_item_status_title)));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("已退回账户余额"));
        click(host, row(host, all, 0), R.id.bt_item_order_bt2); // 查看退款进度
        await(host, () -> name(host).equals("RefundDetailActivity") && !text(host.top(), R.id.tv_activity_refund_detail_time).isEmpty());
        assertTrue(text(host.top(), R.id.tv_activity_refund_detail_money).endsWith(paid));
        click(host, host.top(), R.id.tv_activity_refund_detail_phone);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_customer_service_confirm).performClick();
        // The dialog's confirm starts an activity whose data is a tel: URI. Robolectric records
        // the intent instead of dialling.
        assertEquals("tel:400-820-1314", shadowOf(host.top()).getNextStartedActivity().getDataString());
    }

    /** When the refund progress cannot be fetched, the page's back arrow still closes it. */
    @Test
    public void refundDetailClosesWhenItsRequestFails() throws Exception {
        host = new AppHost(false);
        // no network: every connection is refused
        AppHost.throughNetwork(uri -> new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)), () -> {
            Activity refund = host.open(new Intent(RuntimeEnvironment.getApplication(), RefundDetailActivity.class).putExtra("order_id", "1"), 1000);
            refund.findViewById(R.id.iv_activity_refund_detail_back).performClick();
            assertTrue(refund.isFinishing());
        });
    }

    /** Cancelling an unpaid order (from its detail) closes it with nothing to refund; it can be booked again. */
    @Test
    public void cancelledUnpaidOrderIsClosedWithoutRefund() throws Exception {
        host = new AppHost(false);
        assertTrue(TestUser.login(host, "13800001313"));
        book(host, "2", 4, false);
        Activity orders = host.open(new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class), 0);
        ListView all = list(host, orders, R.id.ratlv_fragment_all_oder, 1);
        // Adapter position 1 is the single order, the same one that row(..., 0) reads.
        tapRow(host, all, 1);
        await(host, () -> name(host).equals("OrderDetailActivity") && text(host.top(), R.id.tv_activity_order_detail_status_title).equals("待付款"));
        click(host, host.top(), R.id.bt_activity_order_detail_bt1); // 取消订单
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_cancel_order_confirm).performClick();
        // Cancelling from the detail returns to the orders screen, where row 0 must show the
        // cancelled state.
        await(host, () -> host.top() == orders && "已取消".equals(text(row(host, all, 0), R.id.tv_order_item_status_title)));
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        tapRow(host, all, 1);
        await(host, () -> name(host).equals("OrderDetailActivity") && text(host.top(), R.id.tv_activity_order_detail_status_title).equals("已取消"));
        Activity again = host.top();
        assertEquals("您的订单已取消", text(again, R.id.tv_activity_order_detail_hint1));
        assertEquals("再次预约", text(again, R.id.bt_activity_order_detail_bt1));
    }

    /** Orders come 20 a page; after loading the second page, cancelling an order keeps the orders already listed. */
    @Test
    public void reloadAfterLoadingMoreKeepsTheListedOrders() throws Exception {
        host = new AppHost(false);
        assertTrue(TestUser.login(host, "13800001314"));
        // 21 orders are placed straight through the server, so the list needs a second page after
        // the first 20.
        submitOrders("4", "2", 21);
        Activity orders = host.open(new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class), 0);
        // The first load shows exactly one page of 20.
        ListView all = list(host, orders, R.id.ratlv_fragment_all_oder, 20);
        // Scrolls near the bottom, so the drag that follows is a pull-up at the end of the list.
        all.setSelection(all.getCount() - 2);
        host.run(100);
        drag(host, all, 600, 300); // pull up for more
        list(host, orders, R.id.ratlv_fragment_all_oder, 21);
        click(host, row(host, all, 0), R.id.bt_item_order_bt1); // 取消订单
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_cancel_order_confirm).performClick();
        await(host, () -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        host.run(2000);
        // With 21 orders, a full first page gives 20 rows. A list holding only the second page
        // would give 1.
        assertEquals(20, all.getAdapter().getCount() - 2); // the first page again, not the second alone
        assertEquals("已取消", text(row(host, all, 0), R.id.tv_order_item_status_title));
    }

    /** A finger drag on the list from y0 to y1. */
    static void drag(AppHost host, ListView list, int y0, int y1) {
        // Each step is a pair {action, y}: down at y0, a move to the midpoint, a move to y1, then
        // up, with x fixed at 10. For 600 to 300 that gives 600, 450, 300, 300.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, y0}, {MotionEvent.ACTION_MOVE, (y0 + y1) / 2}, {MotionEvent.ACTION_MOVE, y1}, {MotionEvent.ACTION_UP, y1}}) {
            // obtain takes downTime, eventTime, action, x, y and metaState, and both times here
            // are 0.
            MotionEvent ev = MotionEvent.obtain(0, 0, step[0], 10, step[1], 0);
            list.onTouchEvent(ev);
            ev.recycle();
        }
        // Lets the list's reaction to the gesture, such as a request for more, run on the looper.
        host.run(100);
    }

    /** Places n unpaid orders with stylist cId (studio sId) through the server calls ConfirmProjectActivity makes. */
    private static void submitOrders(String cId, String sId, int n) throws Exception {
        // The token pair that the earlier login stored is sent as form fields on each request.
        String auth = "&oauth_token=" + SharedPreferenceUtils.getString("oauth_token", "")
                + "&oauth_token_secret=" + SharedPreferenceUtils.getString("oauth_token_secret", "");
        String project = URLEncoder.encode("[{\"pl_id\":\"101\"}]", "UTF-8");
        // The quote's all_money is sent as payable on every order that follows.
        String quote = post("Bespeak/serverount", "c_id=" + cId + "&project=" + project + auth);
        String money = new JSONObject(quote).getJSONObject("data").getString("all_money");
        // Walks the days from tomorrow on, trying hours 10 through 20 on each, until n orders
        // succeed. Hours the server refuses are skipped, so n = 21 needs two days when all 11
        // hours per day are free.
        for (LocalDate day = LocalDate.now().plusDays(1); n > 0; day = day.plusDays(1))
            for (int h = 10; h <= 20 && n > 0; h++) {
                // The time text is year-month-day hour:00, with two-digit month, day and hour.
                String time = URLEncoder.encode(String.format("%d-%02d-%02d %02d:00", day.getYear(), day.getMonthValue(), day.getDayOfMonth(), h), "UTF-8");
                // Success is detected by the substring "status":"1" in the raw answer, and only a
                // success lowers n.
                if (post("Bespeak/submitOrder", "s_id=" + sId + "&c_id=" + cId + "&appoint_time=" + time + "&project=" + project
                        + "&payable=" + money + "&coupon_id=" + auth).contains("\"status\":\"1\"")) n--;
            }
    }

    private static String post(String path, String form) throws Exception {
        // Each call is a form POST to the given API path, with the body sent as UTF-8 bytes.
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.shop.example/api_v1/" + path).openConnection();
        // setDoOutput lets the connection send a body, which makes HttpURLConnection use POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream completes the request and returns the whole answer as a UTF-8
        // string. An HTTP error status throws an IOException here.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Books stylist cId through ManDetail, ManAppoint (first free hour from the day-th day on), ConfirmProject (first
     * service, first option) and OrderPay, paying by the Alipay stand-in if pay; returns the order id. */
    static String book(AppHost host, String cId, int day, boolean pay) throws InterruptedException {
        Activity detail = host.open(new Intent(RuntimeEnvironment.getApplication(), ManDetailActivity.class).putExtra("c_id", cId), 0);
        await(host, () -> text(detail, R.id.tv_activity_man_detail_nickname).length() > 0);
        click(host, detail, R.id.tv_activity_man_detail_appoint);
        await(host, () -> name(host).equals("ManAppointActivity"));
        Activity appoint = host.top();
        click(host, appoint, R.id.rl_activity_studio_appointment_appoint_time);
        pickTime(host, day);
        click(host, appoint, R.id.rl_activity_studio_appointment_next);
        // The order id is taken before payment, so it is the same whether or not pay is set.
        String id = confirmProject(host);
        if (pay) payByAlipay(host);
        // Closing the host after each booking lets the caller start its next screen with
        // host.open.
        host.close();
        return id;
    }

    /** On the way to ConfirmProjectActivity: picks the first service's first option and submits; returns the new
     * order's id once OrderPayActivity shows it. */
    static String confirmProject(AppHost host) throws InterruptedException {
        await(host, () -> name(host).equals("ConfirmProjectActivity"));
        Activity confirm = host.top();
        BookingTest.chooseOption(host, confirm, 0);
        click(host, confirm, R.id.rl_activity_confirm_project_next);
        await(host, () -> name(host).equals("OrderPayActivity"));
        return host.top().getIntent().getStringExtra("order_id");
    }

    /** On OrderPayActivity: pays all by the Alipay stand-in, up to OrderPayCompletedActivity. */
    static void payByAlipay(AppHost host) throws InterruptedException {
        Activity payScreen = host.top();
        // Test pays are on only for this payment and are switched off once the completed screen
        // shows. @After turns them off too if the wait fails.
        PayTask.setTestPays(true);
        click(host, payScreen, R.id.rl_activity_order_pay_otherway_zhifubao);
        click(host, payScreen, R.id.bt_activity_order_pay_confirm_pay);
        await(host, () -> name(host).equals("OrderPayCompletedActivity"));
        PayTask.setTestPays(false);
    }

    /** The order list inside the RefreshAndTopListView with this id, once it holds n orders. */
    static ListView list(AppHost host, Activity screen, int id, int n) {
        ListView list = ((RefreshAndTopListView) screen.findViewById(id)).getListView();
        // Counts only order rows: the adapter count minus header and footer rows must equal n
        // exactly, so await keeps polling while a page is still loading.
        await(host, () -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n);
        return list;
    }

    /** Row i of the list (under its header), scrolled into view. */
    static View row(AppHost host, ListView list, int i) {
        // setSelection scrolls the row into view so it has a child view. getChildAt then takes its
        // index among the visible children. For example, row 0 with one header and first visible
        // position 0 is child 1.
        list.setSelection(i + list.getHeaderViewsCount());
        host.run(50);
        return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** In the SelectAppointTimeDialog now opening: the first free hour from the day-th day on, confirmed. */
    static void pickTime(AppHost host, int day) {
        await(host, () -> ShadowDialog.getLatestDialog() instanceof SelectAppointTimeDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        AdapterView<?> days = dialog.findViewById(R.id.hlv_dialog_select_appoint_time_dates), times = dialog.findViewById(R.id.gv_dialog_select_appoint_time_time);
        // day is an adapter position in the date strip. Days are tried from it upward, and each
        // tapped day reloads the hour grid.
        for (; day < days.getAdapter().getCount(); day++) {
            days.performItemClick(null, day, day);
            host.run(100);
            for (int h = 0; h < times.getAdapter().getCount(); h++)
                if ("0".equals(((AppointCalendar.DataBean.ResultBean.VBean) times.getAdapter().getItem(h)).status)) {
                    times.performItemClick(null, h, h);
                    host.run(100);
                    dialog.findViewById(R.id.bt_dialog_select_appoint_time_confirm).performClick();
                    host.run(600);
                    return;
                }
        }
        // Reached only when no day from the starting position has a free hour.
        throw new AssertionError("no free hour");
    }

    static void await(AppHost host, java.util.function.BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000; // real time: the server's answers come on real threads
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) host.run(50);
        // The condition is checked once more after the loop, so a success at the last moment does
        // not fail. The message names the top screen and the last toast to show where the flow
        // stopped.
        if (!cond.getAsBoolean())
            throw new AssertionError("on " + name(host) + ", last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Waits out the app's double-tap guard (Tools.notClick: 500 ms), on the looper's clock and the real one. */
    static void tapGap(AppHost host) throws InterruptedException {
        // 550 ms on each clock leaves a 50 ms margin over the 500 ms guard.
        host.run(550);
        Thread.sleep(550);
    }

    static void click(AppHost host, Activity screen, int id) throws InterruptedException {
        click(host, screen.getWindow().getDecorView(), id);
    }

    static void click(AppHost host, View screen, int id) throws InterruptedException {
        tapGap(host);
        screen.findViewById(id).performClick();
        // The 100 ms run lets the click's posted work, such as starting a new screen, proceed.
        host.run(100);
    }

    static void tapRow(AppHost host, AdapterView<?> list, int position) throws InterruptedException {
        tapGap(host);
        list.performItemClick(null, position, position);
        host.run(100);
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String name(AppHost host) {
        // Empty when no activity is on top, so await's message and the name comparisons never get
        // null.
        return host.top() == null ? "" : host.top().getClass().getSimpleName();
    }
}
