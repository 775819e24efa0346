/*
 * Robolectric tests of the my-info screen, mail and mobile binding by verification code,
 * password-change routing and the user centre's links. setUp registers an account and gives it a
 * mobile directly in the stub backend, so both identifiers can log in and be shown. AccountSteps
 * helpers tap a control and return the started screen, request a code and return what the backend
 * issued, or tap and return the resulting toast. Backend account fields are edited directly to set
 * up each case before logging in.
 */
package com.fenledex.cheetah.ui;

import static com.fenledex.cheetah.ui.AccountSteps.code;
import static com.fenledex.cheetah.ui.AccountSteps.open;
import static com.fenledex.cheetah.ui.AccountSteps.started;
import static com.fenledex.cheetah.ui.AccountSteps.text;
import static com.fenledex.cheetah.ui.AccountSteps.toastAfter;
import static com.fenledex.cheetah.ui.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
public class MyInfoActivityTest {
    private static final String MAIL = "me@mail.test";
    private static final String MOBILE = "13800000001";
    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
        SessionSteps.registerAccount(MAIL, "secret1");
        AppHost.backend.account(MAIL).mobile = MOBILE;
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /** An account login, then the drawer's "my info". */
    private MyInfoActivity myInfo() throws Exception {
        return open(SessionSteps.accountLogin(MAIL, "secret1", false), R.id.layout_my_info, MyInfoActivity.class);
    }

    @Test
    public void bindAnotherMailAndRebindTheMobileByCode() throws Exception {
        MyInfoActivity info = myInfo();
        BindMailActivity mail = open(info, R.id.layout_mail, BindMailActivity.class);
        type(mail, R.id.et_mail, "two@mail.test");
        // code taps the get-code button for this address and returns the code the backend issued,
        // which is then typed into the code field.
        type(mail, R.id.et_code, code(mail, R.id.btn_get_code, "two@mail.test"));
        assertEquals("绑定成功", toastAfter(mail, R.id.btn_confirm));
        assertTrue(mail.isFinishing());

        BindMobileActivity mobile = open(info, R.id.layout_mobile, BindMobileActivity.class);
        type(mobile, R.id.et_mobile, "13900000002");
        type(mobile, R.id.et_code, code(mobile, R.id.btn_get_code, "13900000002"));
        assertEquals("绑定成功", toastAfter(mobile, R.id.btn_confirm));
        assertTrue(mobile.isFinishing());

        // Looking the account up by the new mail finds the same account, with the new mobile and
        // the original password, so binding changed that account rather than creating another.
        backend.StubBackend.Account a = AppHost.backend.account("two@mail.test");
        assertEquals("13900000002", a.mobile);
        assertEquals("secret1", a.pwd);
    }

    @Test
    public void bindRefusesEmptyFieldsAWrongCodeATakenMailAndAnUnreachableBackend() throws Exception {
        MyInfoActivity info = myInfo();
        BindMailActivity mail = open(info, R.id.layout_mail, BindMailActivity.class);
        // Empty fields are refused before any request: no mail at get-code, and no code at
        // confirm.
        assertEquals(app.getString(R.string.please_input_mail), toastAfter(mail, R.id.btn_get_code));
        type(mail, R.id.et_mail, "two@mail.test");
        assertEquals(app.getString(R.string.please_input_verification_code), toastAfter(mail, R.id.btn_confirm));
        String right = code(mail, R.id.btn_get_code, "two@mail.test");
        // This always types a code that differs from the issued one.
        type(mail, R.id.et_code, right.equals("111111") ? "222222" : "111111");
        assertEquals("验证码错误", toastAfter(mail, R.id.btn_confirm));
        SessionSteps.registerAccount("taken@mail.test", "x1");
        type(mail, R.id.et_mail, "taken@mail.test");
        // A mail that already belongs to an account is refused at the get-code step.
        assertEquals("该账号已被注册", toastAfter(mail, R.id.btn_get_code));
        AppHost.backend.stop();
        type(mail, R.id.et_mail, "two@mail.test");
        type(mail, R.id.et_code, right);
        // After the backend stops, confirm fails with error_access and the screen stays open.
        assertEquals(app.getString(R.string.error_access), toastAfter(mail, R.id.btn_confirm));
        assertFalse(mail.isFinishing());
    }

