/*
 * Robolectric tests that drive the login screen against the stub backend AppHost starts before
 * each test and stops after it. setUp registers one account, then each test uses SessionSteps
 * helpers to open the login screen, type credentials and follow the activity the app starts.
 * Results are checked through the saved preferences, the request counts the backend recorded and
 * the latest toast. A call to nextStart followed by start simulates a fresh launch, so the
 * remember-me choice can be checked across starts.
 */
package com.fenledex.cheetah.ui;

import static com.fenledex.cheetah.SessionSteps.count;
import static com.fenledex.cheetah.SessionSteps.loginScreen;
import static com.fenledex.cheetah.SessionSteps.nextStart;
import static com.fenledex.cheetah.SessionSteps.prefs;
import static com.fenledex.cheetah.SessionSteps.registerAccount;
import static com.fenledex.cheetah.SessionSteps.start;
import static com.fenledex.cheetah.SessionSteps.typeLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;
import com.fenledex.cheetah.AppHost;
import com.fenledex.cheetah.MainActivity;
import com.fenledex.cheetah.MainApplication;
import com.huiguo.faster.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static final String MAIL = "me@mail.test";
    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        // The application is kept for getDeviceID and string lookups in the tests below.
        app = AppHost.start();
        // The account must exist before any test types it, and it lives in the backend until
        // tearDown stops it.
        registerAccount(MAIL, "secret1");
    }

    @After
    public void tearDown() throws Exception {
        // Stopping here gives the next test a fresh backend with no accounts and no recorded
        // requests.
        AppHost.stop();
    }

    @Test
    public void accountLoginWithRememberMeLogsInFromTheStoredUserAtTheNextStart() throws Exception {
        LoginActivity login = loginScreen();
        // The screen opened by loginScreen carries mode 1, while MyInfoActivityTest expects mode 2
        // from the switch-account button.
        assertEquals(1, login.mode);
        typeLogin(login, MAIL, "secret1", true);
        // The cast fails, and so does the test, if the login led anywhere other than the main
        // screen.
        MainActivity main = (MainActivity) AppHost.followStarted();

        assertTrue(login.isFinishing());
        // The displayed name is the backend's user_name for the account, not the mail that was
        // typed.
        assertEquals(AppHost.backend.user(MAIL).get("user_name").getAsString(), text(main, R.id.tv_account));
        assertEquals("user", prefs().getString("login_mode", null));
        assertEquals(MAIL, prefs().getString("user_name_new", null));
        assertTrue(prefs().getBoolean("remember", false));
        // count matches recorded requests by action and field values, so this proves exactly one
        // user_login with relogin 0 so far.
        assertEquals(1, count("user_login", "username", MAIL, "password", "secret1", "relogin", "0"));

        // With remember set, the relaunch logs in again by itself and opens the main screen
        // directly, which raises the user_login count from 1 to 2.
        nextStart();
        start();
        assertTrue(AppHost.followStarted() instanceof MainActivity);
        assertEquals(2, count("user_login", "username", MAIL, "password", "secret1", "relogin", "0"));
        assertEquals(1, count("user_reg_auto")); // only the refused one of the first start
    }

    @Test
    public void withoutRememberTheNextStartAsksAgainAndGuestLoginEntersAsTheDevice() throws Exception {
        typeLogin(loginScreen(), MAIL, "secret1", false);
        AppHost.followStarted();
        nextStart();
        start();
        // Without remember, the relaunch lands on the login screen again, with the stored account
        // and password filled in but the checkbox left unchecked.
        LoginActivity again = (LoginActivity) AppHost.followStarted();
        assertEquals(MAIL, text(again, R.id.et_account));
        assertEquals("secret1", text(again, R.id.et_password));
        assertFalse(((CheckBox) again.findViewById(R.id.cb_remember)).isChecked());

        // Guest login registers through user_reg_auto with the device id, and the "device" login
        // mode is then stored.
        again.findViewById(R.id.tv_guest_login).performClick();
        MainActivity main = (MainActivity) AppHost.followStarted();
        String devid = app.getDeviceID();
        assertEquals(devid, AppHost.backend.lastRequest("user_reg_auto").get("devid"));
        assertEquals(AppHost.backend.user(devid).get("user_name").getAsString(), text(main, R.id.tv_account));
        assertEquals("device", prefs().getString("login_mode", null));
    }

    @Test
    public void refusalsAndAMissingAccountOrPasswordAreToldAndKeepTheScreen() throws Exception {
        LoginActivity login = loginScreen();
        // Both empty fields are refused locally, which is why the user_login count is still 0
        // afterwards.
        assertEquals(app.getString(R.string.hint_input_password), toastAfterLogin(login, MAIL, ""));
        assertEquals(app.getString(R.string.hint_input_account), toastAfterLogin(login, "", "secret1"));
        assertEquals(0, count("user_login"));

        // The backend's refusal texts for a wrong password and a locked account are shown to the
        // user as they come.
        assertEquals("账号或密码错误", toastAfterLogin(login, MAIL, "wrong1"));
        AppHost.backend.setLocked(MAIL, true);
        assertEquals("账号已被锁定", toastAfterLogin(login, MAIL, "secret1"));
        // With the backend gone, the connection fails and the generic error_access string is shown
        // instead.
        AppHost.backend.stop();
        assertEquals(app.getString(R.string.error_access), toastAfterLogin(login, MAIL, "secret1"));
        assertFalse(login.isFinishing());
    }

    /**
     * The toast count is taken before typing, so the wait ends only on a new toast, even one with
     * the same text as the last. The login is asynchronous, which is why the wait is needed.
     */
    private static String toastAfterLogin(LoginActivity login, String account, String pwd) throws Exception {
        int before = ShadowToast.shownToastCount();
        typeLogin(login, account, pwd, false);
        AppHost.waitUntil("a toast", () -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The cast works for both labels and edit fields, because EditText extends TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
