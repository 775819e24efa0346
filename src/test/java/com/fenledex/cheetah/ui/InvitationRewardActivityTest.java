/*
 * Tests redeeming an invitation code on the reward screen opened from the main screen. It covers
 * the empty and unknown-code refusals, then fills the field by scanning: the camera permission
 * request, the scanner start and its result. Submitting the code makes the backend record the
 * inviter for this device. The app then logs in again and takes the inviter's id into its user
 * entity.
 */
package com.fenledex.cheetah.ui;

import static com.fenledex.cheetah.SessionSteps.count;
import static com.fenledex.cheetah.ui.ReferralSteps.app;
import static com.fenledex.cheetah.ui.ReferralSteps.open;
import static com.fenledex.cheetah.ui.ReferralSteps.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import com.fenledex.cheetah.AppHost;
import com.huiguo.faster.R;
import com.yzq.zxinglibrary.android.CaptureActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class InvitationRewardActivityTest {
    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void scannedCodeIsRedeemedAndTheUserLoggedInAgain() throws Exception {
        InvitationRewardActivity reward = (InvitationRewardActivity) open(AppHost.firstStart().findViewById(R.id.layout_invitation_reward));
        String devid = app().getDeviceID();
        // ReferralSteps.join registers another account, phone2, on the backend; its reply carries
        // user_tgid, the code this device redeems.
        String code = ReferralSteps.join("phone2", "").get("user_tgid").getAsString();
        EditText field = reward.findViewById(R.id.et_invitation_code);

        reward.findViewById(R.id.btn_confirm).performClick();
        waitToast(app().getString(R.string.input_invitation_code_hint));
        // An empty field is refused on the device without a user_tg_sumbit request.
        assertNull(AppHost.backend.lastRequest("user_tg_sumbit"));
        field.setText("NOSUCH");
        reward.findViewById(R.id.btn_confirm).performClick();
        // An unknown code passes the local check and is refused by the backend.
        waitToast("邀请码无效");

        reward.findViewById(R.id.tv_scan).performClick();
        // Without camera permission, the scan tap only requests it, with request code 7.
        assertEquals(7, shadowOf(reward).getLastRequestedPermission().requestCode);
        // only the permission request, not the scanner
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(reward).getNextStartedActivityForResult().intent.getAction());
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // The test grants the permission and delivers the result itself; the screen then starts
        // the scanner for request 5.
        reward.onRequestPermissionsResult(7, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        IntentForResult scan = shadowOf(reward).getNextStartedActivityForResult();
        assertEquals(5, scan.requestCode);
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner returns its text in the codedContent extra, which the screen copies into the
        // field.
        shadowOf(reward).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", code));
        assertEquals(code, field.getText().toString());

        // Counts this device's logins so far, so a relogin after submitting can be shown.
        long logins = count("user_reg_auto", "devid", devid);
        reward.findViewById(R.id.btn_confirm).performClick();
        waitToast("邀请码提交成功");
        assertTrue(reward.isFinishing());
        int inviter = AppHost.backend.account("phone2").id;
        // The backend now names phone2 as this device's inviter.
        assertEquals(inviter, AppHost.backend.account(devid).inviterId);
        // at least the relogin after the code (an expired account's countdown may relogin once more meanwhile)
        assertTrue(count("user_reg_auto", "devid", devid) > logins);
        // The relogin loaded the inviter's id into userEntity.userSxid.
        assertEquals(inviter, app().userEntity.userSxid);
    }
}
