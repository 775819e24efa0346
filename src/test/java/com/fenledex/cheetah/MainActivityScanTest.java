/*
 * One test walks the drawer's scan entry through the camera permission. While the permission is
 * missing, the click only asks for it with request code 7, and a denial shows the
 * open_camera_permission toast and starts no scanner. A grant starts CaptureActivity for result
 * code 5, and its "codedContent" result is shown as a toast. AppHost starts and stops the app
 * around the test.
 */
package com.fenledex.cheetah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import com.huiguo.faster.R;
import com.yzq.zxinglibrary.android.CaptureActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityScanTest {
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
     * Calls the permission callback directly with code 7, as the system would after its dialog
     * closes.
     */
    private static void answer(MainActivity main, int result) {
        main.onRequestPermissionsResult(7, new String[] {Manifest.permission.CAMERA}, new int[] {result});
    }

    @Test
    public void drawerScanAsksForTheCameraThenShowsTheScannedText() throws Exception {
        MainActivity main = AppHost.firstStart();
        main.findViewById(R.id.layout_scan).performClick();
        assertEquals(7, shadowOf(main).getLastRequestedPermission().requestCode);
        // only the permission request, not the scanner
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        answer(main, PackageManager.PERMISSION_DENIED);
        assertEquals(app.getString(R.string.open_camera_permission), ShadowToast.getTextOfLatestToast());
        IntentForResult last = shadowOf(main).peekNextStartedActivityForResult();
        // Either nothing further was started, or it was not the scanner's request code 5.
        assertTrue(last == null || last.requestCode != 5);

        // Granting in the shadow first lets the app's own permission check agree with the answer
        // passed next.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        answer(main, PackageManager.PERMISSION_GRANTED);
        IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(5, scan.requestCode);
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Delivers RESULT_OK for the scan's intent, as CaptureActivity would on finishing.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", "scanned text 42"));
        assertEquals("scanned text 42", ShadowToast.getTextOfLatestToast());

        // Once granted, the drawer entry opens the scanner at once.
        main.findViewById(R.id.layout_scan).performClick();
        assertEquals(5, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }
}
