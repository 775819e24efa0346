/*
 * Robolectric tests for logging a guest session into another account through two screens: the
 * login screen in switch mode, and SwitchAccountActivity launched directly. They also cover the
 * mobile register and mobile bind screens, launched by intent. setUp registers MAIL with password
 * secret1 on the backend, so every test has an account to switch to. Each test checks both what
 * the screen shows and what the backend recorded.
 */
package com.fenledex.cheetah.ui;

import static com.fenledex.cheetah.ui.AccountSteps.code;
import static com.fenledex.cheetah.ui.AccountSteps.open;
import static com.fenledex.cheetah.ui.AccountSteps.toastAfter;
import static com.fenledex.cheetah.ui.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import com.fenledex.cheetah.AppHost;
import com.fenledex.cheetah.MainApplication;
import com.fenledex.cheetah.SessionSteps;
import com.huiguo.faster.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Switch account (login mode 2, SwitchAccountActivity) and the orphan mobile register / bind screens. */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountActivityTest {
    private static final String MAIL = "me@mail.test";
    private static final String MOBILE = "13800000003";
    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
        SessionSteps.registerAccount(MAIL, "secret1");
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /**
     * Only types the two fields; the caller presses the button through toastAfter to read the
     * resulting toast.
     */
    private static void login(Activity a, String account, String pwd) {
        type(a, R.id.et_account, account);
        type(a, R.id.et_password, pwd);
    }

    /**
     * Builds the expected toast from the switch-account label resource followed by 成功, so a change
     * to the label's wording does not break the test.
     */
    private String switched() {
        return app.getString(R.string.line_switch_account_desc) + "成功";
    }

    @Test
    public void guestSwitchesToAnAccountFromTheDrawerAndFromTheOrphanScreen() throws Exception {
        LoginActivity login = open(AppHost.firstStart(), R.id.layout_switch_account, LoginActivity.class);
        login(login, MAIL, "secret1");
        assertEquals(switched(), toastAfter(login, R.id.btn_login));
        assertTrue(login.isFinishing());
        // The user is replaced asynchronously, so this waits until app.userEntity carries MAIL,
        // which the stub's login reply includes as email.
        AppHost.waitUntil("the account's user", () -> app.userEntity != null && MAIL.equals(app.userEntity.email));
        // The test expects switching accounts to leave no sign_in_date in the prefs.
        assertNull(SessionSteps.prefs().getString("sign_in_date", null));

        SwitchAccountActivity sw = AppHost.launch(SwitchAccountActivity.class, new Intent(app, SwitchAccountActivity.class));
        // Counts matching requests instead of reading lastRequest, because the earlier login sent
        // the same username and password and lastRequest could not tell the two requests apart.
        long before = SessionSteps.count("user_login", "username", MAIL, "password", "secret1");
        login(sw, MAIL, "secret1");
        assertEquals(switched(), toastAfter(sw, R.id.btn_login));
        assertTrue(sw.isFinishing());
        assertTrue(SessionSteps.count("user_login", "username", MAIL, "password", "secret1") > before);
    }

    @Test
    public void orphanMobileScreensRegisterAMobileAndBindOneToTheGuest() throws Exception {
        AppHost.firstStart();
        RegisterMobileActivity reg = AppHost.launch(RegisterMobileActivity.class, new Intent(app, RegisterMobileActivity.class));
        type(reg, R.id.et_mobile, MOBILE);
        // The code is fetched while et_mobile already holds MOBILE, and it is typed straight into
        // et_code.
        type(reg, R.id.et_code, code(reg, R.id.btn_get_code, MOBILE));
        type(reg, R.id.et_password, "pw1234");
        type(reg, R.id.et_password_confirm, "pw1234");
        assertEquals("注册成功", toastAfter(reg, R.id.btn_confirm));
        // The stub stored the typed password on the account it now finds by that mobile.
        assertEquals("pw1234", AppHost.backend.account(MOBILE).pwd);

        RegisterMobileBindActivity bind = AppHost.launch(RegisterMobileBindActivity.class,
                new Intent(app, RegisterMobileBindActivity.class));
        // A different number is used because MOBILE now belongs to the account just registered,
        // and the stub's bind send refuses a contact owned by another account.
        type(bind, R.id.et_mobile, "13900000004");
        type(bind, R.id.et_code, code(bind, R.id.btn_get_code, "13900000004"));
        type(bind, R.id.et_password, "pw5678");
        type(bind, R.id.et_password_confirm, "pw5678");
        assertEquals("绑定成功", toastAfter(bind, R.id.btn_confirm));
        // The bound mobile is set on the device's guest account, not on a new one.
        assertEquals("13900000004", AppHost.backend.account(app.getDeviceID()).mobile);
    }

    @Test
    public void refusalsEmptyFieldsAndNoBackendKeepTheScreens() throws Exception {
        LoginActivity login = open(AppHost.firstStart(), R.id.layout_switch_account, LoginActivity.class);
        login(login, MAIL, "wrong1");
        // The stub gives the same 账号或密码错误 for an unknown user, an empty field and a wrong
        // password.
        assertEquals("账号或密码错误", toastAfter(login, R.id.btn_login));
        SwitchAccountActivity sw = AppHost.launch(SwitchAccountActivity.class, new Intent(app, SwitchAccountActivity.class));
        login(sw, MAIL, "wrong1");
        assertEquals("账号或密码错误", toastAfter(sw, R.id.btn_login));

        RegisterMobileActivity reg = AppHost.launch(RegisterMobileActivity.class, new Intent(app, RegisterMobileActivity.class));
        // The mobile screen uses its own resources (error_mobile_empty, error_code_empty), not
        // those of the email screens.
        assertEquals(app.getString(R.string.error_mobile_empty), toastAfter(reg, R.id.btn_get_code));
        type(reg, R.id.et_mobile, MOBILE);
        assertEquals(app.getString(R.string.error_code_empty), toastAfter(reg, R.id.btn_confirm));
        // "1" only fills the code field; the passwords differ, so the mismatch refusal appears
        // without any code being checked.
        type(reg, R.id.et_code, "1");
        type(reg, R.id.et_password, "a1");
        type(reg, R.id.et_password_confirm, "a2");
        assertEquals(app.getString(R.string.error_password_not_equals), toastAfter(reg, R.id.btn_confirm));

        AppHost.backend.stop();
        // sw stayed open after the wrong password and is reused here with the right one, so only
        // the stopped backend can fail the login.
        login(sw, MAIL, "secret1");
        assertEquals(app.getString(R.string.error_access), toastAfter(sw, R.id.btn_login));
        // Neither screen finished after any of these refusals.
        assertFalse(login.isFinishing() || sw.isFinishing());
    }
}
