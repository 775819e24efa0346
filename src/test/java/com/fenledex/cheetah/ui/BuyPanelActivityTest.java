/*
 * Tests the purchase panel under Robolectric against the backend from AppHost. On the VIP side
 * they cover plan rows, the pay-type screen, the QR screen, the paid/unpaid prompt and the relogin
 * after payment; on the private-line side they cover area, day and pay-type grids, browser and SDK
 * payment, and renewal. The static helpers open the panel from a first start, find views by their
 * text, tap grid cells as the AdapterView would, and read activities started for a result. Results
 * from child screens are fed back through receiveResult, because Robolectric does not return them
 * on its own.
 */
package com.fenledex.cheetah.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ApplicationProvider;
import com.fenledex.cheetah.AppHost;
import com.fenledex.cheetah.MainActivity;
import com.fenledex.cheetah.MainApplication;
import com.huiguo.faster.R;
import com.ixlelio.sdk.AllPayEngine;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

// A common phone screen (360x780dp): on Robolectric's default 320x470dp screen the private-line page's pay
// types lie below the fold (the page does not scroll).
@Config(qualifiers = "w360dp-h780dp")
@RunWith(RobolectricTestRunner.class)
public class BuyPanelActivityTest {
    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /** First start, then the main screen's recharge button. */
    static BuyPanelActivity openBuyPanel() throws Exception {
        MainActivity main = AppHost.firstStart();
        main.findViewById(R.id.btn_recharge).performClick();
        return (BuyPanelActivity) AppHost.followStarted();
    }

