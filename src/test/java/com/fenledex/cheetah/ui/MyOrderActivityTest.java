/*
 * Robolectric tests of the my-orders screen and its unfinished and finished tabs. Orders are
 * placed through BuyPanelActivityTest's buy screen, the backend is told which one was paid, and
 * the orders screen is then reached from a directly launched user centre. Rows load
 * asynchronously, so the tests wait until each tab's RecyclerView has laid out its rows before
 * reading them. A second test stops the backend and expects an error toast and two empty tabs.
 */
package com.fenledex.cheetah.ui;

import static com.fenledex.cheetah.ui.BuyPanelActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.fenledex.cheetah.AppHost;
import com.fenledex.cheetah.MainApplication;
import com.huiguo.faster.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {
    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /** The user centre (an orphan screen), then its "my orders" entry. */
    private MyOrderActivity openMyOrders() throws Exception {
        UserInfoActivity userInfo = AppHost.launch(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
        userInfo.findViewById(R.id.layout_my_order).performClick();
        // The cast fails if the my-orders entry started another screen.
        return (MyOrderActivity) AppHost.followStarted();
    }

    private RecyclerView tab(MyOrderActivity orders, int i) {
        // Fragment i must already have its view; a tab that has not been created yet would give a
        // null view here.
        return orders.fragmentList.get(i).getView().findViewById(R.id.recycler_order);
    }

    @Test
    public void myOrdersListsUnfinishedAndFinishedOrdersInTheirTabs() throws Exception {
        // Two orders placed from the buy screen; the server is told the first one was paid.
        BuyPanelActivity panel = BuyPanelActivityTest.openBuyPanel();
        BuyPanelActivityTest.tapPlan(panel, "VIP 30天");
        // Tapping a plan starts a payment screen, which is finished so that the next tap starts
        // from the buy screen again. app.orderEntity holds the order just placed.
        AppHost.followStarted().finish();
        String paid = app.orderEntity.orderID;
        // The order is marked paid before the orders screen opens, so it loads straight into the
        // finished tab.
        AppHost.backend.markOrderPaid(paid);
        BuyPanelActivityTest.tapPlan(panel, "VIP 365天");
        AppHost.followStarted().finish();
        String open = app.orderEntity.orderID;

        MyOrderActivity orders = openMyOrders();
        // Both lists load asynchronously, and the wait lasts until each has its single row laid
        // out.
        AppHost.waitUntil("both tabs", () -> tab(orders, 0).getChildCount() == 1 && tab(orders, 1).getChildCount() == 1);
        View unfinished = tab(orders, 0).getChildAt(0);
        // Order ids are shown in square brackets, and prices after a ¥ sign with no decimals.
        assertEquals("[" + open + "]", text(unfinished, R.id.tv_order_id));
        assertEquals("VIP 365天", text(unfinished, R.id.tv_order_desc));
        assertEquals("¥150", text(unfinished, R.id.tv_price));
        assertEquals(app.getString(R.string.unfinished_order_status), text(unfinished, R.id.tv_order_status));
        View finished = tab(orders, 1).getChildAt(0);
        assertEquals("[" + paid + "]", text(finished, R.id.tv_order_id));
        assertEquals("¥15", text(finished, R.id.tv_price));
        assertEquals(app.getString(R.string.finish_order_status), text(finished, R.id.tv_order_status));

        // The second tab is shown by its title.
        BuyPanelActivityTest.findText(orders.magicIndicatorOrder, app.getString(R.string.finish_order_title)).performClick();
        // Tapping the finished tab's title moves the pager to page 1.
        assertEquals(1, orders.viewPagerOrder.getCurrentItem());
    }

    @Test
    public void myOrdersShowsAnAccessErrorWhenTheServerIsGone() throws Exception {
        // firstStart gives the app a user before the backend is stopped.
        AppHost.firstStart();
        AppHost.backend.stop();
        MyOrderActivity orders = openMyOrders();
        AppHost.waitUntil("error", () -> app.getString(R.string.error_access).equals(ShadowToast.getTextOfLatestToast()));
        // After the failed load both adapters stay empty, so an error never leaves stale rows.
        assertEquals(0, tab(orders, 0).getAdapter().getItemCount());
        assertEquals(0, tab(orders, 1).getAdapter().getItemCount());
    }
}
