/*
 * Robolectric test of the promoter withdrawal flow. It goes from the dashboard's withdraw button,
 * through a tip dialog, to the withdraw screen. From there it opens the payee account screen for a
 * result, comes back, and withdraws the whole balance once. The stub's tgfl_sk_submit compares
 * oldpwd with the account's pwd, so the test first gives the backend account an email and password
 * directly and starts the app again through SessionSteps before opening the dashboard.
 */
package com.fenledex.cheetah.ui;

import static com.fenledex.cheetah.ui.ReferralSteps.app;
import static com.fenledex.cheetah.ui.ReferralSteps.open;
import static com.fenledex.cheetah.ui.ReferralSteps.waitText;
import static com.fenledex.cheetah.ui.ReferralSteps.waitToast;
import static com.fenledex.cheetah.ui.Share2ActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import backend.StubBackend;
import com.fenledex.cheetah.AppHost;
import com.fenledex.cheetah.MainActivity;
import com.fenledex.cheetah.SessionSteps;
import com.huiguo.faster.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Share2WithdrawActivityTest {
    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /**
     * Sets all three fields on every call, so a value from an earlier attempt never carries into
     * the next one.
     */
    private static void submit(Share2WithdrawAccountActivity a, String card, String name, String pwd) {
        ((EditText) a.findViewById(R.id.et_withdraw_account_card)).setText(card);
        ((EditText) a.findViewById(R.id.et_withdraw_account_name)).setText(name);
        ((EditText) a.findViewById(R.id.et_withdraw_account_pwd)).setText(pwd);
        a.findViewById(R.id.btn_withdraw_account_submit).performClick();
    }

    @Test
    public void boundUserSetsTheAccountAndWithdrawsTheBalance() throws Exception {
        ReferralSteps.promoterMain();
        String devid = app().getDeviceID();
        ReferralSteps.paidInvitee(AppHost.backend.account(devid).tgid);
        // me is the stub's live account object: the writes below change backend state directly,
        // and reading me.payName later sees what the submit stored.
        StubBackend.Account me = AppHost.backend.account(devid);
        me.email = "me@example.com";
        me.pwd = "secret1";
        SessionSteps.nextStart();
        SessionSteps.start();
        Share2Activity share = Share2ActivityTest.dashboard((MainActivity) AppHost.followStarted());

        share.findViewById(R.id.btn_user_withdraw).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.user_withdraw_tip), ((android.widget.TextView) tip.findViewById(R.id.tv_content)).getText().toString());
        Share2WithdrawActivity withdraw = (Share2WithdrawActivity) open(tip.findViewById(R.id.btn_ok));
        // No payee account exists yet (payType starts at -1), so the screen's query gets the
        // stub's 请先设置收款账户 refusal and shows it as a toast.
        waitToast("请先设置收款账户");
        // The balance is the invitee's 3.0 income, shown with the ￥ prefix.
        assertEquals("￥3.0", text(withdraw, R.id.tv_withdraw_balance));

        withdraw.findViewById(R.id.btn_withdraw_apply).performClick();
        // With no payee account, apply starts the account screen for a result with request code 1.
        // Robolectric does not run that activity, so the test launches it from the recorded intent
        // and later hands RESULT_OK back with receiveResult.
        IntentForResult request = shadowOf(withdraw).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        Share2WithdrawAccountActivity account = AppHost.launch(Share2WithdrawAccountActivity.class, request.intent);
        // The first three refusals are string resources, not the stub's messages, so they come
        // from the screen's own checks; "wrong" reaches the stub, which answers 密码错误 because it
        // differs from pwd.
        submit(account, " ", "", "");
        waitToast(app().getString(R.string.input_account_card));
        submit(account, "6222000011112222", "", "");
        waitToast(app().getString(R.string.input_account_name));
        submit(account, "6222000011112222", "张三", "");
        waitToast(app().getString(R.string.input_account_pwd));
        submit(account, "6222000011112222", "张三", "wrong");
        waitToast("密码错误");
        submit(account, "6222000011112222", "张三", "secret1");
        waitToast("收款账户已保存");
        assertTrue(account.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        assertEquals("张三", me.payName);
        shadowOf(withdraw).receiveResult(request.intent, Activity.RESULT_OK, null);
        // After the result comes back the screen shows the saved card number.
        assertEquals("6222000011112222", text(withdraw, R.id.tv_withdraw_account));

        withdraw.findViewById(R.id.btn_withdraw_apply).performClick();
        waitToast(app().getString(R.string.withdraw_success));
        // The stub records {date, money(balance), "1"}, so 3.0 becomes "3.00", and sets the
        // balance to 0; the second apply then gets 余额不足 because the balance is not above 0, and no
        // second row is added.
        assertEquals("￥0.0", text(withdraw, R.id.tv_withdraw_balance));
        assertEquals(1, AppHost.backend.withdrawals(devid).size());
        assertEquals("3.00", AppHost.backend.withdrawals(devid).get(0)[1]);
        withdraw.findViewById(R.id.btn_withdraw_apply).performClick();
        waitToast("余额不足");
        assertEquals(1, AppHost.backend.withdrawals(devid).size());

        Activity list = open(share.findViewById(R.id.layout_share_withdrawn));
        // The withdrawn list shows the stub's status "1" as 申请打款中.
        waitText(list.getWindow().getDecorView(), "申请打款中");
        assertTrue(ReferralSteps.texts(list.getWindow().getDecorView()).contains("3.00\n"));
    }
}
