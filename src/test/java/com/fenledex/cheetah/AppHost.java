/*
 * Each test's lifecycle runs through static state here. start() points the app's settings at a new
 * StubBackend, reruns init() and registers binders for VpnStateService and AlcedoService. launch()
 * and its wrappers record every ActivityController in launched. stop() destroys those activities,
 * puts back the crash handler, stops the backend and clears WorkManager's statics. Tests wait
 * through waitUntil, which pumps the main looper between checks while the app's threads work, and
 * firstStart chains the launcher, a click on the agreement's agree button, and followStarted.
 */
package com.fenledex.cheetah;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.impl.WorkManagerImpl;
import backend.StubBackend;
import com.fenledex.cheetah.sdk.strongswan.logic.VpnStateService;
import com.fenledex.cheetah.service.AlcedoService;
import com.huiguo.faster.R;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a device gives the app and Robolectric leaves to the test: a fresh stand-in backend named in the app's
 * own "server_domain" setting (MainApplication.init() reads it, as at a start), and the services that
 * bindService hands out. Call start() before a test and stop() after it.
 */
public final class AppHost {
    public static StubBackend backend;
    /**
     * Every controller created by launch since the last stop; stop destroys and clears them.
     */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> launched =
            new java.util.ArrayList<>();

    private AppHost() {}

    public static MainApplication start() throws java.io.IOException {
        MainApplication app = ApplicationProvider.getApplicationContext();
        backend = new StubBackend();
        backend.start(0);
        // Written before init() so that init reads this backend's url from the "alcedo" file.
        app.getSharedPreferences("alcedo", Context.MODE_PRIVATE).edit()
                .putString("server_domain", backend.url()).commit();
        // init() runs again: hand it back the handler it replaced, or CrashHandler would pass crashes on to itself
        Thread.setDefaultUncaughtExceptionHandler(com.fenledex.cheetah.util.CrashHandler.sInstance.mDefaultCrashHandler);
        app.init();
        host(app, VpnStateService.class);
        host(app, AlcedoService.class);
        return app;
    }

    private static <T extends Service> void host(MainApplication app, Class<T> cls) {
        // Built through Robolectric, so onCreate has already run when onBind is called.
        T service = Robolectric.buildService(cls).create().get();
        Intent intent = new Intent(app, cls);
        // Any later bindService with an equal intent is handed this binder, connected to the
        // created instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, cls), service.onBind(intent));
    }

    /** Runs the main looper until cond holds, while the app's worker threads talk to the backend. */
    public static void waitUntil(String what, BooleanSupplier cond) throws InterruptedException {
        // Fifteen seconds in all; with the 20 ms pauses that is at most some 750 checks.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs tasks the worker threads have posted to the main thread, so their UI changes
            // are visible before cond is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        launched.add(controller);
        // setup() takes the activity through create, start, postCreate, resume and visible.
        return controller.setup().get();
    }

    /** The manifest's MAIN/LAUNCHER activity, started as the home screen starts it. */
    public static Activity launchLauncher() throws ClassNotFoundException {
        MainApplication app = ApplicationProvider.getApplicationContext();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
    }

    /** Waits for the app to start an activity, and starts it as Android would. */
    public static Activity followStarted() throws Exception {
        MainApplication app = ApplicationProvider.getApplicationContext();
        Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the lambda; getNextStartedActivity
        // removes it from the queue, so each started activity is followed only once.
        waitUntil("an activity start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return launch(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]);
    }

    /** A first start: launcher, agreement accepted, config and device login, then the main screen. */
    public static MainActivity firstStart() throws Exception {
        launchLauncher();
        // The launcher shows the agreement during its setup, so it is the latest dialog here.
        Dialog agreement = ShadowDialog.getLatestDialog();
        ((Button) agreement.findViewById(R.id.btn_agree)).performClick();
        // The screen reached after agreeing is cast to MainActivity; any other class throws
        // ClassCastException.
        return (MainActivity) followStarted();
    }

    /** Stops the backend; WorkManager keeps its singleton in statics, which would outlive this Application. */
    public static void stop() throws ReflectiveOperationException {
        // Destroyed as the test's process would end them, so their timers stop with the test.
        for (org.robolectric.android.controller.ActivityController<?> controller : launched) {
            try {
                controller.destroy();
            } catch (RuntimeException ignored) {
                // already destroyed, or it fails to close: the next test starts anew either way
            }
        }
        launched.clear();
        // The same handler that start() hands back, so the next init() again finds the handler
        // that CrashHandler had replaced.
        Thread.setDefaultUncaughtExceptionHandler(com.fenledex.cheetah.util.CrashHandler.sInstance.mDefaultCrashHandler);
        if (backend != null) backend.stop();
        backend = null;
        // Clearing both statics drops the instance tied to this test's Application.
        for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
            Field f = WorkManagerImpl.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
