/*
 * Covers exchange codes: a code is typed or scanned on one screen, looked up, shown on a submit
 * screen, and then redeemed for VIP time. Codes come from the backend's createExchangeCode with a
 * day count and a price text. openExchange reaches the screen through the buy panel's private-line
 * tab. query clears earlier toasts and started activities before confirming, so its wait ends only
 * on this query's own answer, either a toast or the submit screen.
 */
package com.fenledex.cheetah.ui;

import static com.fenledex.cheetah.SessionSteps.count;
import static com.fenledex.cheetah.ui.BuyPanelActivityTest.startedForResult;
import static com.fenledex.cheetah.ui.BuyPanelActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import com.fenledex.cheetah.AppHost;
import com.fenledex.cheetah.MainApplication;
import com.huiguo.faster.R;
import com.yzq.zxinglibrary.android.CaptureActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

// The exchange link sits at the foot of the private-line page: a common phone screen (see BuyPanelActivityTest).
@Config(qualifiers = "w360dp-h780dp")
@RunWith(RobolectricTestRunner.class)
public class ExchangeVipActivityTest {
    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /** Main screen -> recharge -> private-line tab -> its exchange-code link. */
    private ExchangeVipActivity openExchange() throws Exception {
        BuyPanelActivity panel = BuyPanelActivityTest.openBuyPanel();
        BuyPanelActivityTest.openPrivateTab(panel).tvQuan.performClick();
        return (ExchangeVipActivity) AppHost.followStarted();
    }

    /** Types code and confirms; waits for a toast or the next screen. */
    private void query(ExchangeVipActivity exchange, String code) throws Exception {
        // Without these resets, a toast or started activity left from an earlier query would end
        // the wait at once.
        ShadowToast.reset();
        shadowOf(app).clearNextStartedActivities();
        ((EditText) exchange.findViewById(R.id.et_exchange_code)).setText(code);
        exchange.findViewById(R.id.btn_confirm).performClick();
        AppHost.waitUntil("query answer", () -> ShadowToast.getTextOfLatestToast() != null
                || shadowOf(app).peekNextStartedActivity() != null);
    }

