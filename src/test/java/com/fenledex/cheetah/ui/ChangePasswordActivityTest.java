/*
 * Exercises the screens that change the mail, change the password and complete a guest profile,
 * and checks both the toast each one shows and the account the backend stores afterwards. setUp
 * registers MAIL with secret1 before every test, so logins with those details succeed. The
 * password and profile screens are reached by clicking their rows in the user centre through
 * AccountSteps.open, while the mail screen is launched directly by intent. toastAfter clicks a
 * button and returns the toast that follows, so each assertion pairs one click with one answer.
 */
package com.fenledex.cheetah.ui;

import static com.fenledex.cheetah.ui.AccountSteps.open;
import static com.fenledex.cheetah.ui.AccountSteps.toastAfter;
import static com.fenledex.cheetah.ui.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** Change password and complete the profile from the user centre; change mail (orphan). */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    private static final String MAIL = "me@mail.test";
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

    private UserInfoActivity userCentre() {
        return AppHost.launch(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
    }

    /**
     * Fills the three password fields in order; it is used both for a first attempt and to type
     * over earlier input on the same screen.
     */
    private static void passwords(Activity a, String oldPwd, String pwd, String confirm) {
        type(a, R.id.et_old_password, oldPwd);
        type(a, R.id.et_new_password, pwd);
        type(a, R.id.et_confirm_password, confirm);
    }

    @Test
    public void changeMailThenChangePassword() throws Exception {
        SessionSteps.accountLogin(MAIL, "secret1", false);
        ChangeMailActivity mail = AppHost.launch(ChangeMailActivity.class, new Intent(app, ChangeMailActivity.class));
        type(mail, R.id.et_mail, "two@mail.test");
        type(mail, R.id.et_password, "secret1");
        assertEquals("修改成功", toastAfter(mail, R.id.btn_confirm));
        assertTrue(mail.isFinishing());
        // The mail change keeps the password: the account is now found under the new address,
        // still with secret1.
        assertEquals("secret1", AppHost.backend.account("two@mail.test").pwd);

        ChangePasswordActivity change = open(userCentre(), R.id.layout_change_password, ChangePasswordActivity.class);
        passwords(change, "secret1", "secret2", "secret2");
        assertEquals("密码修改成功", toastAfter(change, R.id.btn_confirm));
        assertTrue(change.isFinishing());
        // The password change lands on the account under its new mail, so the two changes build on
        // each other.
        assertEquals("secret2", AppHost.backend.account("two@mail.test").pwd);
    }

    @Test
    public void guestCompletesTheProfileWithMailAndPassword() throws Exception {
        // firstStart leaves the app on a device account without mail, which the backend stores
        // under the device ID.
        AppHost.firstStart();
        PerfectInfoActivity perfect = open(userCentre(), R.id.layout_perfect_info, PerfectInfoActivity.class);
        type(perfect, R.id.et_mail, "guest@mail.test");
        type(perfect, R.id.et_password, "pw1234");
        type(perfect, R.id.et_password_confirm, "pw1234");
        assertEquals("修改成功", toastAfter(perfect, R.id.btn_perfect_info));
        assertTrue(perfect.isFinishing());
        assertEquals("guest@mail.test", AppHost.backend.account(app.getDeviceID()).email);
        assertEquals("pw1234", AppHost.backend.account(app.getDeviceID()).pwd);
    }

    @Test
    public void mismatchWrongPasswordsTakenMailAndNoBackendAreTold() throws Exception {
        SessionSteps.accountLogin(MAIL, "secret1", false);
        ChangePasswordActivity change = open(userCentre(), R.id.layout_change_password, ChangePasswordActivity.class);
        // The new and confirm passwords differ, so the screen refuses with the
        // warm_password_different string.
        passwords(change, "secret1", "secret2", "secret3");
        assertEquals(app.getString(R.string.warm_password_different), toastAfter(change, R.id.btn_confirm));
        // The new pair now matches but the old password is wrong, and the backend's refusal is
        // shown as it was sent.
        passwords(change, "wrong1", "secret2", "secret2");
        assertEquals("原密码错误", toastAfter(change, R.id.btn_confirm));

        ChangeMailActivity mail = AppHost.launch(ChangeMailActivity.class, new Intent(app, ChangeMailActivity.class));
        type(mail, R.id.et_mail, "two@mail.test");
        type(mail, R.id.et_password, "wrong1");
        assertEquals("密码错误", toastAfter(mail, R.id.btn_confirm));
        // Registering a second account makes its mail taken, so the same change with the right
        // password fails for that reason alone.
        SessionSteps.registerAccount("taken@mail.test", "x1");
        type(mail, R.id.et_mail, "taken@mail.test");
        type(mail, R.id.et_password, "secret1");
        assertEquals("该邮箱已被使用", toastAfter(mail, R.id.btn_confirm));

        PerfectInfoActivity perfect = open(userCentre(), R.id.layout_perfect_info, PerfectInfoActivity.class);
        // The mail field is left empty, yet the mismatched pair still gives the password warning.
        type(perfect, R.id.et_password, "a1");
        type(perfect, R.id.et_password_confirm, "a2");
        assertEquals(app.getString(R.string.warm_password_different), toastAfter(perfect, R.id.btn_perfect_info));

        // With the backend stopped, an otherwise valid change gives the access error; none of the
        // three screens finishes, and the stored password stays secret1.
        AppHost.backend.stop();
        passwords(change, "secret1", "secret2", "secret2");
        assertEquals(app.getString(R.string.error_access), toastAfter(change, R.id.btn_confirm));
        assertFalse(change.isFinishing() || mail.isFinishing() || perfect.isFinishing());
        assertEquals("secret1", AppHost.backend.account(MAIL).pwd);
    }
}
