/*
 * Books a paid order, requests an invoice for it, and follows it into the invoice history and its
 * detail page. It also checks that an order with an invoice, or no paid order at all, leaves
 * nothing to invoice. Screens are reached by taps through AppHost. The dialog helper waits for a
 * picker dialog of a given class before its button is pressed. The amount shown on the invoice
 * page is captured once and compared against the order selection and the history row.
 */
package com.fenronix.unicorn;

import static com.fenronix.unicorn.AccountBalanceTest.await;
import static com.fenronix.unicorn.AccountBalanceTest.home;
import static com.fenronix.unicorn.AccountBalanceTest.row;
import static com.fenronix.unicorn.AccountBalanceTest.tap;
import static com.fenronix.unicorn.AccountBalanceTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.fenronix.unicorn.dialog.SelectCityDialog;
import com.fenronix.unicorn.dialog.SelectContentDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Request an invoice for a paid order and see it in the invoice history. */
@RunWith(RobolectricTestRunner.class)
public class AccountInvoiceTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    /**
     * Waits until the latest dialog is of the given class and showing, then returns it. The
     * class's simple name is the assertion message, so a timeout names the dialog that never
     * appeared. If another dialog opens later, the condition fails, because only the latest one is
     * checked.
     */
    static Dialog dialog(AppHost host, Class<? extends Dialog> type) {
        assertTrue(type.getSimpleName(), await(host, () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void invoiceForAPaidOrderIsSavedAndListed() throws Exception {
        host = new AppHost(false);
        assertTrue(TestUser.login(host, "13800001411"));
        // The true books a paid order. Only a paid order becomes available for an invoice.
        OrderTest.book(host, "1", 1, true);
        Activity home = home(host);
        Activity invoice = tap(host, home, R.id.rl_fragment_my_invoice);
        // The amount loads asynchronously. The ¥ prefix marks that it has arrived, as opposed to
        // the no-order text seen in the second test.
        assertTrue(await(host, () -> text(invoice, R.id.tv_activity_invoice_money).startsWith("¥")));
        // The loaded amount is kept to compare with the selection page's total and with the
        // history row below.
        String money = text(invoice, R.id.tv_activity_invoice_money);

        Activity state = tap(host, invoice, R.id.bt_activity_invoice_statement);
        // The statement page is a web view. Only the tail of its URL is checked, so the host part
        // of the address may vary.
        assertTrue(SettingsTest.url(state, R.id.pwv_activity_invoice_state_content).endsWith("name=bill"));
        tap(host, state, R.id.iv_activity_invoice_state_back);

        Activity select = tap(host, invoice, R.id.rl_activity_invoice_select_order);
        assertEquals("InvoiceSelectOrderActivity", select.getClass().getSimpleName());
        // Exactly one order is offered: the single paid order booked above.
        assertEquals(1, ((ListView) select.findViewById(R.id.lv_activity_invoice_select_order_list)).getAdapter().getCount());
        assertEquals(money, text(select, R.id.tv_activity_invoice_select_order_total_money));
        tap(host, select, R.id.bt_activity_invoice_select_order_submit);
        // Submitting the selection finishes the selection page, so the invoice page is back on
        // top.
        assertEquals(invoice, host.top());

        ((EditText) invoice.findViewById(R.id.et_activity_invoice_title)).setText("北京独角兽科技有限公司");
        tap(host, invoice, R.id.rl_activity_invoice_content);
        // Pressing complete without changing anything takes the dialog's default choice. That
        // default fills the content field with the value asserted next.
        dialog(host, SelectContentDialog.class).findViewById(R.id.tv_dialog_select_content_complete).performClick();
        assertEquals("美发服务费", text(invoice, R.id.tv_activity_invoice_content));
        tap(host, invoice, R.id.rl_activity_invoice_area);
        dialog(host, SelectCityDialog.class).findViewById(R.id.tv_dialog_select_city_complete).performClick();
        String province = text(invoice, R.id.tv_activity_invoice_province);
        // Only a non-empty province is required, since the default region of the city dialog is
        // not fixed by this test.
        assertTrue(province.length() > 0);
        ((EditText) invoice.findViewById(R.id.et_activity_invoice_consignee)).setText("王五");
        ((EditText) invoice.findViewById(R.id.et_activity_invoice_phone)).setText("13800001411");
        ((EditText) invoice.findViewById(R.id.et_activity_invoice_address)).setText("建国路88号");
        tap(host, invoice, R.id.bt_activity_invoice_submit);

        // Both conditions are needed. The history page must be on top and the invoice page
        // destroyed, which shows the history page replaced it rather than opening on top of it.
        assertTrue(await(host, () -> host.top().getClass().getSimpleName().equals("InvoiceHistoryActivity") && invoice.isDestroyed()));
        Activity history = host.top();
        assertTrue(await(host, () -> AppStartTest.rows(history, R.id.ratlv_activity_invoice_history_list) == 1));
        // The row text joins its fields with |, so the prefix pins the amount and the title in
        // their order.
        assertTrue(row(history, R.id.ratlv_activity_invoice_history_list, 0).startsWith("发票金额|" + money + "|发票抬头|北京独角兽科技有限公司|"));
        Activity detail = AccountBalanceTest.tapRow(host, history, R.id.ratlv_activity_invoice_history_list, 0);
        assertEquals("HistoryInvoiceDetailActivity", detail.getClass().getSimpleName());
        assertTrue(await(host, () -> text(detail, R.id.tv_activity_history_invoice_detail_invoice_title).equals("北京独角兽科技有限公司")));
        assertEquals("美发服务费", text(detail, R.id.tv_activity_history_invoice_detail_invoice_type));
        assertTrue(text(detail, R.id.tv_activity_history_invoice_detail_invoice_address).contains("建国路88号"));
        assertTrue(text(detail, R.id.tv_activity_history_invoice_detail_invoice_address).contains("建国路88号"));

        tap(host, detail, R.id.iv_activity_history_invoice_detail_back);
        tap(host, history, R.id.iv_activity_invoice_history_back);
        Activity again = tap(host, home, R.id.rl_fragment_my_invoice); // an invoiced order is not offered again
        // After the invoice, the same page reports that no order is left to invoice.
        assertTrue(await(host, () -> text(again, R.id.tv_activity_invoice_money).equals("暂无可开发票订单")));
    }

    @Test
    public void withoutAPaidOrderNoInvoiceCanBeRequested() throws Exception {
        host = new AppHost(false);
        // This account has booked nothing, so the invoice page has no amount to show.
        Activity invoice = tap(host, AccountBalanceTest.my(host, "13800001412"), R.id.rl_fragment_my_invoice);
        assertTrue(await(host, () -> text(invoice, R.id.tv_activity_invoice_money).equals("暂无可开发票订单")));
        tap(host, invoice, R.id.rl_activity_invoice_select_order);
        // Choosing an order opens nothing; a toast explains instead.
        assertEquals(invoice, host.top());
        assertEquals("暂无可开发票订单", ShadowToast.getTextOfLatestToast());
        ((EditText) invoice.findViewById(R.id.et_activity_invoice_title)).setText("个人");
        tap(host, invoice, R.id.bt_activity_invoice_submit);
        assertEquals(invoice, host.top());
        // Even with a title filled in, submitting is refused with the same toast, and the page
        // stays on top.
        assertEquals("暂无可开发票订单", ShadowToast.getTextOfLatestToast());
    }
}
