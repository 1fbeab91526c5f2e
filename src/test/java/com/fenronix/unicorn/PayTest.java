/*
 * Robolectric tests that pay for a booked order against the stub server and check the outcome.
 * Each test logs in its own phone number, reaches the pay page through BookingTest.bookStylist,
 * and then pays by balance after a recharge, by WeChat, or by balance plus Alipay. It then checks
 * the completed page and the newest order's status. The static helpers take an AppHost so that a
 * flow can be chained step by step. PayTask and WXAPIFactory hold global test-pay switches, which
 * tests turn on and close turns off, so one test's payment mode cannot carry into the next.
 */
package com.fenronix.unicorn;

import static com.fenronix.unicorn.BookingTest.await;
import static com.fenronix.unicorn.BookingTest.bookStylist;
import static com.fenronix.unicorn.BookingTest.intent;
import static com.fenronix.unicorn.BookingTest.tap;
import static com.fenronix.unicorn.BookingTest.text;
import static com.fenronix.unicorn.BookingTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.fenronix.unicorn.activity.HomeActivity;
import com.fenronix.unicorn.dialog.RechargeSuccessDialog;
import com.fenronix.unicorn.view.RefreshAndTopListView;
import com.fenronix.unicorn.volley.VolleySingleton;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Server;

/** Pay an order by balance (SMS code), WeChat, balance + Alipay; and the payment rules. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Assigned as the first step of every test and closed after it by close.
     */
    private AppHost host;

    @After
    public void close() {
        // Recharge turns this switch on and leaves it on, so a later Alipay payment in the same
        // test also runs as a test payment until this reset.
        PayTask.setTestPays(false);
        WXAPIFactory.setTestPays(false);
        host.close();
    }

    /** From the pay page: 充值 the amount by Alipay (the stand-in pays) and back to the pay page. */
    static void recharge(AppHost host, Activity pay, String amount) {
        // The recharge path runs from the pay page to BalanceActivity, where the amount is typed,
        // and then to RechargeActivity, where Alipay is chosen.
        tap(host, pay.findViewById(R.id.bt_activity_order_pay_recharge));
        Activity balance = await(host, "BalanceActivity");
        ((EditText) balance.findViewById(R.id.et_activity_balance_recharge_money)).setText(amount);
        tap(host, balance.findViewById(R.id.bt_activity_balance_confirm));
        Activity recharge = await(host, "RechargeActivity");
        // Switched on just before the Alipay recharge is sent, and left on until close.
        PayTask.setTestPays(true);
        tap(host, recharge.findViewById(R.id.rl_activity_recharge_zhifubao));
        tap(host, recharge.findViewById(R.id.bt_activity_recharge_recharge));
        // The dialog must be both the latest one and showing, because an earlier dialog could
        // still count as the latest.
        until(host, () -> ShadowDialog.getLatestDialog() instanceof RechargeSuccessDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.ib_dialog_recharge_success_close).performClick();
        // The balance text only has to end with the amount, for example "30.00", so any prefix on
        // the label is allowed.
        until(host, () -> host.top() == balance && text(balance, R.id.tv_activity_balance_balance).endsWith(amount));
        tap(host, balance.findViewById(R.id.iv_activity_balance_back));
        // The pay page's account field must equal the amount exactly, which holds only when the
        // user had no balance before the recharge; that is why each test logs in a fresh number.
        until(host, () -> host.top() == pay && text(pay, R.id.tv_activity_order_pay_account).equals(amount));
    }

    /** Taps 支付; in the SMS dialog asks for a code and enters the one the server sent (or a wrong one); confirms. */
    static Dialog payWithCode(AppHost host, Activity pay, String phone, boolean right) {
        tap(host, pay.findViewById(R.id.bt_activity_order_pay_confirm_pay));
        // The SMS code dialog opened by the pay tap is taken as the latest dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        // The previous code is remembered so that the wait below notices when the server issues a
        // new one.
        String old = Server.lastCode(phone);
        d.findViewById(R.id.bt_dialog_input_pay_vr_code_get_vr_code).performClick();
        until(host, () -> !old.equals(Server.lastCode(phone)));
        String code = Server.lastCode(phone);
        ((EditText) d.findViewById(R.id.et_dialog_input_pay_vr_code_vr_code)).setText(right ? code : code.equals("111111") ? "222222" : "111111");
        d.findViewById(R.id.bt_dialog_input_pay_vr_code_confirm).performClick();
        // Gives the confirm request time to be handled; the dialog is returned so that a caller
        // can retry with another code.
        host.run(100);
        return d;
    }

    /** From OrderPayCompletedActivity, 我的订单. */
    static String myOrdersFromCompleted(AppHost host) {
        tap(host, await(host, "OrderPayCompletedActivity").findViewById(R.id.bt_activity_order_pay_completed_my_order));
        return newestOrderStatus(host);
    }

    /** On OrderActivity: the status of my newest order. */
    static String newestOrderStatus(AppHost host) {
        // Reads the all-orders tab of OrderActivity.
        ListView all = ((RefreshAndTopListView) await(host, "OrderActivity").findViewById(R.id.ratlv_fragment_all_oder)).getListView();
        // Waits until at least one row exists beyond the header views.
        until(host, () -> all.getChildCount() > all.getHeaderViewsCount());
        // getChildAt counts visible children, so the first child after the headers is the newest
        // order only while the list is scrolled to the top.
        return ((android.widget.TextView) all.getChildAt(all.getHeaderViewsCount()).findViewById(R.id.tv_order_item_status_title)).getText().toString();
    }

    @Test
    public void balanceWithSmsCodeAfterRechargePaysTheOrder() throws Exception {
        host = new AppHost(false);
        assertTrue(TestUser.login(host, "13800001211"));
        Activity home = host.open(intent(HomeActivity.class), 500);
        Activity pay = bookStylist(host, "2");
        // The order total is recharged exactly, so the balance covers the whole order.
        String total = text(pay, R.id.tv_activity_order_pay_total_money);
        recharge(host, pay, total);
        // The amount payable from the account equals the total, so nothing is left for another
        // payment method.
        assertEquals(total, text(pay, R.id.tv_activity_order_pay_account_payable));
        payWithCode(host, pay, "13800001211", true);
        assertEquals(total, text(await(host, "OrderPayCompletedActivity"), R.id.tv_activity_order_pay_completed_by_account));
        assertEquals("待服务", myOrdersFromCompleted(host));
        tap(host, host.top().findViewById(R.id.iv_activity_order_back)); // the pay page takes its result and closes too
        // Leaving the orders screen must also close the pay page and return to the original home.
        until(host, () -> host.top() == home && pay.isDestroyed());
    }

    @Test
    public void wechatPaysTheOrder() throws Exception {
        host = new AppHost(false);
        assertTrue(TestUser.login(host, "13800001212"));
        Activity home = host.open(intent(HomeActivity.class), 500);
        Activity pay = bookStylist(host, "2");
        String total = text(pay, R.id.tv_activity_order_pay_total_money);
        // Only WeChat is switched to test payments here.
        WXAPIFactory.setTestPays(true);
        tap(host, pay.findViewById(R.id.bt_activity_order_pay_confirm_pay)); // WeChat is chosen when there is no balance
        assertEquals(total, text(await(host, "OrderPayCompletedActivity"), R.id.tv_activity_order_pay_completed_total_fee));
        // host.reached records the activities that were opened, which shows the payment went
        // through the WeChat entry activity.
        assertTrue(host.reached.contains("WXPayEntryActivity"));
        tap(host, host.top().findViewById(R.id.bt_activity_order_pay_completed_go_home)); // 返回首页: a new home, alone
        Activity again = await(host, "HomeActivity");
        // Going home replaces both the old home and the pay page.
        assertTrue(home.isDestroyed() && pay.isDestroyed());
        tap(host, again.findViewById(R.id.home_my));
        tap(host, again.findViewById(R.id.rl_fragment_my_order));
        assertEquals("待服务", newestOrderStatus(host));
    }

    @Test
    public void balancePlusAlipayPaysTheOrder() throws Exception {
        host = new AppHost(false);
        assertTrue(TestUser.login(host, "13800001213"));
        Activity pay = bookStylist(host, "2");
        recharge(host, pay, "30.00");
        // The recharge of 30.00 is assumed to fall short of the total, so choosing balance and
        // then Alipay splits the payment.
        tap(host, pay.findViewById(R.id.rl_activity_order_pay_balance_pay));
        tap(host, pay.findViewById(R.id.rl_activity_order_pay_otherway_zhifubao));
        // Only the 30.00 balance is charged to the account; Alipay, still in test mode since the
        // recharge, covers the rest.
        assertEquals("30.00", text(pay, R.id.tv_activity_order_pay_account_payable));
        payWithCode(host, pay, "13800001213", true);
        Activity done = await(host, "OrderPayCompletedActivity");
        assertEquals("30.00", text(done, R.id.tv_activity_order_pay_completed_by_account));
        assertEquals("待服务", myOrdersFromCompleted(host));
    }

    /** The server refuses a balance payment with a wrong SMS code, and one the balance does not cover (a page showing a balance since spent). */
    @Test
    public void balancePaymentIsRefusedForWrongCodeOrTooLittleBalance() throws Exception {
        host = new AppHost(false);
        assertTrue(TestUser.login(host, "13800001214"));
        Activity booked = bookStylist(host, "2");
        // Reopens the pay page with the same intent but with an account extra of "500.00", so the
        // page shows a balance the user never recharged.
        Activity pay = host.open(new Intent(booked.getIntent()).putExtra("account", "500.00"), 0);
        // The first attempt sends a wrong code.
        Dialog d = payWithCode(host, pay, "13800001214", false);
        until(host, () -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) d.findViewById(R.id.et_dialog_input_pay_vr_code_vr_code)).setText(Server.lastCode("13800001214"));
        // Retries in the same dialog with the right code, so this time the refusal can only come
        // from the balance.
        d.findViewById(R.id.bt_dialog_input_pay_vr_code_confirm).performClick();
        until(host, () -> "账户余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // A refused payment leaves the pay page on top.
        assertEquals(pay, host.top());
    }

    /** WeChat cancelled and Alipay failed leave the order unpaid; the page stops asking the server; back asks before leaving. */
    @Test
    public void unpaidAnswersLeaveTheOrderUnpaid() throws Exception {
        host = new AppHost(false);
        // A one-element array lets the listener lambda count finished requests whose URL contains
        // "check_pay".
        int[] polls = {0};
        VolleySingleton.getVolleySingleton(RuntimeEnvironment.getApplication()).getRequestQueue()
                .addRequestFinishedListener(r -> polls[0] += r.getUrl().contains("check_pay") ? 1 : 0);
        assertTrue(TestUser.login(host, "13800001215"));
        Activity pay = bookStylist(host, "2");
        // No test-pay switch is on here, so the WeChat payment ends as cancelled.
        tap(host, pay.findViewById(R.id.bt_activity_order_pay_confirm_pay));
        until(host, () -> host.top() == pay && "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        // Runs the host for about a second of wall time in steps, giving any polling the chance to
        // start; none may happen.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) host.run(50);
        assertEquals(0, polls[0]);
        // Alipay without its test switch ends in the failure toast.
        tap(host, pay.findViewById(R.id.rl_activity_order_pay_otherway_zhifubao));
        tap(host, pay.findViewById(R.id.bt_activity_order_pay_confirm_pay));
        until(host, () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // A full down-and-up back key press is sent to the activity.
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.run(100);
        // Back does not leave at once; the pay page stays on top while the cancel-payment dialog
        // asks first.
        assertEquals(pay, host.top());
        // Confirming the dialog leaves for OrderActivity, where the order must still show as
        // unpaid.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_cancel_pay_confirm).performClick();
        assertEquals("待付款", newestOrderStatus(host));
    }
}
