/*
 * Drives the main screen's connect flow under Robolectric against the backend that AppHost runs.
 * The flow is a power-button tap, the ss_fastok request that yields an online id, the keep-alive
 * alarm the service re-arms after each ss_fastonline, and the disconnect that sends ss_overfast.
 * Each test starts the host in setUp; tearDown stops it and resets
 * ProxyConfig.Instance.globalMode, which a new app does not reset. keepAliveStarted and fireAlarm
 * take the place of Android's delivery: they call the service's onStartCommand directly with
 * intents the shadows recorded. The static helpers paidMain, pay, connected and text are public so
 * other tests can reuse them.
 */
package com.fenledex.cheetah;

import static com.fenledex.cheetah.SessionSteps.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.fenledex.cheetah.sdk.shadowsocks.core.ProxyConfig;
import com.fenledex.cheetah.ui.BuyPanelActivity;
import com.huiguo.faster.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityVpnTest {
    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
        ProxyConfig.Instance.globalMode = false;
    }

    @Test
    public void powerButtonConnectsKeepsTheSessionAliveAndDisconnects() throws Exception {
        // Paid time is needed here; without it the tap opens the trial-over dialog instead, as the
        // next test shows.
        MainActivity main = paidMain();
        main.findViewById(R.id.layout_connect).performClick();
        assertEquals(app.getString(R.string.status_connecting), text(main, R.id.tv_connect_status));
        // The returned online id is what later keep-alive and ss_overfast requests must carry.
        int online = connected(main);
        // The connect request names the current line's id as jdid, and nodetype is 0.
        assertEquals(String.valueOf(app.currentLineEntity.id), AppHost.backend.lastRequest("ss_fastok").get("jdid"));
        assertEquals("0", AppHost.backend.lastRequest("ss_fastok").get("nodetype"));

        // Delivering the start the screen handed to the service arms the first alarm, which
        // fireAlarm then consumes.
        keepAliveStarted();
        fireAlarm();
        // Exactly one ss_fastonline for this online id, plus a newly armed alarm, shows that the
        // tick was sent and the service re-armed.
        AppHost.waitUntil("the keep-alive", () -> count("ss_fastonline", "onlineid", "" + online) == 1
                && alarms().peekNextScheduledAlarm() != null);

        main.findViewById(R.id.layout_connect).performClick();
        assertEquals(app.getString(R.string.status_disconnecting), text(main, R.id.tv_connect_status));
        // Stopped hands ss_overfast to the worker, whose outcome (39: the server took it) comes back
        // to the screen's handler; the looper stays still until it is there.
        shadowOf(Looper.getMainLooper()).idle();
        // Polls every 20 ms without idling the looper, so message 39 stays queued where
        // hasMessages can see it; the assertion fails once 15 seconds pass.
        for (long end = System.currentTimeMillis() + 15000; !main.getHandler().hasMessages(39); Thread.sleep(20)) {
            assertTrue("the ss_overfast outcome", System.currentTimeMillis() < end);
        }
        AppHost.waitUntil("ss_overfast", () -> count("ss_overfast", "onlineid", "" + online) == 1);
        // The label reads disconnected only after the queued outcome is handled; the online id can
        // reach 0 later, hence the separate wait.
        assertEquals(app.getString(R.string.status_disconnected), text(main, R.id.tv_connect_status));
        AppHost.waitUntil("the reset id", () -> app.getCurrentSSOnlineID() == 0);
    }

    @Test
    public void expiredTrialWithoutPrivateLineGetsTheDialogInsteadOfAConnection() throws Exception {
        // A first start with no payment leaves a trial with no paid time, so the tap never reaches
        // ss_fastok; the last line checks this.
        MainActivity main = AppHost.firstStart();
        main.findViewById(R.id.layout_connect).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.trial_is_over_time),
                ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(app.getString(R.string.status_disconnected), text(main, R.id.tv_connect_status));
        // Drains every activity start recorded so far, so the next getNextStartedActivity returns
        // what the OK button started.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(BuyPanelActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, count("ss_fastok"));
    }

    @Test
    public void unreachableBackendEndsTheConnectionAndTheKeepAliveGivesUp() throws Exception {
        AppHost.backend.config().addProperty("sstime", 1);
        MainActivity main = paidMain();
        main.findViewById(R.id.layout_connect).performClick();
        connected(main);
        keepAliveStarted();
        // From here on every keep-alive request fails.
        AppHost.backend.stop();
        // Ticks 1 to 5 must each leave an alarm armed; after the sixth failed tick the screen
        // shows disconnected, and no alarm remains afterwards.
        for (int tick = 1; tick <= 6; tick++) {
            fireAlarm();
            int t = tick;
            AppHost.waitUntil("tick " + tick, () -> t < 6 ? alarms().peekNextScheduledAlarm() != null
                    : app.getString(R.string.status_disconnected).equals(text(main, R.id.tv_connect_status)));
        }
        assertNull(alarms().peekNextScheduledAlarm());

        // With the backend still down, a new connect reaches the connected state and then drops,
        // leaving the online id at 0.
        main.findViewById(R.id.layout_connect).performClick();
        AppHost.waitUntil("the connection", () -> main.isConnected());
        AppHost.waitUntil("the drop", () -> !main.isConnected());
        assertEquals(0, app.getCurrentSSOnlineID());
    }

    @Test
    public void notificationShowsTheStateAndItsActionsConnectAndDisconnect() throws Exception {
        MainActivity main = paidMain();
        // A disconnect action while nothing runs changes nothing, and the power button still works.
        main.onNewIntent(new Intent("com.flybird.alcedo.action.disconnect"));
        assertEquals(app.getString(R.string.status_disconnected), text(main, R.id.tv_connect_status));
        main.findViewById(R.id.layout_connect).performClick();
        connected(main);
        // notification() waits until notification 1 shows this state's label, so every call also
        // waits for the update to land.
        Notification n = notification(R.string.status_connected);
        assertEquals(app.currentLineEntity.name, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.action_disconnect), n.actions[0].title.toString());
        assertEquals(app.getString(R.string.exit_app), n.actions[1].title.toString());
        // The exit action ends the process (System.exit), so it is only checked here.
        assertEquals("com.flybird.alcedo.action.exit", shadowOf(n.actions[1].actionIntent).getSavedIntent().getAction());

        // Replays the intent saved in the action's PendingIntent through onNewIntent, as the
        // notification tap would.
        main.onNewIntent(shadowOf(n.actions[0].actionIntent).getSavedIntent());
        n = notification(R.string.status_disconnected);
        // Once disconnected, action 0 becomes connect, and replaying it connects again.
        assertEquals(app.getString(R.string.action_connect), n.actions[0].title.toString());
        main.onNewIntent(shadowOf(n.actions[0].actionIntent).getSavedIntent());
        connected(main);
        notification(R.string.status_connected);
    }

    /** The device's first start, then paid time granted to its account and a relogin so the app sees it. */
    public static MainActivity paidMain() throws Exception {
        MainActivity main = AppHost.firstStart();
        pay();
        return main;
    }

    public static void pay() throws Exception {
        MainApplication app = SessionSteps.app();
        // Grants paid time to this device's account on the backend; the relogin broadcast makes
        // the app fetch it, and the wait ends once userEntity.exptimes is positive.
        AppHost.backend.grantPaidTime(app.getDeviceID(), 86400);
        app.sendBroadcast(new Intent("com.flybird.alcedo.action.relogin"));
        AppHost.waitUntil("the paid time", () -> app.userEntity.exptimes > 0);
    }

    /** Waits for the connected state and the online id from ss_fastok. */
    public static int connected(MainActivity main) throws InterruptedException {
        MainApplication app = SessionSteps.app();
        // Both conditions must hold together: the id is set from ss_fastok, while the label
        // depends on the screen's update.
        AppHost.waitUntil("the connection", () -> app.getCurrentSSOnlineID() != 0
                && app.getString(R.string.status_connected).equals(text(main, R.id.tv_connect_status)));
        return app.getCurrentSSOnlineID();
    }

    public static String text(android.app.Activity a, int id) {
        // Assumes the view is a TextView; any other view type throws ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The keep-alive start the main screen hands to the service, delivered as Android would. */
    private void keepAliveStarted() throws InterruptedException {
        // A one-element array lets the polling lambda hand the found intent out.
        Intent[] start = new Intent[1];
        AppHost.waitUntil("the keep-alive start", () -> {
            // Each poll drains every recorded service start and keeps only one with the keep-alive
            // action; other starts are discarded.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if ("com.flybird.alcedo.action.send.ss.connect.start".equals(i.getAction())) start[0] = i;
            }
            return start[0] != null;
        });
        // Start id 1 here, while alarm deliveries use 2.
        app.alcedoService.onStartCommand(start[0], 0, 1);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void fireAlarm() {
        // Unlike peekNextScheduledAlarm, used in the waits, this removes the alarm from the
        // shadow's list, so each call consumes one tick and the service must arm the next one.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertNotNull("an armed keep-alive alarm", alarm);
        app.alcedoService.onStartCommand(shadowOf(alarm.operation).getSavedIntent(), 0, 2);
    }

    private Notification notification(int state) throws InterruptedException {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String want = app.getString(state);
        // Notification id 1 is the one the app posts; a check of the text alone would pass on a
        // stale notification from an earlier state, so the wait compares it with the wanted label.
        AppHost.waitUntil(want, () -> shadowOf(nm).getNotification(1) != null
                && want.equals(String.valueOf(shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT))));
        return shadowOf(nm).getNotification(1);
    }
}
