package com.fenledex.cheetah.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import androidx.test.core.app.ApplicationProvider;
import com.fenledex.cheetah.AppHost;
import com.fenledex.cheetah.MainApplication;
import com.huiguo.faster.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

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

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Button agree = dialog.findViewById(R.id.btn_agree);
        assertNotNull(dialog.findViewById(R.id.btn_refused));
        assertNull(app.alcedoService);

        agree.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(app.alcedoService);
        assertEquals(Boolean.TRUE, app.getSharedPreferences("alcedo", 0).getAll().get("agreement_is_agree"));
    }
}
