/*
 * Robolectric tests for the invite page, launched directly by intent after a first start. They
 * cover its expiry line, invite QR code and link, copy and save, the page when there is no user,
 * and the invited-users list. The expected link is the config's promoteUrl followed by the device
 * account's tgid, and the first test checks that it points at the running backend's reg path with
 * the yqm parameter.
 */
package com.fenledex.cheetah.ui;

import static com.fenledex.cheetah.ui.ReferralSteps.app;
import static com.fenledex.cheetah.ui.ReferralSteps.open;
import static com.fenledex.cheetah.ui.ReferralSteps.qrText;
import static com.fenledex.cheetah.ui.ReferralSteps.waitText;
import static com.fenledex.cheetah.ui.ReferralSteps.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;
import com.fenledex.cheetah.AppHost;
import com.fenledex.cheetah.SessionSteps;
import com.huiguo.faster.R;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.firstStart();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    private static ShareActivity invitePage() {
        // Opened directly by intent and not from a menu, so each call gives a fresh page.
        return AppHost.launch(ShareActivity.class, new Intent(app(), ShareActivity.class));
    }

    @Test
    public void invitePageShowsTheInviteQrCopiesTheLinkAndSavesTheQr() throws Exception {
        ShareActivity share = invitePage();
        String devid = app().getDeviceID();
        // For a new account the stub's user_endtime is the registration time, because endTime
        // starts equal to regTime and the later of the two is shown.
        assertEquals(app().getString(R.string.line_over_time_desc) + AppHost.backend.user(devid).get("user_endtime").getAsString(),
                ((TextView) share.findViewById(R.id.tv_over_time)).getText().toString());
        String link = app().configEntity.promoteUrl + AppHost.backend.account(devid).tgid;
        // url() ends in /client.php, so removing that part leaves the backend's base address.
        assertTrue(link, link.startsWith(AppHost.backend.url().replace("/client.php", "") + "/reg?yqm="));
        assertEquals(link, qrText(share.qrCode));

        share.findViewById(R.id.btn_copy).performClick();
        assertEquals(link, app().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        waitToast(app().getString(R.string.copy_success));

        File saved = new File(Environment.getExternalStorageDirectory(), "ABC/ShareQRCode.jpg");
        // No permission is granted in this test, yet the second press writes the file; only the
        // storage state changes between the two presses.
        share.findViewById(R.id.btn_save).performClick();
        waitToast("二维码保存失败"); // no storage mounted
        assertFalse(saved.exists());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        share.findViewById(R.id.btn_save).performClick();
        assertTrue(saved.length() > 0);
        // After a save that succeeds, a dialog is showing with the saved path.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString()
                .endsWith(saved.getPath()));
    }

    @Test
    public void withoutAUserThePageOpensWithNothingToShare() throws Exception {
        // A next start at which the device is refused: the config is there, no user is.
        SessionSteps.nextStart();
        SessionSteps.loginScreen();
        // Confirms that this start really left the app without a user.
        assertNull(app().userEntity);
        ShareActivity share = invitePage();
        // With no user there is no QR code, and copy puts nothing on the clipboard; the page still
        // opens.
        assertNull(share.qrCode);
        share.findViewById(R.id.btn_copy).performClick();
        assertFalse(app().getSystemService(ClipboardManager.class).hasPrimaryClip());
    }

    @Test
    public void invitedUsersListShowsWhoJoinedWithMyCodeOrTheAccessError() throws Exception {
        // One user joins with this device's tgid and the other with an empty code; the stub's
        // newAccount only matches a non-empty yqm, so the second user has no inviter.
        String mine = ReferralSteps.join("phone2", AppHost.backend.account(app().getDeviceID()).tgid).get("user_name").getAsString();
        String other = ReferralSteps.join("phone3", "").get("user_name").getAsString();
        ShareListActivity list = (ShareListActivity) open(invitePage().findViewById(R.id.tv_share_list));
        waitText(list.getWindow().getDecorView(), mine);
        // The stub's user_mytgs lists only accounts whose inviterId is this account, so the count
        // is 1 and the other user's name is absent.
        assertEquals("1", ((TextView) list.findViewById(R.id.tv_count)).getText().toString());
        assertFalse(ReferralSteps.texts(list.getWindow().getDecorView()).contains(other + "\n"));

        AppHost.backend.stop();
        // A fresh invite page opens the list while the backend is stopped, and the list reports
        // error_access.
        open(invitePage().findViewById(R.id.tv_share_list));
        waitToast(app().getString(R.string.error_access));
    }
}
