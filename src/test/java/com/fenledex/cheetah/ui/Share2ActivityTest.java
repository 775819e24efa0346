/*
 * Robolectric tests for the promoter dashboard opened from the main screen's drawer: its figures,
 * its invite QR code, copying and saving the invite link, and the three lists behind its tiles.
 * setUp makes this device's user a promoter through ReferralSteps.promoterMain and reads the
 * account's tgid. The tests append tgid to the config's promoteUrl to get the link they expect.
 * dashboard and text are static because Share2WithdrawActivityTest reuses them.
 */
package com.fenledex.cheetah.ui;

import static com.fenledex.cheetah.ui.ReferralSteps.app;
import static com.fenledex.cheetah.ui.ReferralSteps.open;
import static com.fenledex.cheetah.ui.ReferralSteps.waitText;
import static com.fenledex.cheetah.ui.ReferralSteps.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.fenledex.cheetah.ui.ReferralSteps.qrText;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import com.fenledex.cheetah.AppHost;
import com.fenledex.cheetah.MainActivity;
import com.huiguo.faster.R;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Share2ActivityTest {
    private MainActivity main;
    /**
     * This device account's invite code as the backend holds it.
     */
    private String tgid;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        main = ReferralSteps.promoterMain();
        tgid = AppHost.backend.account(app().getDeviceID()).tgid;
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The dashboard from the drawer, once its figures have come. */
    static Share2Activity dashboard(MainActivity main) throws Exception {
        View entry = main.findViewById(R.id.layout_share2);
        // The drawer entry has to be visible for this user before it can be opened.
        assertEquals(View.VISIBLE, entry.getVisibility());
        Share2Activity share = (Share2Activity) open(entry);
        // The figures arrive from the backend asynchronously, so this waits for the balance; 3.0
        // is the income of the one paid invitee that every caller adds before calling.
        AppHost.waitUntil("the figures", () -> "3.0".equals(text(share, R.id.share_balance)));
        return share;
    }

    @Test
    public void dashboardShowsFiguresAndQrAndCopiesAndSavesTheLink() throws Exception {
        ReferralSteps.paidInvitee(tgid);
        Share2Activity share = dashboard(main);
        // The stub's tgfl_index sums withdrawals (none yet), today's income rows for this inviter
        // and invitees registered today; paidInvitee joined and paid today, so income equals the
        // balance and the count is 1.
        assertEquals("0.0", text(share, R.id.tv_share_withdrawn));
        assertEquals("3.0", text(share, R.id.tv_share_income_today));
        assertEquals("1", text(share, R.id.tv_share_registered_today));
        String link = app().configEntity.promoteUrl + tgid;
        // The QR code must encode exactly the invite link.
        assertEquals(link, qrText(share.getQrCode()));

        share.findViewById(R.id.btn_copy).performClick();
        assertEquals(link, app().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        waitToast(app().getString(R.string.copy_success));

        share.findViewById(R.id.btn_save).performClick();
        // Saving first asks for storage permission with request code 12; the test mounts storage,
        // grants the permission and then delivers the result itself, because Robolectric does not
        // call onRequestPermissionsResult on its own.
        assertEquals(12, shadowOf(share).getLastRequestedPermission().requestCode);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share.onRequestPermissionsResult(12, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        File saved = new File(Environment.getExternalStorageDirectory(), "ABC/ShareQRCode.jpg");
        assertTrue(saved.length() > 0);
        // The dialog after saving names the file that was written.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString().endsWith(saved.getPath()));

        // The main screen's share icon opens the same dashboard; with the server not known yet it
        // is found first.
        app().serverDomain = "";
        Share2Activity again = (Share2Activity) open(main.findViewById(R.id.img_share));
        // Waiting for the balance again shows that the lookup of the server ended at the same
        // backend.
        AppHost.waitUntil("the figures", () -> "3.0".equals(text(again, R.id.share_balance)));
    }

    @Test
    public void listsShowInvitedUsersIncomeAndRegistrations() throws Exception {
        // The invitee's user name, from the user JSON that paidInvitee returns.
        String name = ReferralSteps.paidInvitee(tgid).get("user_name").getAsString();
        Share2Activity share = dashboard(main);
        // Formatted the way the stub writes list dates, yyyy-MM-dd, so the rows can be found by
        // today's date.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        Activity users = open(share.findViewById(R.id.tv_share_list));
        waitText(users.getWindow().getDecorView(), name);
        assertEquals("1", text(users, R.id.tv_count));

        Activity income = open(share.findViewById(R.id.layout_share_income_today));
        waitText(income.getWindow().getDecorView(), today);
        String rows = ReferralSteps.texts(income.getWindow().getDecorView());
        // The income row shows the invitee's recharge and the income from it, each at two decimals
        // as the stub's money formats them; rows is passed as the failure message so that a
        // mismatch shows every text found.
        assertTrue(rows, rows.contains("15.00\n") && rows.contains("3.00\n"));

        Activity registered = open(share.findViewById(R.id.layout_share_registered_today));
        waitText(registered.getWindow().getDecorView(), today);
        // The registrations list has a row for today carrying the same 3.00 income.
        assertTrue(ReferralSteps.texts(registered.getWindow().getDecorView()).contains("3.00\n"));
    }
}
