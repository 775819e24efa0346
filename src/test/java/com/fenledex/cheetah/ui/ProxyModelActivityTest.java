/*
 * Robolectric test of the proxy-mode screen and its effect on the VPN. It checks that an expired
 * trial shows a dialog instead of opening the screen, and that after paying, choosing global mode
 * reconnects with the "jiandan-all" route and stores proxy_mode 1. The result of the for-result
 * start is fed back into the main screen by hand. A relaunch then restores global mode from
 * preferences alone, because the static ProxyConfig flag is reset before it.
 */
package com.fenledex.cheetah.ui;

import static com.fenledex.cheetah.MainActivityVpnTest.connected;
import static com.fenledex.cheetah.MainActivityVpnTest.pay;
import static com.fenledex.cheetah.MainActivityVpnTest.text;
import static com.fenledex.cheetah.SessionSteps.count;
import static com.fenledex.cheetah.SessionSteps.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;
import com.fenledex.cheetah.AppHost;
import com.fenledex.cheetah.MainActivity;
import com.fenledex.cheetah.MainApplication;
import com.fenledex.cheetah.SessionSteps;
import com.fenledex.cheetah.sdk.shadowsocks.core.ProxyConfig;
import com.github.shadowsocks.database.ProfileManager;
import com.github.shadowsocks.preference.DataStore;
import com.huiguo.faster.R;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProxyModelActivityTest {
    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
        // ProxyConfig.Instance is a static singleton that outlives a test in the same JVM, so the
        // flag is reset here.
        ProxyConfig.Instance.globalMode = false;
    }

    @Test
    public void globalModeReconnectsWithTheGlobalRouteAndIsKeptForTheNextStart() throws Exception {
        MainActivity main = AppHost.firstStart();
        // Queued start intents are drained so the null check below sees only starts caused by the
        // tap.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        main.findViewById(R.id.layout_proxy_model).performClick();
        assertEquals(app.getString(R.string.trial_is_over_time),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        // pay and connected come from MainActivityVpnTest, and connected returns the online id of
        // the new connection.
        pay();
        main.findViewById(R.id.layout_connect).performClick();
        int online = connected(main);
        main.findViewById(R.id.layout_proxy_model).performClick();
        // The mode screen is requested for a result with code 4. The test launches it itself, then
        // hands RESULT_OK back to the main screen with receiveResult.
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(4, request.requestCode);
        ProxyModelActivity mode = AppHost.launch(ProxyModelActivity.class, request.intent);
        mode.layoutGlobal.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(mode).getResultCode());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.global_model), text(main, R.id.tv_proxy_model));
        // The reconnect reports ss_overfast once with the old online id. The main looper is then
        // advanced one second so that delayed work can run before the connection is checked.
        AppHost.waitUntil("ss_overfast", () -> count("ss_overfast", "onlineid", "" + online) == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        connected(main);
        assertEquals("jiandan-all", route());
        // The choice is stored as proxy_mode 1 for the next start.
        assertEquals(1, prefs().getInt("proxy_mode", 0));

        // The VPN is stopped, then a new process starts from the launcher.
        main.findViewById(R.id.layout_connect).performClick();
        AppHost.waitUntil("the stop", () -> app.getCurrentSSOnlineID() == 0);
        // With the static flag cleared, the relaunch can only learn global mode from the stored
        // preference.
        ProxyConfig.Instance.globalMode = false;
        while (shadowOf(app).getNextStartedActivity() != null) { }
        SessionSteps.nextStart();
        SessionSteps.start();
        MainActivity next = (MainActivity) AppHost.followStarted();
        assertEquals(app.getString(R.string.global_model), text(next, R.id.tv_proxy_model));
        next.findViewById(R.id.layout_connect).performClick();
        connected(next);
        assertEquals("jiandan-all", route());
    }

    private static String route() {
        // The route is read from the shadowsocks profile whose id is stored under profileId in the
        // public DataStore.
        return ProfileManager.INSTANCE.getProfile(DataStore.INSTANCE.getPublicStore().getLong("profileId")).getRoute();
    }
}
