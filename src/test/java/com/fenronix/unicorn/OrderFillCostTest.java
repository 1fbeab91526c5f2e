/*
 * Robolectric test of paying an extra charge on an order that is already booked and paid, built
 * from OrderTest's shared steps. It books and pays an order and opens the waiting-for-service tab.
 * It then pays the extra charge through the fill-cost and payment screens, and finally checks the
 * list row's buttons and the order detail. The @After method turns off PayTask's test pays before
 * closing the host, so a failed run does not leave them on.
 */
package com.fenronix.unicorn;

import static com.fenronix.unicorn.OrderTest.await;
import static com.fenronix.unicorn.OrderTest.book;
import static com.fenronix.unicorn.OrderTest.click;
import static com.fenronix.unicorn.OrderTest.list;
import static com.fenronix.unicorn.OrderTest.name;
import static com.fenronix.unicorn.OrderTest.payByAlipay;
import static com.fenronix.unicorn.OrderTest.row;
import static com.fenronix.unicorn.OrderTest.tapRow;
import static com.fenronix.unicorn.OrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.fenronix.unicorn.activity.OrderActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Pay an extra charge on a booked order. */
@RunWith(RobolectricTestRunner.class)
public class OrderFillCostTest {
    private AppHost host;

    @After
    public void close() {
        PayTask.setTestPays(false);
        host.close();
    }

    /** 补差价 on a booked order: FillCostActivity shows the order, an empty amount is refused, a typed one is paid
     * through OrderPayActivity; the order then no longer offers 补差价 and its detail shows the amount paid. */
    @Test
    public void extraChargeIsPaidOnABookedOrder() throws Exception {
        host = new AppHost(false);
        assertTrue(TestUser.login(host, "13800001331"));
        book(host, "2", 2, true);
        Activity orders = host.open(new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class), 0);
        click(host, orders, R.id.bt_activity_order_await_service);
        ListView booked = list(host, orders, R.id.ratlv_fragment_wait_service_order, 1);
        // replaceAll drops everything up to the last space, so the example text becomes "72.00".
        String paid = text(row(host, booked, 0), R.id.tv_item_order_payable).replaceAll(".* ", ""); // "支付宝支付 ¥ 72.00"
        click(host, row(host, booked, 0), R.id.bt_item_order_bt2); // 补差价
        // The fill-cost screen shows the earlier payment as "¥" followed by that amount, for
        // example "¥72.00".
        await(host, () -> name(host).equals("FillCostActivity") && text(host.top(), R.id.tv_activity_fill_cost_payable).equals("¥" + paid));
        Activity fill = host.top();
        click(host, fill, R.id.bt_activity_fill_cost_pay);
        // Paying with the amount field still empty is refused with a toast and no change of
        // screen.
        assertEquals("请输入订单差价", ShadowToast.getTextOfLatestToast());
        ((EditText) fill.findViewById(R.id.et_activity_fill_cost_price)).setText("30");
        click(host, fill, R.id.bt_activity_fill_cost_pay);
        await(host, () -> name(host).equals("OrderPayActivity"));
        // The typed "30" reaches the payment screen as the total "30.00".
        assertEquals("30.00", text(host.top(), R.id.tv_activity_order_pay_total_money));
        payByAlipay(host);
        click(host, host.top(), R.id.bt_activity_order_pay_completed_my_order);
        // Back on the orders screen, the row's first button is cancel again, and the second no
        // longer offers the extra charge.
        await(host, () -> host.top() == orders && "取消订单".equals(text(row(host, booked, 0), R.id.bt_item_order_bt1)));
        assertEquals("更改时间", text(row(host, booked, 0), R.id.bt_item_order_bt2));
        tapRow(host, booked, 1);
        // Adapter position 1 is the same single order that row(..., 0) reads, because row() adds
        // the header count and performItemClick does not.
        await(host, () -> name(host).equals("OrderDetailActivity") && text(host.top(), R.id.tv_activity_order_detail_child).equals("¥30.00"));
    }
}
