package com.fenledex.cheetah;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.impl.WorkManagerImpl;
import backend.StubBackend;
import com.fenledex.cheetah.sdk.strongswan.logic.VpnStateService;
import com.fenledex.cheetah.service.AlcedoService;
import java.lang.reflect.Field;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a device gives the app and Robolectric leaves to the test: a fresh stand-in backend named in the app's
 * own "server_domain" setting (MainApplication.init() reads it, as at a start), and the services that
 * bindService hands out. Call start() before a test and stop() after it.
 */
public final class AppHost {
    public static StubBackend backend;

    private AppHost() {}

    public static MainApplication start() throws java.io.IOException {
        MainApplication app = ApplicationProvider.getApplicationContext();
        backend = new StubBackend();
        backend.start(0);
        app.getSharedPreferences("alcedo", Context.MODE_PRIVATE).edit()
                .putString("server_domain", backend.url()).commit();
        app.init();
        host(app, VpnStateService.class);
        host(app, AlcedoService.class);
        return app;
    }

    private static <T extends Service> void host(MainApplication app, Class<T> cls) {
        T service = Robolectric.buildService(cls).create().get();
        Intent intent = new Intent(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, cls), service.onBind(intent));
    }

    /** Stops the backend; WorkManager keeps its singleton in statics, which would outlive this Application. */
    public static void stop() throws ReflectiveOperationException {
        if (backend != null) backend.stop();
        backend = null;
        for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
            Field f = WorkManagerImpl.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
