/*
 * Tests choosing a line: the public tab's per-tag lists with their loads, the refusals for
 * unconnectable, full and closed lines, and the private-line tab from purchase to selection. It
 * also covers the tag screen and the closing of the loading dialog. paidMain gives a main screen
 * for a paying user. openLines opens the line screen from it for a result. A tapped row sets
 * RESULT_OK and finishes, and the test hands that result back to the main screen, which then
 * connects to the chosen line.
 */
package com.fenledex.cheetah.ui;

import static com.fenledex.cheetah.MainActivityVpnTest.connected;
import static com.fenledex.cheetah.MainActivityVpnTest.paidMain;
import static com.fenledex.cheetah.MainActivityVpnTest.text;
import static com.fenledex.cheetah.SessionSteps.count;
import static com.fenledex.cheetah.SessionSteps.prefs;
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
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.fenledex.cheetah.AppHost;
import com.fenledex.cheetah.MainActivity;
import com.fenledex.cheetah.MainApplication;
import com.huiguo.faster.R;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LineActivityTest {
    private MainApplication app;
    /**
     * Set by openLines; its intent goes back to the main screen through receiveResult.
     */
    private IntentForResult request;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void tappingAPublicLineSelectsItAndConnects() throws Exception {
        MainActivity main = paidMain();
        // Counts the tag 1 load requests before opening, to prove the list fetches loads again.
        long loads = count("node_fuzai", "tagid", "1");
        LineActivity line = openLines(main);
        LinePublicFragment pub = (LinePublicFragment) line.fragmentList.get(0);
        // The public fragment builds one tab per tag the app holds, titled with the tag's name.
        AppHost.waitUntil("the tag tabs", () -> pub.fragmentList.size() == app.tagEntityList.size());
        for (int i = 0; i < app.tagEntityList.size(); i++) {
            assertEquals(app.tagEntityList.get(i).getName(), pub.fragmentList.get(i).getArguments().getString("title"));
        }
        View row = row(((LineListFragment) pub.fragmentList.get(0)).recyclerView, "日本 01");
        assertTrue(count("node_fuzai", "tagid", "1") > loads);
        // The row shows the backend's load for that line as a percentage.
        assertEquals("45%", ((TextView) row.findViewById(R.id.tv_load)).getText().toString());

        row.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(line).getResultCode());
        assertTrue(line.isFinishing());
        // The line screen's result is delivered to main by hand; main stores the choice and
        // connects once the main looper has run for a second.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        // The chosen line's id 2 is saved as line_id.
        assertEquals(2, prefs().getInt("line_id", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        connected(main);
        assertEquals("日本 01", text(main, R.id.tv_current_line));
        // The connect request names the same line in jdid.
        assertEquals("2", AppHost.backend.lastRequest("ss_fastok").get("jdid"));
    }

    @Test
    public void unconnectableFullAndClosedLinesAreNotSelected() throws Exception {
        LineActivity line = openLines(paidMain());
        LinePublicFragment pub = (LinePublicFragment) line.fragmentList.get(0);
        // The backend serves three tags here; the third is the closed one.
        AppHost.waitUntil("the tag tabs", () -> pub.fragmentList.size() == 3);
        LineListFragment asia = (LineListFragment) pub.fragmentList.get(0);

        row(asia.recyclerView, "美国 02").performClick();
        // This line cannot be connected to, so a tip dialog shows instead of a selection; its OK
        // opens the purchase panel.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("线路已满", ((TextView) tip.findViewById(R.id.tv_content)).getText().toString());
        // Drains earlier started activities, so the next one read is the one this click starts.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        tip.findViewById(R.id.btn_ok).performClick();
        assertEquals(BuyPanelActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        row(asia.recyclerView, "日本 02").performClick();
        // A full line only toasts line_full and leaves the screen open.
        assertEquals(app.getString(R.string.line_full), ShadowToast.getTextOfLatestToast());
        assertFalse(line.isFinishing());

        // The third tab's tag is under maintenance, so its list shows the hint instead of rows.
        pub.viewPagerLine.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        LineListFragment closed = (LineListFragment) pub.fragmentList.get(2);
        assertEquals("该地区线路维护中", closed.tvHint.getText().toString());
        assertEquals(View.VISIBLE, closed.layoutHint.getVisibility());

        AppHost.backend.stop();
        // refresh calls the pull listener directly; with the backend stopped it ends in the access
        // error toast.
        refresh(asia.swipeRefreshLayout);
        AppHost.waitUntil("the access error", () -> app.getString(R.string.error_access).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void privateLineIsBoughtListedRenewedSharedAndSelected() throws Exception {
        MainActivity main = paidMain();
        LineActivity line = openLines(main);
        LinePrivateFragment own = (LinePrivateFragment) line.fragmentList.get(1);
        line.viewPagerLineType.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // With no private line yet, the empty layout with its buy button shows.
        assertEquals(View.VISIBLE, own.layoutEmpty.getVisibility());

        while (shadowOf(app).getNextStartedActivity() != null) { }
        own.view.findViewById(R.id.btn_buy).performClick();
        BuyPrivateLineFragment form = ((BuyPanelActivity) AppHost.followStarted()).buyPrivateLineFragment;
        AppHost.waitUntil("the pay types", () -> form.payTypeGridAdapter != null);
        // Submitting with the pay types loaded places one order, which the test then marks paid on
        // the backend.
        form.tvSubmit.performClick();
        AppHost.waitUntil("the order", () -> !AppHost.backend.orders().isEmpty());
        assertTrue(AppHost.backend.markOrderPaid(AppHost.backend.orders().get(0).id));

        // After payment, a refresh lists the private line.
        refresh(own.swipeRefreshLayout);
        AppHost.waitUntil("the private line", () -> own.layoutContent.getVisibility() == View.VISIBLE);
        View row = row(own.recyclerView, "香港独享 A");
        long end = own.lineEntityList.get(0).endtime;
        assertEquals("使用中", ((TextView) row.findViewById(R.id.tv_exclusive_status)).getText().toString());
        // endtime is in seconds, so it is multiplied by 1000 for Date and shown as yyyy-MM-dd
        // after the release label.
        assertEquals("释放时间 " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(end * 1000)),
                ((TextView) row.findViewById(R.id.tv_exclusive_overtime)).getText().toString());
        // The latency column holds either -- or a whole number of milliseconds.
        assertTrue(((TextView) row.findViewById(R.id.tv_load)).getText().toString().matches("--|\\d+ms"));

        row.findViewById(R.id.btn_line_tg).performClick();
        // The share button shows a dialog with a QR code.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.iv_qrcode));
        while (shadowOf(app).getNextStartedActivity() != null) { }
        row.findViewById(R.id.layout_time).performClick();
        Intent renew = shadowOf(app).getNextStartedActivity();
        assertEquals(BuyPanelActivity.class.getName(), renew.getComponent().getClassName());
        int id = own.lineEntityList.get(0).id;
        // The time area opens the purchase panel to renew this line, passing its id as aloneId.
        assertEquals(id, renew.getIntExtra("aloneId", 0));

        row.findViewById(R.id.layout_line).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(line).getResultCode());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        connected(main);
        assertEquals(String.valueOf(id), AppHost.backend.lastRequest("ss_fastok").get("jdid"));
        // Selecting the private row connects with its id and nodetype 1.
        assertEquals("1", AppHost.backend.lastRequest("ss_fastok").get("nodetype"));
    }

    @Test
    public void theTagScreenListsTheLinesAndATapSelectsOne() throws Exception {
        AppHost.firstStart();
        LineListActivity list = AppHost.launch(LineListActivity.class, new Intent(app, LineListActivity.class));
        AppHost.waitUntil("the tag tabs", () -> list.fragmentList.size() == app.tagEntityList.size());
        row(((LineListFragment) list.fragmentList.get(0)).recyclerView, "日本 01").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());
        assertEquals(2, app.currentLineEntity.id);
    }

    @Test
    public void theLoadingDialogClosesWithTheLineScreen() throws Exception {
        AppHost.firstStart();
        // A server that takes the request and never answers keeps the tag fetch running.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            app.serverDomain = "http://127.0.0.1:" + silent.getLocalPort() + "/client.php";
            ActivityController<LineActivity> screen = Robolectric.buildActivity(LineActivity.class).setup();
            LinePublicFragment pub = (LinePublicFragment) screen.get().fragmentList.get(0);
            AppHost.waitUntil("the loading dialog", () -> pub.waitDialog != null && pub.waitDialog.isShowing());
            Dialog wait = pub.waitDialog;
            // Destroying the screen while the fetch still runs dismisses its loading dialog.
            screen.destroy();
            assertFalse(wait.isShowing());
        }
    }

    /** The main screen's line control, which opens the line screen for request 3. */
    private LineActivity openLines(MainActivity main) {
        // Drains earlier started activities, so the request read next is the one this click
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        main.findViewById(R.id.layout_line_select).performClick();
        request = shadowOf(main).getNextStartedActivityForResult();
        // The main screen opens the line screen with request code 3.
        assertEquals(3, request.requestCode);
        return AppHost.launch(LineActivity.class, request.intent);
    }

    /** Waits for the list to show a row with this name, laid out as on a screen. */
    private static View row(RecyclerView list, String name) throws InterruptedException {
        View[] found = new View[1];
        AppHost.waitUntil(name, () -> {
            // RecyclerView creates no child views until measured and laid out, so each poll forces
            // a 1080 by 1920 layout before scanning the rows.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(R.id.tv_line_name);
                // The last child whose name matches is the one returned.
                if (name.equals(t.getText().toString())) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A pull on the list, as the user's swipe reaches its refresh listener. */
    private static void refresh(SwipeRefreshLayout swipe) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }
}
