/*
 * Robolectric tests that drive the real screens against a stub server. They log in, open the
 * balance screen, recharge through test modes of the Alipay and WeChat SDKs, withdraw with an SMS
 * code, check the history lists and check the refusals. The static helpers are shared with the
 * other Account tests. Each tap first waits out the app's double-tap guard and then lets the app
 * run, and results that come from the server are polled with await, because its answers arrive on
 * other threads. Each test builds its own AppHost and uses its own phone number, and close()
 * switches both payment test modes off again.
 */
package com.fenronix.unicorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fenronix.unicorn.activity.HomeActivity;
import com.fenronix.unicorn.activity.OrderDetailActivity;
import com.fenronix.unicorn.dialog.RechargeSuccessDialog;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Server;

/** Balance and recharge, withdrawal, balance history; the steps the other Account tests share. */
@RunWith(RobolectricTestRunner.class)
public class AccountBalanceTest {
    private AppHost host;

    /**
     * The payment test switches are static, so they are reset after every test, even one that
     * fails halfway.
     */
    @After
    public void close() {
        PayTask.setTestPays(false);
        WXAPIFactory.setTestPays(false);
        host.close();
    }

    /** Logs in and opens the home screen on its "my" tab. */
    static Activity my(AppHost host, String phone) {
        // Login has to succeed before the home screen can show the user's data.
        assertTrue("login", TestUser.login(host, phone));
        return home(host);
    }

