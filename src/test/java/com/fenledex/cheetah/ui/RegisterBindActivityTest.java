/*
 * Robolectric tests for the screen that attaches an email and a password to the current guest
 * account, opened from the first main screen's btn_op. The successful test checks that the backend
 * wrote both onto the account found by this device's id. The other test checks that a wrong code,
 * a mail already taken and a stopped backend each leave the screen open, and that the refused code
 * left the guest without an email.
 */
package com.fenledex.cheetah.ui;

import static com.fenledex.cheetah.ui.AccountSteps.check;
import static com.fenledex.cheetah.ui.AccountSteps.code;
import static com.fenledex.cheetah.ui.AccountSteps.open;
import static com.fenledex.cheetah.ui.AccountSteps.toastAfter;
import static com.fenledex.cheetah.ui.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenledex.cheetah.AppHost;
import com.fenledex.cheetah.MainApplication;
import com.fenledex.cheetah.SessionSteps;
import com.huiguo.faster.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterBindActivityTest {
    private static final String MAIL = "guest@mail.test";
    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    private RegisterBindActivity bindScreen() throws Exception {
        return open(AppHost.firstStart(), R.id.btn_op, RegisterBindActivity.class);
    }

    /**
     * Types the same password twice and ticks the agreement, so these tests never reach the
     * mismatch or agreement refusals.
     */
    private static void fill(RegisterBindActivity bind, String code, String pwd) {
        type(bind, R.id.et_code, code);
        type(bind, R.id.et_password, pwd);
        type(bind, R.id.et_password_confirm, pwd);
        check(bind, R.id.cb_agree);
    }

    @Test
    public void guestBindsAMailAndSetsAPassword() throws Exception {
        RegisterBindActivity bind = bindScreen();
        type(bind, R.id.et_account, MAIL);
        // The arguments are evaluated before fill runs, so the code is fetched while et_account
        // already holds MAIL.
        fill(bind, code(bind, R.id.btn_get_code, MAIL), "secret1");
        assertEquals("绑定成功", toastAfter(bind, R.id.btn_confirm));
        // Unlike registration, which restarts the main screen, a successful bind finishes this
        // screen.
        assertTrue(bind.isFinishing());
        // The stub's bind action writes email and pwd onto the account that sent the request, not
        // onto a new one, so the guest account is looked up again by device id.
        assertEquals(MAIL, AppHost.backend.account(app.getDeviceID()).email);
        assertEquals("secret1", AppHost.backend.account(app.getDeviceID()).pwd);
    }

    @Test
    public void emptyAccountWrongCodeTakenMailAndNoBackendKeepTheScreen() throws Exception {
        RegisterBindActivity bind = bindScreen();
        assertEquals(app.getString(R.string.error_empty_account), toastAfter(bind, R.id.btn_get_code));
        type(bind, R.id.et_account, MAIL);
        String right = code(bind, R.id.btn_get_code, MAIL);
        // The same choice of 111111 or 222222 always gives a wrong six-digit code.
        fill(bind, right.equals("111111") ? "222222" : "111111", "secret1");
        assertEquals("验证码错误", toastAfter(bind, R.id.btn_confirm));
        // The refused code left the guest without an email.
        assertNull(AppHost.backend.account(app.getDeviceID()).email);

        SessionSteps.registerAccount("taken@mail.test", "x1");
        type(bind, R.id.et_account, "taken@mail.test");
        // The stub's bind send action refuses a contact only when it belongs to a different
        // account.
        assertEquals("该账号已被注册", toastAfter(bind, R.id.btn_get_code));

        AppHost.backend.stop();
        type(bind, R.id.et_account, MAIL);
        fill(bind, right, "secret1");
        assertEquals(app.getString(R.string.error_access), toastAfter(bind, R.id.btn_confirm));
        // A failed request leaves the screen open for another try.
        assertFalse(bind.isFinishing());
        // Without a config the agreement and privacy links have nowhere to go.
        app.configEntity = null;
        // Clears the queued started activities so that the null check below sees only what the two
        // clicks start.
        shadowOf(app).clearNextStartedActivities();
        bind.findViewById(R.id.tv_agreement).performClick();
        bind.findViewById(R.id.tv_privacy).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
