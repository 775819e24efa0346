/*
 * Drives the group change screen through Robolectric against the backend that AppHost starts
 * before each test and stops after it. Each test starts the app, may grant paid time on the
 * backend, opens the screen by explicit intent, and then polls with waitUntil, because the
 * screen's requests finish off the main thread. The first test checks the groups and the remaining
 * change count before and after confirming. The second covers the refusal for a non-member and the
 * failure when the server is stopped.
 */
package com.fenledex.cheetah.ui;

import static com.fenledex.cheetah.ui.BuyPanelActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import com.fenledex.cheetah.AppHost;
import com.fenledex.cheetah.MainApplication;
import com.huiguo.faster.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeGroupActivityTest {
    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /** The screen is an orphan: started by an explicit intent, as Android would. */
    private ChangeGroupActivity open() {
        return AppHost.launch(ChangeGroupActivity.class, new Intent(app, ChangeGroupActivity.class));
    }

    @Test
    public void vipMemberSeesTheChangeAndConfirmsIt() throws Exception {
        AppHost.firstStart();
        // 30 * 86400 seconds is thirty days of paid time, which gives the account the VIP group
        // that the screen then offers to change.
        AppHost.backend.grantPaidTime(app.userEntity.accessKey, 30 * 86400L);
        ChangeGroupActivity change = open();
        AppHost.waitUntil("change info", () -> change.layoutInfo.getVisibility() == View.VISIBLE);
        assertEquals("VIP会员", text(change, R.id.tv_group_name_before));
        assertEquals("SVIP会员", text(change, R.id.tv_group_name_after));
        // The expected count text is built from the two resource halves around %d, so it follows
        // whatever wording the strings hold; one confirmed change takes the count from 2 to 1.
        String times = app.getString(R.string.vip_type_turn_pre) + " %d " + app.getString(R.string.vip_type_turn_after);
        assertEquals(String.format(times, 2), text(change, R.id.tv_change_times));
        // The info request must carry the app's current language as its lang parameter.
        assertEquals(String.valueOf(app.getCurrentAppLanguage()), AppHost.backend.lastRequest("user_vip_change_info").get("lang"));

        change.btnConfirm.performClick();
        AppHost.waitUntil("change answer", () -> "转换成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("SVIP会员", text(change, R.id.tv_group_name_before));
        assertEquals(String.format(times, 1), text(change, R.id.tv_change_times));
        assertEquals(4, AppHost.backend.account(app.userEntity.accessKey).vipGroup);
        // Logged in again: the app now knows the new group.
        assertEquals("SVIP会员", app.userEntity.groupName);
    }

    @Test
    public void nonMemberIsRefusedAndAGoneServerGivesAnAccessError() throws Exception {
        AppHost.firstStart();
        ChangeGroupActivity change = open();
        // Without paid time the info request is refused with a toast, and the info layout stays
        // hidden.
        AppHost.waitUntil("refusal", () -> "仅会员可以转换类型".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, change.layoutInfo.getVisibility());

        // Once the backend is stopped, the confirm request cannot connect, and this shows as the
        // error_access string rather than as a server message.
        AppHost.backend.stop();
        change.btnConfirm.performClick();
        AppHost.waitUntil("access error", () -> app.getString(R.string.error_access).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, change.layoutInfo.getVisibility());
    }
}