    static Activity home(AppHost host) {
        Activity home = host.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class), 500);
        // Switches to the "my" tab, then lets the app run so the tab's content appears.
        home.findViewById(R.id.home_my).performClick();
        host.run(500);
        return home;
    }

    /** Cancels a paid order from its detail screen. */
    static void cancel(AppHost host, String orderId) {
        Activity detail = host.open(new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_id", orderId), 0);
        // The button shows "取消订单" only once the order has loaded, so tapping earlier could hit
        // another action.
        assertTrue(await(host, () -> text(detail, R.id.bt_activity_order_detail_bt1).equals("取消订单")));
        tap(host, detail, R.id.bt_activity_order_detail_bt1);
        // The latest dialog is the confirmation opened by the tap above.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_cancel_order_confirm).performClick();
        // A successful cancel closes the detail screen, so its destruction is the sign of success.
        assertTrue("cancelled", await(host, detail::isDestroyed));
    }

    /** Waits out the app's double-tap guard (Tools.notClick: 500 ms). */
    static void pause() {
        // 510 ms clears the 500 ms guard with a 10 ms margin.
        sleep(510);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /** Taps as a user and lets the app answer; gives the top screen. */
    static Activity tap(AppHost host, Activity screen, int id) {
        pause();
        screen.findViewById(id).performClick();
        return host.run(500);
    }

    /** Taps a list's row (counted after the headers); gives the top screen. */
    static Activity tapRow(AppHost host, Activity screen, int id, int row) {
        pause();
        ListView list = list(screen, id);
        // The list position counts the header views, so with one header, row 0 is position 1; the
        // row is also passed as the item id.
        list.performItemClick(null, list.getHeaderViewsCount() + row, row);
        return host.run(500);
    }

    /** Runs the app in real time (the server answers on other threads) until the condition holds, at most 15 s. */
    static boolean await(AppHost host, BooleanSupplier condition) {
        // Checks the condition, sleeps 45 ms, then runs the app and checks again. After 15 s it
        // gives up and prints the top screen and the last toast to help explain the failure.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); host.run(0)) {
            if (System.currentTimeMillis() > end) {
                System.out.println("waited in vain on " + host.top() + ", last toast " + ShadowToast.getTextOfLatestToast());
                return false;
            }
            sleep(45);
        }
        return true;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The list with this id, or the list inside it. */
    static ListView list(Activity screen, int id) {
        View view = screen.findViewById(id);
        // Some screens wrap their list in another view, so the list is looked up inside it under
        // the id lv.
        return view instanceof ListView ? (ListView) view : (ListView) view.findViewById(R.id.lv);
    }

    /** A list's row (counted after the headers) as the list draws it. */
    static View rowView(Activity screen, int id, int row) {
        ListView list = list(screen, id);
        // The row is built freshly from the adapter, so it does not need to be laid out or on
        // screen.
        return list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
    }

    /** The texts of a list's row, each followed by '|'. */
    static String row(Activity screen, int id, int row) {
        StringBuilder sb = new StringBuilder();
        collect(rowView(screen, id, row), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Walks the views depth-first, so a row holding TextViews "a" and "b" gives "a|b|".
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collect(((ViewGroup) v).getChildAt(k), sb);
    }

    /** Closes the recharge receipt once it shows; gives its recharge amount. */
    static String closeReceipt(AppHost host) {
        // The dialog must be both the latest one and showing, so an older dialog that was already
        // closed does not count.
        assertTrue("receipt", await(host, () -> ShadowDialog.getLatestDialog() instanceof RechargeSuccessDialog && ShadowDialog.getLatestDialog().isShowing()));
        Dialog done = ShadowDialog.getLatestDialog();
        String recharge = ((TextView) done.findViewById(R.id.tv_dialog_recharge_success_recharge)).getText().toString();
        done.findViewById(R.id.ib_dialog_recharge_success_close).performClick();
        return recharge;
    }

    /** From the balance screen: recharges this amount, paid in Alipay; gives the receipt's amount, back on the balance screen. */
    static String recharge(AppHost host, Activity balance, String money) {
        // The old balance is noted so the wait below can tell when the new balance has arrived.
        String before = text(balance, R.id.tv_activity_balance_account);
        ((EditText) balance.findViewById(R.id.et_activity_balance_recharge_money)).setText(money);
        Activity recharge = tap(host, balance, R.id.bt_activity_balance_confirm);
        // The Alipay test mode is switched on before paying, so the payment completes without a
        // real Alipay.
        PayTask.setTestPays(true);
        tap(host, recharge, R.id.rl_activity_recharge_zhifubao);
        tap(host, recharge, R.id.bt_activity_recharge_recharge);
        String receipt = closeReceipt(host);
        // Waits until the balance screen is back on top and shows a changed amount.
        assertTrue(await(host, () -> host.top() == balance && !text(balance, R.id.tv_activity_balance_account).equals(before)));
        return receipt;
    }

    /** Fills the withdrawal form and asks for the SMS code; gives the code sent. */
    static String fillWithdrawal(AppHost host, Activity extract, String phone) {
        ((EditText) extract.findViewById(R.id.et_activity_extract_balance_bank_name)).setText("招商银行");
        ((EditText) extract.findViewById(R.id.et_activity_extract_balance_bank_id)).setText("6225880112345678");
        ((EditText) extract.findViewById(R.id.et_activity_extract_balance_true_name)).setText("张三");
        // The last code sent so far, often the login code, is noted, so only a newly sent code
        // counts.
        String before = Server.lastCode(phone);
        tap(host, extract, R.id.bt_activity_extract_balance_verification_code);
        assertTrue("sms", await(host, () -> Server.lastCode(phone) != null && !Server.lastCode(phone).equals(before)));
        return Server.lastCode(phone);
    }

    @Test
    public void rechargeByAlipayAndPackageByWechatGrowTheBalance() throws Exception {
        host = new AppHost(false);
        Activity balance = tap(host, my(host, "13800001401"), R.id.rl_fragment_my_balance);
        assertTrue(await(host, () -> text(balance, R.id.tv_activity_balance_account).equals("0.00")));
        // The amount entered as 88.5 comes back on the receipt with two decimals.
        assertEquals("88.50", recharge(host, balance, "88.5"));
        assertEquals("88.50", text(balance, R.id.tv_activity_balance_account));
        pause();
        ((ListView) balance.findViewById(R.id.clv_activity_balance_recharge)).performItemClick(null, 0, 0); // 充500送50
        WXAPIFactory.setTestPays(true);
        // host.run(500) gives the recharge screen that the package row opened.
        tap(host, host.run(500), R.id.bt_activity_recharge_recharge);
        assertEquals("500.00", closeReceipt(host));
        // 88.50 + 500 = 588.50 in the main balance, and the 50 bonus is shown separately.
        assertTrue(await(host, () -> host.top() == balance && text(balance, R.id.tv_activity_balance_account).equals("588.50")
                && text(balance, R.id.tv_activity_balance_subaccount).equals("50.00")));
    }

    @Test
    public void withdrawalWithSmsCodeEmptiesTheBalanceAndIsListed() throws Exception {
        host = new AppHost(false);
        Activity balance = tap(host, my(host, "13800001402"), R.id.rl_fragment_my_balance);
        recharge(host, balance, "120");
        Activity extract = tap(host, balance, R.id.bt_activity_balance_extract);
        // The whole balance of 120.00 is offered for withdrawal.
        assertEquals("120.00", text(extract, R.id.tv_activity_extract_balance_extracting));
        ((EditText) extract.findViewById(R.id.et_activity_extract_balance_verification_code)).setText(fillWithdrawal(host, extract, "13800001402"));
        tap(host, extract, R.id.bt_activity_extract_balance_confirm);
        assertTrue(await(host, () -> host.top() == balance && text(balance, R.id.tv_activity_balance_account).equals("0.00")));
        Activity history = tap(host, tap(host, balance, R.id.bt_activity_balance_extract), R.id.tv_activity_extract_balance_history);
        // rows() from AppStartTest counts the list's entries; exactly one withdrawal is expected.
        assertTrue(await(host, () -> AppStartTest.rows(history, R.id.rlv_activity_extract_history_list) == 1));
        // Field 1 is the row's second text. The "5678" is the last four digits of the card number
        // entered in fillWithdrawal.
        assertEquals("招商银行（尾号5678）提现120.00元", row(history, R.id.rlv_activity_extract_history_list, 0).split("\\|")[1]);
    }

    @Test
    public void balanceHistoryShowsSpendingRechargesAndRefunds() throws Exception {
        host = new AppHost(false);
        assertTrue(TestUser.login(host, "13800001410"));
        // The booked order is cancelled at once, which should leave one spending row and one
        // refund row.
        cancel(host, OrderTest.book(host, "1", 1, true));
        Activity balance = tap(host, home(host), R.id.rl_fragment_my_balance);
        recharge(host, balance, "30");
        Activity history = tap(host, balance, R.id.bt_activity_balance_history);
        assertTrue(await(host, () -> AppStartTest.rows(history, R.id.rlv_fragment_consume_history_list) == 1));
        String spent = row(history, R.id.rlv_fragment_consume_history_list, 0);
        tap(host, history, R.id.tv_activity_balance_history_recharge);
        assertTrue(await(host, () -> AppStartTest.rows(history, R.id.rlv_fragment_recharge_history_list) == 1));
        assertTrue(row(history, R.id.rlv_fragment_recharge_history_list, 0).contains("|支付宝支付|充值金额|30.00|"));
        tap(host, history, R.id.tv_activity_balance_history_refund);
        assertTrue(await(host, () -> AppStartTest.rows(history, R.id.rlv_fragment_refund_history_list) == 1));
        String refund = row(history, R.id.rlv_fragment_refund_history_list, 0);
        assertTrue(refund.contains("|已退款|"));
        // Everything after the first field is compared, so both rows describe the same order and
        // amount.
        assertEquals(spent.substring(spent.indexOf('|')), refund.substring(refund.indexOf('|'))); // the same order
    }

    @Test
    public void unpaidRechargesEmptyWithdrawalsAndWrongCodesAreRefused() throws Exception {
        host = new AppHost(false);
        String phone = "13800001403";
        Activity balance = tap(host, my(host, phone), R.id.rl_fragment_my_balance);
        assertTrue(await(host, () -> text(balance, R.id.tv_activity_balance_account).equals("0.00")));
        tap(host, balance, R.id.bt_activity_balance_confirm);
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        ((EditText) balance.findViewById(R.id.et_activity_balance_recharge_money)).setText("60");
        Activity recharge = tap(host, balance, R.id.bt_activity_balance_confirm);
        tap(host, recharge, R.id.rl_activity_recharge_zhifubao);
        // The Alipay test mode has not been switched on in this test yet, so the payment does not
        // go through.
        tap(host, recharge, R.id.bt_activity_recharge_recharge); // the user leaves Alipay without paying
        assertTrue(await(host, () -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
        tap(host, recharge, R.id.rl_activity_recharge_weixin);
        tap(host, recharge, R.id.bt_activity_recharge_recharge); // and WeChat
        // The WeChat payment is cancelled, and the user stays on the recharge screen.
        assertTrue(await(host, () -> host.top() == recharge && "支付取消".equals(ShadowToast.getTextOfLatestToast())));
        tap(host, recharge, R.id.iv_activity_recharge_back);

        Activity extract = tap(host, balance, R.id.bt_activity_balance_extract);
        assertEquals("0.00", text(extract, R.id.tv_activity_extract_balance_extracting));
        String loginCode = Server.lastCode(phone);
        tap(host, extract, R.id.bt_activity_extract_balance_verification_code);
        assertEquals("没有可提取金额", ShadowToast.getTextOfLatestToast());
        // With nothing to withdraw, no new SMS code is sent, so the last code is still the one
        // from login.
        assertEquals(loginCode, Server.lastCode(phone));
        tap(host, extract, R.id.iv_activity_extract_balance_back);

        recharge(host, balance, "50");
        extract = tap(host, balance, R.id.bt_activity_balance_extract);
        tap(host, extract, R.id.bt_activity_extract_balance_confirm);
        // The empty form is refused, and the bank name is the first thing asked for.
        assertEquals("请输入开户银行名称", ShadowToast.getTextOfLatestToast());
        String code = fillWithdrawal(host, extract, phone);
        ((EditText) extract.findViewById(R.id.et_activity_extract_balance_verification_code)).setText(code.equals("000000") ? "111111" : "000000");
        tap(host, extract, R.id.bt_activity_extract_balance_confirm);
        assertTrue(await(host, () -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(extract, host.top());
        tap(host, extract, R.id.iv_activity_extract_balance_back);
        // The refused withdrawal leaves the 50.00 balance untouched.
        assertTrue(await(host, () -> host.top() == balance && text(balance, R.id.tv_activity_balance_account).equals("50.00")));
    }
}
