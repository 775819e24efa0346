/*
 * Tests of the main screen against a StubBackend that AppHost starts for each test. They cover the
 * first start with device login, expiry with relogins and a VPN stop at the end of paid time, and
 * relogin by broadcast and by intent action. They also cover the drawer and screen entries, the
 * back key, and the invitation reward dialog shown once. Steps wait through AppHost.waitUntil
 * because the app talks to the backend from worker threads. Request counts from SessionSteps.count
 * are taken before an action, so the wait can demand a higher count after it.
 */
package com.fenledex.cheetah;

import static com.fenledex.cheetah.SessionSteps.count;
import static com.fenledex.cheetah.SessionSteps.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.fenledex.cheetah.ui.BuyPanelActivity;
import com.fenledex.cheetah.ui.ComputerActivity;
import com.fenledex.cheetah.ui.FeedbackActivity;
import com.fenledex.cheetah.ui.InvitationRewardActivity;
import com.fenledex.cheetah.ui.LanguageActivity;
import com.fenledex.cheetah.ui.LoginActivity;
import com.fenledex.cheetah.ui.MessageListActivity;
import com.fenledex.cheetah.ui.RegisterBindActivity;
import com.fenledex.cheetah.ui.Share2Activity;
import com.huiguo.faster.R;
import java.time.Duration;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void firstStartLogsTheDeviceInAndShowsAccountAndLine() throws Exception {
        MainActivity main = AppHost.firstStart();

        // firstStart has fetched the config and logged the device in, so the account name and the
        // chosen line are on screen.
        assertNotNull(app.configEntity);
        assertEquals(app.userEntity.userName, ((TextView) main.findViewById(R.id.tv_account)).getText().toString());
        assertNotNull(app.currentLineEntity);
        assertEquals(app.currentLineEntity.name, ((TextView) main.findViewById(R.id.tv_current_line)).getText().toString());
    }

    @Test
    public void anExpiredAccountReloginsUntilPaidThenCountsDownAndItsExpiryStopsTheVpn() throws Exception {
        MainActivity main = AppHost.firstStart();
        String devid = app.getDeviceID();
        // The date line is the first ten characters of the backend's user_endtime followed by the
        // over_time text.
        assertEquals(AppHost.backend.user(devid).get("user_endtime").getAsString().substring(0, 10) + " "
                + app.getString(R.string.over_time), text(main, R.id.tv_over_date));
        AppHost.waitUntil("已到期", () -> "已到期".equals(text(main, R.id.tv_over_time)));
        // Baseline of device relogins; waiting for a higher count shows the app keeps relogging
        // while expired.
        long logins = count("user_reg_auto", "devid", devid, "relogin", "1");
        AppHost.waitUntil("a relogin", () -> count("user_reg_auto", "devid", devid, "relogin", "1") > logins);

        AppHost.backend.grantPaidTime(devid, 8);
        // The pattern needs exactly two digits before 秒, such as 剩余 07秒.
        AppHost.waitUntil("the countdown", () -> text(main, R.id.tv_over_time).matches("剩余 \\d\\d秒"));
        main.findViewById(R.id.layout_connect).performClick();
        AppHost.waitUntil("the connection", () -> app.getString(R.string.status_connected).equals(text(main, R.id.tv_connect_status)));

        // The paid time runs out while connected, and the status then has to drop to disconnected
        // on its own.
        AppHost.waitUntil("the expiry", () -> "已到期".equals(text(main, R.id.tv_over_time)));
        AppHost.waitUntil("the stop", () -> app.getString(R.string.status_disconnected).equals(text(main, R.id.tv_connect_status)));
    }

    @Test
    public void reloginBroadcastAndActionLogTheUserInAgain() throws Exception {
        SessionSteps.registerAccount("relogin@mail.test", "secret1");
        AppHost.backend.grantPaidTime("relogin@mail.test", 86400);
        SessionSteps.accountLogin("relogin@mail.test", "secret1", false);
        // Counted before the broadcast, so only a relogin it causes can raise the count.
        long logins = count("user_login", "username", "relogin@mail.test", "password", "secret1", "relogin", "1");

        app.sendBroadcast(new Intent("com.flybird.alcedo.action.relogin"));
        AppHost.waitUntil("the relogin", () -> count("user_login", "username", "relogin@mail.test", "relogin", "1") > logins);

        // A refused account login (the password was changed elsewhere) falls back to the device.
        AppHost.backend.account("relogin@mail.test").pwd = "changed1";
        long devices = count("user_reg_auto", "relogin", "1");
        // The same action, delivered this time as the intent of a new MainActivity in a cleared
        // task.
        Intent relogin = new Intent(app, MainActivity.class).setAction("com.flybird.alcedo.action.relogin")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        AppHost.launch(MainActivity.class, relogin);
        AppHost.waitUntil("the device relogin", () -> count("user_reg_auto", "relogin", "1") > devices);
        // A device user carries no email, so this is how the switch back to the device shows.
        AppHost.waitUntil("the device user", () -> app.userEntity.email == null);
        assertEquals("device", prefs().getString("login_mode", null));
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndBackMovesTheTaskBack() throws Exception {
        MainActivity main = AppHost.firstStart();
        // Drains the starts queued by the first start, so each click below is matched only with
        // its own start.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.img_menu).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Pairs of a view id and the activity its click must start; the loop steps by two.
        Object[] entries = {
            R.id.btn_op, RegisterBindActivity.class, R.id.layout_user_info, RegisterBindActivity.class,
            R.id.layout_my_info, RegisterBindActivity.class, R.id.layout_recharge, BuyPanelActivity.class,
            R.id.layout_invitation_reward, InvitationRewardActivity.class, R.id.layout_computer, ComputerActivity.class,
            R.id.layout_invitation, Share2Activity.class, R.id.layout_feedback, FeedbackActivity.class,
            R.id.layout_language, LanguageActivity.class, R.id.layout_message, MessageListActivity.class,
            R.id.layout_switch_account, LoginActivity.class,
            // the main screen's own buttons
            R.id.layout_vip, BuyPanelActivity.class, R.id.btn_recharge, BuyPanelActivity.class,
            R.id.img_share, Share2Activity.class, R.id.layout_share, Share2Activity.class,
        };
        Intent next = null;
        for (int i = 0; i < entries.length; i += 2) {
            main.findViewById((Integer) entries[i]).performClick();
            next = shadowOf(app).getNextStartedActivity();
            // The assertion message is the view's resource name, so a failure names the entry.
            assertEquals(main.getResources().getResourceEntryName((Integer) entries[i]),
                    ((Class<?>) entries[i + 1]).getName(), next == null ? null : next.getComponent().getClassName());
            if (entries[i + 1] == LoginActivity.class) {
                assertEquals(2, next.getIntExtra("mode", 0));
            }
        }
        // After all the clicks, the drawer must have slid shut again.
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Back on the main screen moves the task behind others rather than finishing the activity.
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    @Test
    public void theInvitationRewardDialogShowsOnceAndOpensTheRewardScreen() throws Exception {
        MainActivity main = AppHost.firstStart();
        // The reward dialog is found by its img_reward view among every dialog shown so far.
        Dialog reward = rewardDialog(ShadowDialog.getShownDialogs());
        assertNotNull(reward);
        assertTrue(reward.isShowing());
        // The flag key ends with the user id, so the dialog is marked as shown for this user only.
        assertTrue(prefs().getBoolean("is_show_reward" + app.userEntity.userID, false));
        while (shadowOf(app).getNextStartedActivity() != null) { }

        reward.findViewById(R.id.img_reward).performClick();
        assertEquals(InvitationRewardActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(reward.isShowing());

        // Only dialogs shown after this count belong to the second launch.
        int shown = ShadowDialog.getShownDialogs().size();
        AppHost.launch(MainActivity.class, new Intent(app, MainActivity.class));
        List<Dialog> later = ShadowDialog.getShownDialogs();
        assertNull(rewardDialog(later.subList(shown, later.size())));
    }

    /** Runs the drawer's slide frame by frame, as the display would. */
    private static void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms cover about one second; computeScroll is what a draw pass would call
        // each frame to move the drawer on.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /**
     * Null when no dialog holds img_reward.
     */
    private static Dialog rewardDialog(List<Dialog> dialogs) {
        for (Dialog d : dialogs) {
            if (d.findViewById(R.id.img_reward) != null) return d;
        }
        return null;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
