/*
 * Tests the launcher's start-up path: the agreement dialog, the backend calls made after agreeing,
 * and the hint with a retry button for each failure. It also covers the forced-update dialog with
 * its download and install steps, and crash reports. From SessionSteps, start() drives a launch,
 * nextStart() prepares the following one, prefs() reads the app preferences and count() counts
 * backend requests of one action. AppHost.waitUntil waits for conditions that background work
 * brings about. AppHost.followStarted() launches whatever activity was started last.
 */
package com.fenledex.cheetah.ui;

import static com.fenledex.cheetah.SessionSteps.count;
import static com.fenledex.cheetah.SessionSteps.nextStart;
import static com.fenledex.cheetah.SessionSteps.prefs;
import static com.fenledex.cheetah.SessionSteps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.fenledex.cheetah.AppHost;
import com.fenledex.cheetah.MainActivity;
import com.fenledex.cheetah.MainApplication;
import com.fenledex.cheetah.util.CrashHandler;
import com.huiguo.faster.R;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /**
     * Resolves the entry activity from the package's launch intent instead of naming a class, and
     * runs it through create, start and resume with setup().
     */
    static ActivityController<? extends Activity> launchLauncher() throws Exception {
        MainApplication app = ApplicationProvider.getApplicationContext();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        return Robolectric.buildActivity(cls, launcher).setup();
    }

    @Test
    public void firstStartShowsAgreementAndAcceptingBindsTheService() throws Exception {
        MainApplication app = ApplicationProvider.getApplicationContext();
        Activity guide = launchLauncher().get();
        assertTrue(guide instanceof GuideActivity);

        // The agreement dialog is already showing after setup, before any service exists.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Button agree = dialog.findViewById(R.id.btn_agree);
        assertNotNull(dialog.findViewById(R.id.btn_refused));
        assertNull(app.alcedoService);

        agree.performClick();
        // Agreeing posts work to the main looper; idling it runs that work before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(app.alcedoService);
        // The consent is stored under agreement_is_agree in the alcedo preferences as Boolean
        // true.
        assertEquals(Boolean.TRUE, app.getSharedPreferences("alcedo", 0).getAll().get("agreement_is_agree"));
    }

    @Test
    public void refusingTheAgreementClosesTheAppAndAsksAgainAtTheNextStart() throws Exception {
        Activity guide = launchLauncher().get();
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_refused)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Refusing finishes the screen without binding the service, storing consent or sending any
        // request.
        assertTrue(guide.isFinishing());
        assertNull(app.alcedoService);
        assertFalse(prefs().contains("agreement_is_agree"));
        assertTrue(AppHost.backend.requests().isEmpty());

        // Since nothing was stored, a fresh launch shows the agreement dialog again.
        launchLauncher();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree));
    }

    @Test
    public void agreeingRunsConfigStatisticsDeviceLoginAndLinesThenOpensTheMainScreen() throws Exception {
        start();
        assertTrue(AppHost.followStarted() instanceof MainActivity);

        String devid = app.getDeviceID();
        Map<String, String> reg = AppHost.backend.lastRequest("user_reg_auto");
        assertEquals(devid, reg.get("devid"));
        // authcode is the 32-digit hex MD5 of the device id between the fixed prefix and suffix;
        // for devid abc the hashed string is hgrabcrgh.
        assertEquals(md5("hgr" + devid + "rgh"), reg.get("authcode"));
        assertEquals("device", prefs().getString("login_mode", null));
        StringBuilder order = new StringBuilder();
        for (Map<String, String> r : AppHost.backend.requests()) {
            // Builds the action names in request order, each followed by its tagid when present
            // (node_fuzai with tagid 1 becomes node_fuzai1), leaving setupstj out so its timing
            // cannot affect the order check.
            if (!"setupstj".equals(r.get("t"))) order.append(r.get("t")).append(r.containsKey("tagid") ? r.get("tagid") : "").append(' ');
        }
        // (the main screen's own relogins may follow)
        String expected = "other_config other_config user_reg_auto node_list node_fuzai1 node_fuzai2 node_fuzai3 nodeAlone_list ";
        // Only a prefix is compared: config twice, then the device login, node_list, the load of
        // each of the three tags and nodeAlone_list; requests after those are ignored.
        assertTrue(order.toString(), order.toString().startsWith(expected));

        // Install statistics: the device, its Wi-Fi address ("" when none), model and release, signed together.
        Map<String, String> stat = AppHost.backend.lastRequest("setupstj");
        assertEquals(devid, stat.get("devid"));
        assertEquals(Build.MODEL, stat.get("sysxh"));
        assertEquals(Build.VERSION.RELEASE, stat.get("sysver"));
        // setupsign is the MD5 of devid, sysid, model, release and the literal salt joined in that
        // order.
        assertEquals(md5(devid + stat.get("sysid") + Build.MODEL + Build.VERSION.RELEASE + "YOUR_SIGN_SALT"), stat.get("setupsign"));
    }

    @Test
    public void eachFailureShowsItsHintAndRetryRecovers() throws Exception {
        // The port is kept so the backend can come back on the same address the app already uses.
        int port = AppHost.backend.port();
        AppHost.backend.stop();
        Activity guide = start();
        waitHint(guide, app.getString(R.string.load_data_fail));
        // With no backend the hint reads load_data_fail, and a toast says no server domain is
        // available.
        assertEquals(app.getString(R.string.error_no_available_server_domain), ShadowToast.getTextOfLatestToast());

        AppHost.backend.start(port);
        // A refused config carries the server's message, which the hint shows unchanged.
        AppHost.backend.refuseAction("other_config", "服务器维护中");
        guide.findViewById(R.id.btn_refresh).performClick();
        waitHint(guide, "服务器维护中");

        // Passing null lifts the config refusal; the device login then answers with status 500.
        AppHost.backend.refuseAction("other_config", null);
        AppHost.backend.breakAction("user_reg_auto", 500);
        int toasts = ShadowToast.shownToastCount();
        guide.findViewById(R.id.btn_refresh).performClick();
        AppHost.waitUntil("the refused device login", () -> count("user_reg_auto") == 1);
        waitHint(guide, app.getString(R.string.load_data_fail));
        // The 500 failure only shows the hint: the toast count taken before the retry is
        // unchanged.
        assertEquals(toasts, ShadowToast.shownToastCount());

        // A 200 reply the app cannot parse gives the data-format toast in addition to the hint.
        AppHost.backend.breakAction("user_reg_auto", 200);
        guide.findViewById(R.id.btn_refresh).performClick();
        AppHost.waitUntil("the data format toast", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals(app.getString(R.string.error_data_format), ShadowToast.getTextOfLatestToast());
        waitHint(guide, app.getString(R.string.load_data_fail));

        // After breakAction with 0 the retry gets through the device login and the main screen
        // opens.
        AppHost.backend.breakAction("user_reg_auto", 0);
        guide.findViewById(R.id.btn_refresh).performClick();
        assertTrue(AppHost.followStarted() instanceof MainActivity);
    }

    @Test
    public void aLockedDeviceAccountShowsTheServerMessage() throws Exception {
        AppHost.firstStart();
        // The device account created by the first start is locked on the backend before the next
        // launch.
        AppHost.backend.setLocked(app.getDeviceID(), true);
        nextStart();

        Activity guide = start();
        waitHint(guide, "账号已被锁定");
        // The locked message stops start-up: no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void serviceClosedShowsTheUpdateDialogWhoseExitClosesTheApp() throws Exception {
        // closed set to 1 in the config forces the update dialog; closed_tip is added after the
        // version line.
        AppHost.backend.config().addProperty("closed", 1);
        AppHost.backend.config().addProperty("closed_tip", "旧版本已停止服务");
        Activity guide = start();
        Dialog update = waitUpdateDialog();
        assertEquals(app.getString(R.string.update_tip), text(update, R.id.tv_title));
        // The content is find_new_version, the version 1.0, a newline, then the closed tip.
        assertEquals(app.getString(R.string.find_new_version) + "1.0\n旧版本已停止服务", text(update, R.id.tv_content));
        assertEquals(app.getString(R.string.btn_update), text(update, R.id.btn_ok));
        assertEquals(app.getString(R.string.btn_exit), text(update, R.id.btn_cancel));

        update.findViewById(R.id.btn_cancel).performClick();
        assertFalse(update.isShowing());
        assertTrue(guide.isFinishing());
        // Exiting closes the app before the device login is ever sent.
        assertEquals(0, count("user_reg_auto"));

        // Without external storage the update cannot be saved.
        start();
        Dialog again = waitUpdateDialog();
        again.findViewById(R.id.btn_ok).performClick();
        assertEquals(app.getString(R.string.no_find_sd_card), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isShowing());
        // The missing storage is caught before any download request is made.
        assertEquals(0, count("download"));
    }

    @Test
    public void theDownloadedUpdateIsRefusedWhenNotSignedLikeTheApp() throws Exception {
        AppHost.backend.config().addProperty("closed", 1);
        // Mounted external storage lets the download start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity guide = start();
        Dialog update = waitUpdateDialog();
        update.findViewById(R.id.btn_ok).performClick();
        // While downloading, the dialog shows its progress bar and the loading title.
        assertEquals(View.VISIBLE, update.findViewById(R.id.progress_down).getVisibility());
        assertEquals(app.getString(R.string.loading), text(update, R.id.tv_title));

        AppHost.waitUntil("the download to end", () -> !update.isShowing());
        assertEquals(1, count("download"));
        // After the single download no LieBao.apk remains in the external cache and nothing was
        // started, so the update was refused.
        assertFalse(new File(guide.getExternalCacheDir(), "LieBao.apk").exists());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(guide).getNextStartedActivityForResult());
    }

    @Test
    public void installGoesOnOnceUnknownSourcesAreAllowed() throws Exception {
        AppHost.backend.config().addProperty("closed", 1);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GuideActivity guide = (GuideActivity) start();
        waitUpdateDialog();
        // prepareInstall is called directly without a download; lacking install permission, it
        // opens the unknown-sources settings page for a result.
        guide.prepareInstall();
        IntentForResult settings = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        // The user allows it there; the settings page sets no result.
        shadowOf(app).clearNextStartedActivities();
        // Allowing package installs before the result arrives lets the result handler go on to the
        // installer even with RESULT_CANCELED.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(guide).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // The installer is started with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }

    @Test
    public void aCrashIsWrittenToAFileAndUploadedAtTheNextStart() throws Exception {
        // One init() per process, as on a device (AppHost.start() ran it a second time, which chains the handler to itself).
        Thread.setDefaultUncaughtExceptionHandler(null);
        app.init();
        // The uncaught exception reaches the handler init() installed, which writes exactly one
        // file under CrashHandler.PATH holding the message.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash for the report");
        });
        crashing.start();
        crashing.join();
        File[] files = new File(CrashHandler.PATH).listFiles();
        assertEquals(1, files.length);
        assertTrue(new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8).contains("crash for the report"));

        nextStart();
        start();
        // The next start uploads each crash file and deletes it, leaving the directory empty and
        // one log on the backend.
        AppHost.waitUntil("the crash upload", () -> new File(CrashHandler.PATH).listFiles().length == 0);
        assertEquals(1, AppHost.backend.logs().size());
        assertTrue(AppHost.backend.logs().get(0).contains("IllegalStateException: crash for the report"));
    }

    /**
     * Waits for the hint to be visible with exactly this text, then requires the retry button to
     * be visible too, since every failure here is retried through it.
     */
    private static void waitHint(Activity guide, String text) throws InterruptedException {
        TextView hint = guide.findViewById(R.id.tv_hint_content);
        AppHost.waitUntil("the hint " + text, () -> hint.getVisibility() == View.VISIBLE && text.equals(hint.getText().toString()));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.btn_refresh).getVisibility());
    }

    /**
     * The update dialog is told apart by its progress_down view, so the agreement dialog or an
     * older dialog never matches.
     */
    private static Dialog waitUpdateDialog() throws InterruptedException {
        AppHost.waitUntil("the update dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.progress_down) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // BigInteger with signum 1 reads the digest as positive, and %032x pads to 32 digits so
        // leading zero bytes are kept.
        return String.format("%032x", new BigInteger(1, d));
    }
}