    @Test
    public void typedCodeIsShownThenRedeemedForVipTime() throws Exception {
        String code = AppHost.backend.createExchangeCode(30, "15元");
        ExchangeVipActivity exchange = openExchange();
        query(exchange, code);
        ExchangeVipSubmitActivity submit = (ExchangeVipSubmitActivity) AppHost.followStarted();
        assertEquals(code, text(submit, R.id.tv_exchange_code));
        assertEquals("VIP会员", text(submit, R.id.tv_group_name));
        assertEquals("15元", text(submit, R.id.tv_price));
        assertEquals("30天", text(submit, R.id.tv_times));
        // The lookup sends sumbit as "0" and credits nothing; exptimes stays 0 until confirm sends
        // "1".
        assertEquals("0", AppHost.backend.lastRequest("user_exchangevip").get("sumbit"));
        assertEquals(0, app.userEntity.exptimes);

        submit.findViewById(R.id.btn_confirm).performClick();
        AppHost.waitUntil("redeemed", submit::isFinishing);
        assertEquals(app.getString(R.string.line_exchange_vip) + "成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", AppHost.backend.lastRequest("user_exchangevip").get("sumbit"));
        // The account is logged in again and now carries the 30 days.
        assertTrue(app.userEntity.exptimes > 29 * 86400);

        // A code can be redeemed once.
        query(exchange, code);
        // Querying a code that was already redeemed is refused by the backend with its own
        // message.
        assertEquals("兑换码已被使用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmWithoutAUserIsRefusedAndLogsInAgainAndWithoutACodeSendsNothing() throws Exception {
        ExchangeVipActivity exchange = openExchange();
        query(exchange, AppHost.backend.createExchangeCode(30, "15元"));
        ExchangeVipSubmitActivity submit = (ExchangeVipSubmitActivity) AppHost.followStarted();
        // Paid time stops the main screen's relogins of an expired account, and none is still queued.
        com.fenledex.cheetah.MainActivityVpnTest.pay();
        // Blocking on an empty task on the app's executor lets work already queued there proceed
        // before userEntity is cleared.
        app.getExecutorService().submit(() -> { }).get();

        // With no user, confirm still reaches the backend and is refused, and the app then logs in
        // again, so userEntity is set anew.
        app.userEntity = null;
        ShadowToast.reset();
        submit.findViewById(R.id.btn_confirm).performClick();
        AppHost.waitUntil("the refusal", () -> "请重新登录".equals(ShadowToast.getTextOfLatestToast())
                && !submit.waitDialog.isShowing());
        assertEquals("", AppHost.backend.lastRequest("user_exchangevip").get("AccessKey"));
        assertNotNull(app.userEntity);

        // The screen back after its process was gone: no code is held any more.
        app.exchangeVipEntity = null;
        // count returns how many user_exchangevip requests the backend has seen; an unchanged
        // count after the click shows that nothing is sent while exchangeVipEntity is null, though
        // the wait dialog still closes.
        long asked = count("user_exchangevip");
        submit.findViewById(R.id.btn_confirm).performClick();
        AppHost.waitUntil("the closed wait", () -> !submit.waitDialog.isShowing());
        assertEquals(asked, count("user_exchangevip"));
    }

    @Test
    public void scannedCodeFillsTheField() throws Exception {
        ExchangeVipActivity exchange = openExchange();
        EditText field = exchange.findViewById(R.id.et_exchange_code);

        // No camera permission yet: it is asked for, and a refusal is explained.
        exchange.findViewById(R.id.tv_scan).performClick();
        // The scan link asks for CAMERA first; the test answers by calling
        // onRequestPermissionsResult by hand with request code 7.
        assertEquals(Manifest.permission.CAMERA, shadowOf(exchange).getLastRequestedPermission().requestedPermissions[0]);
        exchange.onRequestPermissionsResult(7, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.open_camera_permission), ShadowToast.getTextOfLatestToast());

        // Granted: the scanner opens. The camera stand-in reads nothing, so the field stays empty...
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Once granted, the same callback opens CaptureActivity for a result under request code 5.
        exchange.onRequestPermissionsResult(7, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        IntentForResult scan = startedForResult(exchange, CaptureActivity.class);
        assertEquals(5, scan.requestCode);
        Activity scanner = AppHost.launch(CaptureActivity.class, scan.intent);
        // The scanner's own result comes back with no data, so the field stays empty.
        shadowOf(exchange).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), null);
        assertEquals("", field.getText().toString());

        // ...and a scanner that read a code hands it back as Android would.
        exchange.findViewById(R.id.tv_scan).performClick();
        scan = startedForResult(exchange, CaptureActivity.class);
        String code = AppHost.backend.createExchangeCode(7, "5元");
        // RESULT_OK with the scanned text under codedContent fills the field.
        shadowOf(exchange).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", code));
        assertEquals(code, field.getText().toString());
        // Cleared, so the next started activity is the submit screen that this confirm opens.
        shadowOf(app).clearNextStartedActivities();
        exchange.findViewById(R.id.btn_confirm).performClick();
        ExchangeVipSubmitActivity submit = (ExchangeVipSubmitActivity) AppHost.followStarted();
        // The 7-day code shows its own day count on the submit screen.
        assertEquals("7天", text(submit, R.id.tv_times));
    }

    @Test
    public void emptyOrUnknownCodesAreRefusedAndAGoneServerGivesAnAccessError() throws Exception {
        ExchangeVipActivity exchange = openExchange();
        // An empty code and an unknown one get the same invalid-code toast.
        query(exchange, "");
        assertEquals("兑换码无效", ShadowToast.getTextOfLatestToast());
        query(exchange, "EX0000000000");
        assertEquals("兑换码无效", ShadowToast.getTextOfLatestToast());

        // With the server stopped, the same query gives the access error instead of the
        // invalid-code toast.
        AppHost.backend.stop();
        query(exchange, "EX0000000000");
        assertEquals(app.getString(R.string.error_access), ShadowToast.getTextOfLatestToast());
    }
}
