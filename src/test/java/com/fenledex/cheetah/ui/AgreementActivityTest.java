/*
 * Checks that the user centre's agreement entry opens a screen loading the bundled agreement.htm
 * asset in its web view, and that the back control finishes it. A first start runs before the user
 * centre is launched directly.
 */
package com.fenledex.cheetah.ui;

import static com.fenledex.cheetah.ui.AccountSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import com.fenledex.cheetah.AppHost;
import com.fenledex.cheetah.MainApplication;
import com.huiguo.faster.R;
import java.io.InputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {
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
    public void userCentreOpensTheBundledAgreementAndBackCloses() throws Exception {
        AppHost.firstStart();
        UserInfoActivity centre = AppHost.launch(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
        AgreementActivity agreement = open(centre, R.id.layout_agreement, AgreementActivity.class);
        WebView web = agreement.findViewById(R.id.webv_agreement);
        // The web view loads from the APK's assets, not from the backend.
        assertEquals("file:///android_asset/agreement.htm", shadowOf(web).getLastLoadedUrl());
        try (InputStream page = app.getAssets().open("agreement.htm")) {
            // The asset exists and has at least one byte.
            assertTrue(page.read() >= 0);
        }
        agreement.findViewById(R.id.img_back).performClick();
        // isFinishing shows that back called finish() on the screen.
        assertTrue(agreement.isFinishing());
    }
}