    /** Waits for the plan list and taps the buy button of the row showing describe. */
    static void tapPlan(Activity panel, String describe) throws Exception {
        // Only rows currently laid out are searched; the wait retries until the list has bound the
        // plan.
        RecyclerView list = panel.findViewById(R.id.recycler_buy);
        View[] button = new View[1];
        AppHost.waitUntil("plan " + describe, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView desc = list.getChildAt(i).findViewById(R.id.tv_desc);
                // isShown excludes rows whose description is hidden, such as header rows.
                if (desc.isShown() && describe.equals(desc.getText().toString())) {
                    button[0] = list.getChildAt(i).findViewById(R.id.btn_buy);
                    return true;
                }
            }
            return false;
        });
        button[0].performClick();
    }

    /** The paid/unpaid prompt: taps "paid" and waits until the status query has been answered. */
    static void confirmPaid() throws Exception {
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(app().getString(R.string.pay_success_tip), ((TextView) prompt.findViewById(R.id.tv_content)).getText().toString());
        // Only requests sent after the tap count, so an earlier buy_order_status cannot satisfy
        // the wait.
        int before = AppHost.backend.requests().size();
        prompt.findViewById(R.id.btn_ok).performClick();
        AppHost.waitUntil("order status", () -> AppHost.backend.requests().subList(before, AppHost.backend.requests().size())
                .stream().anyMatch(r -> "buy_order_status".equals(r.get("t"))));
    }

    /** Waits until cls is started for a result (earlier starts are passed over) and returns the start. */
    static IntentForResult startedForResult(Activity caller, Class<?> cls) throws Exception {
        IntentForResult[] next = new IntentForResult[1];
        AppHost.waitUntil(cls.getSimpleName() + " started for a result", () -> {
            IntentForResult i;
            while ((i = shadowOf(caller).getNextStartedActivityForResult()) != null) {
                // Starts without a component, or for other classes, are consumed and skipped.
                if (i.intent.getComponent() != null && cls.getName().equals(i.intent.getComponent().getClassName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** Finds the TextView under root that shows text (a tab title, a grid item). */
    static TextView findText(View root, String text) {
        // Depth-first search that returns the first match, or null when no view shows exactly this
        // text.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the grid item named name, as a finger on that cell would. */
    static void tapGrid(GridView grid, String name) throws Exception {
        AppHost.waitUntil("grid item " + name, () -> findText(grid, name) != null);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (findText(grid.getChildAt(i), name) != null) {
                // Child i is counted from the first visible cell, so the adapter position adds
                // getFirstVisiblePosition.
                int pos = grid.getFirstVisiblePosition() + i;
                grid.performItemClick(grid.getChildAt(i), pos, grid.getItemIdAtPosition(pos));
                // Runs the work the click handler posted before the caller checks the result.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    /** The private-line page of the panel, opened by its tab. */
    static BuyPrivateLineFragment openPrivateTab(BuyPanelActivity panel) throws Exception {
        findText(panel.findViewById(R.id.magic_indicator_buy), panel.getString(R.string.buy_panel_private_line)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 of the view pager is the private-line page.
        assertEquals(1, panel.viewPagerBuy.getCurrentItem());
        return panel.buyPrivateLineFragment;
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static MainApplication app() {
        return ApplicationProvider.getApplicationContext();
    }

    @Test
    public void buyVipPlanPaysByQrCodeAndAsksForTheOrderStatus() throws Exception {
        BuyPanelActivity panel = openBuyPanel();
        tapPlan(panel, "VIP 90天");
        ChoosePayActivity choose = (ChoosePayActivity) AppHost.followStarted();

        assertEquals("12", AppHost.backend.lastRequest("buy_sumbit").get("bao"));
        assertEquals("¥40", text(choose, R.id.tv_price));
        assertEquals("VIP 90天", text(choose, R.id.tv_desc));
        // The pay-type list has four entries.
        assertEquals(4, choose.recyclerView.getAdapter().getItemCount());
        // The order id is kept to match it against the pay and buy_order_status requests.
        String orderId = app.orderEntity.orderID;

        // The first pay type (QR code) is the default.
        choose.findViewById(R.id.btn_pay).performClick();
        IntentForResult qr = startedForResult(choose, GeneratePayQRCodeActivity.class);
        assertEquals(9, qr.requestCode);
        assertEquals(orderId, AppHost.backend.lastRequest("pay").get("orderid"));
        GeneratePayQRCodeActivity qrScreen = AppHost.launch(GeneratePayQRCodeActivity.class, qr.intent);
        assertNotNull(((ImageView) qrScreen.findViewById(R.id.img_pay_qrcode)).getDrawable());
        qrScreen.findViewById(R.id.img_back).performClick();
        assertTrue(qrScreen.isFinishing());
        // Hands the QR screen's result back to the pay-type screen, which then shows the
        // paid/unpaid prompt.
        shadowOf(choose).receiveResult(qr.intent, shadowOf(qrScreen).getResultCode(), null);

        // Not paid: the server says so and the screen closes.
        confirmPaid();
        AppHost.waitUntil("unpaid answer", choose::isFinishing);
        assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
        assertEquals(orderId, AppHost.backend.lastRequest("buy_order_status").get("orderid"));
        // The backend's first order remains unpaid.
        assertFalse(AppHost.backend.orders().get(0).paid);
    }

    @Test
    public void paidVipOrderLogsInAgainWithTheNewTime() throws Exception {
        BuyPanelActivity panel = openBuyPanel();
        tapPlan(panel, "VIP 30天");
        ChoosePayActivity choose = (ChoosePayActivity) AppHost.followStarted();
        choose.findViewById(R.id.btn_pay).performClick();
        IntentForResult qr = startedForResult(choose, GeneratePayQRCodeActivity.class);
        // RESULT_OK here, without opening the QR screen, still leads to the prompt.
        shadowOf(choose).receiveResult(qr.intent, Activity.RESULT_OK, null);

        // Marking the order paid on the backend before the prompt is answered makes
        // buy_order_status report paid.
        assertTrue(AppHost.backend.markOrderPaid(app.orderEntity.orderID));
        confirmPaid();
        AppHost.waitUntil("the screen closes", choose::isFinishing);
        // MainActivity hears the relogin broadcast and logs in again: the account now has paid time.
        AppHost.waitUntil("relogin", () -> app.userEntity.exptimes > 0);
        assertEquals("VIP会员", app.userEntity.groupName);
    }

    @Test
    public void buyVipFailsWithAnAccessErrorWhenTheServerIsGone() throws Exception {
        BuyPanelActivity panel = openBuyPanel();
        RecyclerView list = panel.findViewById(R.id.recycler_buy);
        // All six plan rows are bound before the backend goes away.
        AppHost.waitUntil("plans", () -> list.getAdapter().getItemCount() == 6);
        AppHost.backend.stop();

        tapPlan(panel, "VIP 30天");
        AppHost.waitUntil("submit answer", () -> panel.getString(R.string.error_access).equals(ShadowToast.getTextOfLatestToast()));
        // A pull to reload fails too and leaves only the trailing title and padding rows.
        ShadowToast.reset();
        SwipeRefreshLayout swipe = panel.findViewById(R.id.swipe_buy);
        swipe.setRefreshing(true);
        // Calls the listener the layout holds, as a pull gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        AppHost.waitUntil("reload", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(panel.getString(R.string.error_access), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyPrivateLineShowsThePriceAndPaysInTheBrowser() throws Exception {
        BuyPanelActivity panel = openBuyPanel();
        BuyPrivateLineFragment page = openPrivateTab(panel);
        View root = page.getView();
        assertEquals("香港独享 A", text(page.gvPro.getChildAt(0), R.id.tv_name));

        tapGrid(page.gvArea, "美国专线");
        assertEquals(1, page.gvPro.getAdapter().getCount());
        tapGrid(page.gvDay, "90天");
        // The amount and discount follow the chosen area, product and day count.
        assertEquals("￥243.0", text(root, R.id.tv_amount));
        assertEquals("9.0折", text(root, R.id.tv_discount));
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_svip).getVisibility());
        // The pay-type adapter is set only after the pay types arrive from the backend.
        AppHost.waitUntil("pay types", () -> page.payTypeGridAdapter != null);
        tapGrid(page.gvPayType, "PayPal");

        page.tvSubmit.performClick();
        IntentForResult browser = startedForResult(panel, UrlPayActivity.class);
        // The order carries the chosen product, the day count, the PayPal pay type and aloneid 0
        // for a new line.
        Map<String, String> order = AppHost.backend.lastRequest("buy_sumbit_alone");
        assertEquals("33", order.get("proid"));
        assertEquals("90", order.get("day"));
        assertEquals("3", order.get("paytype"));
        assertEquals("0", order.get("aloneid"));
        assertEquals(243.0, AppHost.backend.orders().get(0).price, 0.001);

        UrlPayActivity urlPay = AppHost.launch(UrlPayActivity.class, browser.intent);
        // The screen hands the payment to the browser at once with a VIEW intent whose data is
        // thirdPayEntity.value.
        Intent view = shadowOf(urlPay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(app.thirdPayEntity.value, view.getDataString());
        urlPay.findViewById(R.id.img_back).performClick();
        assertTrue(urlPay.isFinishing());
        shadowOf(panel).receiveResult(browser.intent, shadowOf(urlPay).getResultCode(), null);

        AppHost.backend.markOrderPaid(app.orderEntity.orderID);
        confirmPaid();
        AppHost.waitUntil("the panel closes", panel::isFinishing);
        // Once the order is paid, the account owns exactly one private line.
        assertEquals(1, AppHost.backend.account(app.userEntity.accessKey).privateLines.size());
    }

    @Test
    public void privateLineSdkPaymentStaysUnpaidAndMissingPayTypesSubmitNothing() throws Exception {
        BuyPanelActivity panel = openBuyPanel();
        BuyPrivateLineFragment page = openPrivateTab(panel);
        AppHost.waitUntil("pay types", () -> page.payTypeGridAdapter != null);
        tapGrid(page.gvPayType, "银行卡");
        page.tvSubmit.performClick();

        // The pay SDK stand-in answers "not paid": no prompt follows.
        IntentForResult sdk = startedForResult(panel, AllPayEngine.PayActivity.class);
        // The SDK pay screen is started with request code 100.
        assertEquals(100, sdk.requestCode);
        Activity payScreen = AppHost.launch(AllPayEngine.PayActivity.class, sdk.intent);
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(panel).receiveResult(sdk.intent, shadowOf(payScreen).getResultCode(), null);
        // The same latest dialog before and after shows that no prompt was opened.
        assertTrue(before == ShadowDialog.getLatestDialog());
        assertFalse(AppHost.backend.orders().get(0).paid);

        // Pay types that never loaded leave nothing to submit: no order is sent and nothing breaks.
        AppHost.backend.stop();
        // The "buy" extra of 1 opens the panel on the private-line page, as the next assertion
        // shows.
        BuyPanelActivity again = AppHost.launch(BuyPanelActivity.class, new Intent(app, BuyPanelActivity.class).putExtra("buy", 1));
        AppHost.waitUntil("pay type failure", () -> again.getString(R.string.error_access).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, again.viewPagerBuy.getCurrentItem());
        again.buyPrivateLineFragment.tvSubmit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The count is still the single order from the SDK payment, so nothing was submitted.
        assertEquals(1, AppHost.backend.orders().size());
    }

    @Test
    public void renewingAPrivateLineOrdersItsOwnProductForThatLine() throws Exception {
        AppHost.firstStart();
        // The private line list's renew control opens the panel with the line, its area and product.
        BuyPanelActivity panel = AppHost.launch(BuyPanelActivity.class, new Intent(app, BuyPanelActivity.class)
                .putExtra("aloneId", 5007).putExtra("dqid", 21).putExtra("proid", 32));
        // The extras preselect the line, its area and its product, so only one area is offered and
        // the SVIP block is hidden.
        BuyPrivateLineFragment page = panel.buyPrivateLineFragment;
        assertEquals(1, panel.viewPagerBuy.getCurrentItem());
        assertEquals(1, page.gvArea.getAdapter().getCount());
        assertEquals("香港独享 B", page.proGridAdapter.getItem(page.proGridAdapter.pos).name);
        assertEquals(View.GONE, page.getView().findViewById(R.id.layout_svip).getVisibility());
        AppHost.waitUntil("pay types", () -> page.payTypeGridAdapter != null);

        page.tvSubmit.performClick();
        startedForResult(panel, GeneratePayQRCodeActivity.class);
        assertEquals("32", AppHost.backend.lastRequest("buy_sumbit_alone").get("proid"));
        assertEquals("5007", AppHost.backend.lastRequest("buy_sumbit_alone").get("aloneid"));
    }
}