    @Test
    public void changePasswordGoesThroughTheBoundContactAndTheRowsWaitForAUser() throws Exception {
        // The account gets no mail, group 3 and paid time for the mobile, and is then logged into
        // by mobile.
        backend.StubBackend.Account a = AppHost.backend.account(MAIL);
        a.email = null;
        a.vipGroup = 3;
        AppHost.backend.grantPaidTime(MOBILE, 86400);
        MyInfoActivity info = open(SessionSteps.accountLogin(MOBILE, "secret1", false), R.id.layout_my_info, MyInfoActivity.class);
        // groupID is taken from the backend account's vipGroup.
        assertEquals(3, app.userEntity.groupID);
        info.findViewById(R.id.layout_change_password).performClick();
        // With no mail bound, change password leads to the mobile variant, whereas
        // myInfoShowsTheAccount... sees FindPasswordActivity.
        started(MobileFindPasswordActivity.class);

        // With no user, the mail and mobile rows start nothing. The queue is cleared first so that
        // an earlier start cannot satisfy the null check.
        app.userEntity = null;
        shadowOf(app).clearNextStartedActivities();
        info.findViewById(R.id.layout_mail).performClick();
        info.findViewById(R.id.layout_mobile).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void myInfoShowsTheAccountAndTheUserCentreOpensItsScreens() throws Exception {
        MyInfoActivity info = myInfo();
        assertEquals(AppHost.backend.user(MAIL).get("user_name").getAsString(), text(info, R.id.tv_user_name));
        // The group text for the default account, whose group is left untouched.
        assertEquals("免费用户", text(info, R.id.tv_group_name));
        assertEquals(MAIL, text(info, R.id.tv_mail));
        assertEquals(MOBILE, text(info, R.id.tv_mobile));
        info.findViewById(R.id.layout_change_password).performClick();
        started(FindPasswordActivity.class);
        info.findViewById(R.id.btn_switch_account).performClick();
        // Switch account opens the login screen with mode 2.
        assertEquals(2, started(LoginActivity.class).getIntExtra("mode", 0));

        // The user centre is launched directly instead of through navigation.
        UserInfoActivity centre = AppHost.launch(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
        assertEquals(MAIL, text(centre, R.id.tv_account));
        // Each row is paired with the activity class it must start.
        Object[][] links = {
                {R.id.layout_user_info, MyInfoActivity.class}, {R.id.layout_my_info, MyInfoActivity.class},
                {R.id.layout_change_group, ChangeGroupActivity.class},
                {R.id.layout_change_password, ChangePasswordActivity.class},
                {R.id.layout_perfect_info, PerfectInfoActivity.class}, {R.id.layout_feedback, FeedbackActivity.class},
                {R.id.layout_agreement, AgreementActivity.class}, {R.id.layout_my_order, MyOrderActivity.class},
                {R.id.layout_recharge, BuyPanelActivity.class}, {R.id.layout_language, LanguageActivity.class},
                {R.id.layout_switch_account, SwitchAccountActivity.class},
                {R.id.layout_invitation_reward, InvitationRewardActivity.class}};
        for (Object[] link : links) {
            centre.findViewById((Integer) link[0]).performClick();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) link[1]).getName(), next.getComponent().getClassName());
            // resolveActivity checks that the started activity is declared in the manifest, not
            // only named.
            assertTrue(app.getPackageManager().resolveActivity(next, 0) != null);
        }
        centre.findViewById(R.id.layout_invitation).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        // The invitation row shares through the system chooser rather than a screen of the app.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
    }
}
