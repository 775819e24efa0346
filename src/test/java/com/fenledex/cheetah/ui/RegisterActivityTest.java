/*
 * Robolectric tests that drive the email registration screen the way a user reaches it: from the
 * first main screen, through the drawer's switch-account entry, to the login screen and its
 * register button. Each test types into fields and presses buttons, then reads back toasts,
 * started intents and the state and request log that AppHost.backend keeps. The first test follows
 * the successful path through to the relogin of the main screen. The second walks every refusal in
 * the order the screen checks them, ending with a stopped backend and a missing config.
 */
package com.fenledex.cheetah.ui;

import static com.fenledex.cheetah.ui.AccountSteps.check;
import static com.fenledex.cheetah.ui.AccountSteps.code;
import static com.fenledex.cheetah.ui.AccountSteps.open;
import static com.fenledex.cheetah.ui.AccountSteps.started;
import static com.fenledex.cheetah.ui.AccountSteps.toastAfter;
import static com.fenledex.cheetah.ui.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.fenledex.cheetah.AppHost;
import com.fenledex.cheetah.MainActivity;
import com.fenledex.cheetah.MainApplication;
import com.huiguo.faster.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private static final String MAIL = "new@mail.test";
    /**
     * The application AppHost.start returns; tests read its configEntity and string resources, and
     * the second test sets configEntity to null in place.
     */
    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /** Drawer "switch account" -> login (mode 2) -> register. */
    private RegisterActivity registerScreen() throws Exception {
        MainActivity main = AppHost.firstStart();
        LoginActivity login = open(main, R.id.layout_switch_account, LoginActivity.class);
        // Checks that the drawer entry opened login in mode 2 before going on, so a change in how
        // the drawer opens login fails here and not at a later step.
        assertEquals(2, login.mode);
        return open(login, R.id.btn_register, RegisterActivity.class);
    }

    /**
     * Fills everything but the account, which is typed separately because a code has to be fetched
     * for it first.
     */
    private static void fill(RegisterActivity reg, String code, String pwd, String confirm) {
        type(reg, R.id.et_code, code);
        type(reg, R.id.et_password, pwd);
        type(reg, R.id.et_password_confirm, confirm);
    }

    @Test
    public void registerByMailCodeLogsInAndRestartsTheMainScreen() throws Exception {
        RegisterActivity reg = registerScreen();
        reg.findViewById(R.id.tv_agreement).performClick();
        Intent agreement = started(WebViewActivity.class);
        // Both links must open WebViewActivity with the config's URL in the "url" extra; the
        // endsWith check also fixes what the agreement URL looks like, beyond matching whatever
        // the config holds.
        assertEquals(app.configEntity.userAgreementUrl, agreement.getStringExtra("url"));
        assertTrue(agreement.getStringExtra("url").endsWith("/agreement.htm"));
        reg.findViewById(R.id.tv_privacy).performClick();
        assertEquals(app.configEntity.privacyUrl, started(WebViewActivity.class).getStringExtra("url"));

        type(reg, R.id.et_account, MAIL);
        // Java evaluates the arguments before fill runs, so code(...) fetches a code for MAIL
        // while et_account already holds MAIL and the code fields are still empty.
        fill(reg, code(reg, R.id.btn_get_code, MAIL), "secret1", "secret1");
        // Without this tick confirm stops with error_no_agree, as the second test shows.
        check(reg, R.id.cb_agree);
        assertEquals("注册成功", toastAfter(reg, R.id.btn_confirm));
        Intent relogin = started(MainActivity.class);
        // On success the screen restarts MainActivity with the relogin action instead of just
        // finishing.
        assertEquals("com.flybird.alcedo.action.relogin", relogin.getAction());
        // The backend stored the typed password on the new account, and the last user_login
        // carried the new mail, so the app logged in as that account straight after registering.
        assertEquals("secret1", AppHost.backend.account(MAIL).pwd);
        assertEquals(MAIL, AppHost.backend.lastRequest("user_login").get("username"));
    }

    @Test
    public void emptyFieldsUnagreedWrongCodeTakenMailAndNoBackendAreTold() throws Exception {
        RegisterActivity reg = registerScreen();
        assertEquals(app.getString(R.string.error_empty_account), toastAfter(reg, R.id.btn_get_code));
        assertEquals(app.getString(R.string.error_empty_account), toastAfter(reg, R.id.btn_confirm));
        type(reg, R.id.et_account, MAIL);
        assertEquals(app.getString(R.string.error_empty_code), toastAfter(reg, R.id.btn_confirm));
        // "1" is only a non-empty placeholder; the code is not checked against the backend until
        // every local check has passed.
        fill(reg, "1", "", "");
        assertEquals(app.getString(R.string.error_empty_password), toastAfter(reg, R.id.btn_confirm));
        fill(reg, "1", "secret1", "secret2");
        assertEquals(app.getString(R.string.error_password_confirm), toastAfter(reg, R.id.btn_confirm));
        fill(reg, "1", "secret1", "secret1");
        assertEquals(app.getString(R.string.error_no_agree), toastAfter(reg, R.id.btn_confirm));

        String right = code(reg, R.id.btn_get_code, MAIL);
        check(reg, R.id.cb_agree);
        // The stub's codes are 100000 + nextInt(900000), so always six digits from 100000 to
        // 999999; whichever of 111111 and 222222 differs from the sent code is therefore always
        // wrong.
        fill(reg, right.equals("111111") ? "222222" : "111111", "secret1", "secret1");
        assertEquals("验证码错误", toastAfter(reg, R.id.btn_confirm));
        // The refused submit created no account for MAIL.
        assertEquals(null, AppHost.backend.account(MAIL));

        // Registering another mail first makes the stub's send action answer 该账号已被注册, because that
        // contact already belongs to a different account.
        com.fenledex.cheetah.SessionSteps.registerAccount("old@mail.test", "x1");
        type(reg, R.id.et_account, "old@mail.test");
        assertEquals("该账号已被注册", toastAfter(reg, R.id.btn_get_code));

        AppHost.backend.stop();
        type(reg, R.id.et_account, MAIL);
        // right is still the code sent for MAIL, so the stopped backend is the only reason left
        // for this submit to fail.
        fill(reg, right, "secret1", "secret1");
        assertEquals(app.getString(R.string.error_access), toastAfter(reg, R.id.btn_confirm));
        // A failed request leaves the screen open for another try.
        assertFalse(reg.isFinishing());
        // Without a config the agreement and privacy links have nowhere to go.
        app.configEntity = null;
        // Clears the queued started activities so that the null check below sees only what the two
        // clicks start.
        shadowOf(app).clearNextStartedActivities();
        reg.findViewById(R.id.tv_agreement).performClick();
        reg.findViewById(R.id.tv_privacy).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
