/*
 * Tests password reset through the screens that do it: the mail-code screen reached from login,
 * the mobile-code screen, and the two-step retrieve pair. setUp registers MAIL with password
 * old111 on the backend. Each test walks a form with the AccountSteps helpers: type fills a field,
 * code clicks get-code and returns the code the backend sent, and toastAfter clicks and returns
 * the toast. The test then checks the backend's stored password and that the screen finished. The
 * last test steps through each refusal in the order the screen checks its fields.
 */
package com.fenledex.cheetah.ui;

import static com.fenledex.cheetah.ui.AccountSteps.code;
import static com.fenledex.cheetah.ui.AccountSteps.open;
import static com.fenledex.cheetah.ui.AccountSteps.toastAfter;
import static com.fenledex.cheetah.ui.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {
    private static final String MAIL = "me@mail.test";
    private static final String MOBILE = "13800000000";
    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
        // Every test changes this account's password, so each one starts from old111; the failure
        // test relies on it to show nothing changed.
        SessionSteps.registerAccount(MAIL, "old111");
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /**
     * Puts the same value in both password fields; a caller overwrites et_password_confirm
     * afterward to force a mismatch.
     */
    private static void fill(android.app.Activity a, String code, String pwd) {
        type(a, R.id.et_code, code);
        type(a, R.id.et_password, pwd);
        type(a, R.id.et_password_confirm, pwd);
    }

    @Test
    public void forgotPasswordOnTheLoginScreenResetsItByMailCode() throws Exception {
        FindPasswordActivity find = open(SessionSteps.loginScreen(), R.id.tv_retrieve_password,
                FindPasswordActivity.class);
        type(find, R.id.et_account, MAIL);
        fill(find, code(find, R.id.btn_get_code, MAIL), "new111");
        assertEquals("密码已重置", toastAfter(find, R.id.btn_confirm));
        assertTrue(find.isFinishing());
        assertEquals("new111", AppHost.backend.account(MAIL).pwd);
    }

    @Test
    public void orphanMobileScreenResetsByMobileCode() throws Exception {
        // The mobile screen finds the account by number, so the number is attached to the mail
        // account on the backend first.
        AppHost.backend.account(MAIL).mobile = MOBILE;
        AppHost.firstStart();
        MobileFindPasswordActivity find = AppHost.launch(MobileFindPasswordActivity.class,
                new Intent(app, MobileFindPasswordActivity.class));
        type(find, R.id.et_mobile, MOBILE);
        fill(find, code(find, R.id.btn_get_code, MOBILE), "new222");
        assertEquals("密码已重置", toastAfter(find, R.id.btn_confirm));
        assertTrue(find.isFinishing());
        assertEquals("new222", AppHost.backend.account(MAIL).pwd);
    }

    @Test
    public void orphanRetrieveScreensSendTheCodeThenResetWithIt() throws Exception {
        AppHost.firstStart();
        RetrievePasswordGetCodeActivity get = AppHost.launch(RetrievePasswordGetCodeActivity.class,
                new Intent(app, RetrievePasswordGetCodeActivity.class));
        type(get, R.id.et_account, MAIL);
        // Sending the code opens the second screen; the test reads the code the backend last sent
        // to MAIL and fills only the code and one new password there.
        RetrievePasswordActivity retrieve = open(get, R.id.btn_send_code, RetrievePasswordActivity.class);
        type(retrieve, R.id.et_code, AppHost.backend.lastCode(MAIL));
        type(retrieve, R.id.et_new_password, "new333");
        assertEquals("密码已重置", toastAfter(retrieve, R.id.btn_confirm));
        assertTrue(retrieve.isFinishing());
        assertEquals("new333", AppHost.backend.account(MAIL).pwd);
    }

    @Test
    public void emptyFieldsMismatchWrongCodeUnknownAccountAndNoBackendAreTold() throws Exception {
        AppHost.firstStart();
        FindPasswordActivity find = AppHost.launch(FindPasswordActivity.class, FindPasswordActivity.getIntent(app));
        // With every field empty, get-code first asks for the account.
        assertEquals(app.getString(R.string.hint_input_account), toastAfter(find, R.id.btn_get_code));
        type(find, R.id.et_account, "nobody@mail.test");
        // Confirm checks the code before the password fields, so with an account but no code and
        // no passwords it asks for the code.
        assertEquals(app.getString(R.string.hint_input_code), toastAfter(find, R.id.btn_confirm));
        // An unknown account passes the local checks and is refused by the backend with its own
        // message.
        assertEquals("账号不存在", toastAfter(find, R.id.btn_get_code));
        type(find, R.id.et_account, MAIL);
        String right = code(find, R.id.btn_get_code, MAIL);
        // With the right code and empty passwords, the next check reached is the password itself.
        fill(find, right, "");
        assertEquals(app.getString(R.string.hint_input_password), toastAfter(find, R.id.btn_confirm));
        fill(find, right, "new111");
        type(find, R.id.et_password_confirm, "new112");
        assertEquals(app.getString(R.string.passwords_not_the_same), toastAfter(find, R.id.btn_confirm));
        // Picks a code that differs from the real one: if the real code is 111111 it sends 222222,
        // otherwise 111111.
        fill(find, right.equals("111111") ? "222222" : "111111", "new111");
        assertEquals("验证码错误", toastAfter(find, R.id.btn_confirm));
        // None of the refused attempts changed the stored password.
        assertEquals("old111", AppHost.backend.account(MAIL).pwd);
        AppHost.backend.stop();
        fill(find, right, "new111");
        assertEquals(app.getString(R.string.error_access), toastAfter(find, R.id.btn_confirm));
        // A network failure keeps the screen open, so the user can retry.
        assertFalse(find.isFinishing());
    }
}
