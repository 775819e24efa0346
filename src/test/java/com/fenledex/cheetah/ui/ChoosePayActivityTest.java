/*
 * Follows a purchase from the buy panel's 30-day VIP plan into the pay-type screen and on to each
 * kind of pay screen, at a screen size where all the pay types fit. pay ticks a row in the
 * recycler, presses pay and returns the activity that was started for a result. The test then
 * launches that activity with the same intent and passes its result code back to the pay-type
 * screen, the way Android would deliver it. A result can make the pay-type screen show a payment
 * status prompt, which promptShowing recognises by its content text. Other tests cover saving the
 * QR code under the storage permission, and the access errors when the server is stopped.
 */
package com.fenledex.cheetah.ui;

import static com.fenledex.cheetah.ui.BuyPanelActivityTest.findText;
import static com.fenledex.cheetah.ui.BuyPanelActivityTest.startedForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.fenledex.cheetah.AppHost;
import com.fenledex.cheetah.MainApplication;
import com.huiguo.faster.R;
import com.ixlelio.sdk.AllPayEngine;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

// Four pay types fit on a common phone screen (see BuyPanelActivityTest), not on Robolectric's small default.
@Config(qualifiers = "w360dp-h780dp")
@RunWith(RobolectricTestRunner.class)
public class ChoosePayActivityTest {
    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /** Main screen -> recharge -> the 30-day plan -> the pay screen. */
    private ChoosePayActivity choosePay() throws Exception {
        BuyPanelActivity panel = BuyPanelActivityTest.openBuyPanel();
        BuyPanelActivityTest.tapPlan(panel, "VIP 30天");
        // The cast holds only if tapping the plan opened the pay-type screen.
        return (ChoosePayActivity) AppHost.followStarted();
    }

    /** Ticks the pay type named payName, pays, and returns the pay screen started for a result. */
    private IntentForResult pay(ChoosePayActivity choose, String payName, Class<? extends Activity> screen) throws Exception {
        // findText can return a view nested inside the row; climbing parents up to the one whose
        // parent is the recycler gives the item view, whose click selects the pay type.
        View row = findText(choose.recyclerView, payName);
        while (row.getParent() != choose.recyclerView) row = (View) row.getParent();
        row.performClick();
        // Idling the main looper runs the posted selection work, so payTypeEntity is set before it
        // is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(payName, choose.payTypeEntity.payName);
        choose.findViewById(R.id.btn_pay).performClick();
        return startedForResult(choose, screen);
    }

    /**
     * True only when the latest dialog is showing and its tv_content text equals pay_success_tip;
     * any other dialog, or no dialog, gives false.
     */
    private boolean promptShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView content = d == null ? null : d.findViewById(R.id.tv_content);
        return d != null && d.isShowing() && content != null
                && app.getString(R.string.pay_success_tip).equals(content.getText().toString());
    }

    @Test
    public void eachPayTypeHandsOffToItsPayScreen() throws Exception {
        ChoosePayActivity choose = choosePay();

        // WebView: the pay page loads in the app; leaving it asks whether the payment went through.
        IntentForResult web = pay(choose, "支付宝", GoPayActivity.class);
        // Each pay type has its own request code: 8 for this one, 11 for the browser and 100 for
        // the SDK.
        assertEquals(8, web.requestCode);
        GoPayActivity goPay = AppHost.launch(GoPayActivity.class, web.intent);
        assertEquals(app.thirdPayEntity.value, shadowOf((WebView) goPay.findViewById(R.id.webv_pay)).getLastLoadedUrl());
        // The order ID at the end of the URL ties the page to the order that the pay press
        // created.
        assertTrue(app.thirdPayEntity.value.endsWith("orderid=" + app.orderEntity.orderID));
        goPay.findViewById(R.id.img_back).performClick();
        assertTrue(goPay.isFinishing());
        // The back press finished GoPayActivity with a result code, and passing that code back is
        // what raises the status prompt.
        shadowOf(choose).receiveResult(web.intent, shadowOf(goPay).getResultCode(), null);
        assertTrue(promptShowing());
        // Dismissed, so the next promptShowing check can only see a dialog raised by the next pay
        // type.
        ShadowDialog.getLatestDialog().dismiss();

        // Browser: the pay page opens outside the app.
        IntentForResult browser = pay(choose, "PayPal", UrlPayActivity.class);
        assertEquals(11, browser.requestCode);
        UrlPayActivity urlPay = AppHost.launch(UrlPayActivity.class, browser.intent);
        // UrlPayActivity does not show the pay URL itself; it hands it to an ACTION_VIEW intent.
        Intent view = shadowOf(urlPay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(app.thirdPayEntity.value, view.getDataString());
        urlPay.findViewById(R.id.img_back).performClick();
        shadowOf(choose).receiveResult(browser.intent, shadowOf(urlPay).getResultCode(), null);
        assertTrue(promptShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Pay SDK: the stand-in takes no payment and answers "not paid", so no prompt follows.
        IntentForResult sdk = pay(choose, "银行卡", AllPayEngine.PayActivity.class);
        assertEquals(100, sdk.requestCode);
        // payInfo joins the order ID with the plan's amount, written with two decimals.
        assertEquals("orderid=" + app.orderEntity.orderID + "&amount=15.00", sdk.intent.getStringExtra("payInfo"));
        Activity sdkScreen = AppHost.launch(AllPayEngine.PayActivity.class, sdk.intent);
        shadowOf(choose).receiveResult(sdk.intent, shadowOf(sdkScreen).getResultCode(), null);
        // The result code of the SDK screen raises no prompt, and the backend's first order stays
        // unpaid.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(AppHost.backend.orders().get(0).paid);
    }

    @Test
    public void qrCodeIsSavedToStorageOrRefusedWithoutPermission() throws Exception {
        ChoosePayActivity choose = choosePay();
        IntentForResult qr = pay(choose, "微信支付", GeneratePayQRCodeActivity.class);
        GeneratePayQRCodeActivity qrScreen = AppHost.launch(GeneratePayQRCodeActivity.class, qr.intent);
        assertEquals("将付款码保存到手机中，然后通过打开微信支付来识别付款码，完成支付",
                ((TextView) qrScreen.findViewById(R.id.tv_help_save)).getText().toString());
        // The QR code must already be built when the screen opens.
        assertNotNull(qrScreen.qrCode);

        // Storage permission refused: nothing is saved.
        qrScreen.findViewById(R.id.btn_save_qrcode).performClick();
        // The save button asks for the storage permission first; the refusal is delivered by
        // calling onRequestPermissionsResult by hand, with request code 12 and a denial for each
        // permission.
        String[] asked = shadowOf(qrScreen).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        qrScreen.onRequestPermissionsResult(12, asked, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("请打开存储卡读写权限", ShadowToast.getTextOfLatestToast());

        // Granted: the code is written as a picture and the path is shown.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // With both permissions granted and external storage mounted, the save can write a file,
        // whose size and path are checked next.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        qrScreen.findViewById(R.id.btn_save_qrcode).performClick();
        File saved = new File(qrScreen.savePath);
        assertTrue(saved.length() > 0);
        assertEquals("付款码已经保存成功，保存路径：" + saved.getPath(),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void unreachableServerGivesAccessErrorsAndTheStatusPromptComesBack() throws Exception {
        ChoosePayActivity choose = choosePay();
        IntentForResult qr = pay(choose, "微信支付", GeneratePayQRCodeActivity.class);
        // RESULT_OK from the QR screen raises the status prompt; the backend is stopped only
        // afterwards, so the prompt itself appears as normal.
        shadowOf(choose).receiveResult(qr.intent, Activity.RESULT_OK, null);
        AppHost.backend.stop();

        // The status check cannot reach the server: the error shows and the prompt is offered again.
        Dialog first = ShadowDialog.getLatestDialog();
        // Cancel on the first prompt starts the status check; the wait asks for a dialog other
        // than first, so the prompt offered again is told apart from the original.
        first.findViewById(R.id.btn_cancel).performClick();
        AppHost.waitUntil("status failure", () -> ShadowDialog.getLatestDialog() != first && promptShowing());
        assertEquals(app.getString(R.string.error_access), ShadowToast.getTextOfLatestToast());
        assertFalse(choose.isFinishing());

        // Paying cannot reach the server either.
        ShadowToast.reset();
        choose.findViewById(R.id.btn_pay).performClick();
        AppHost.waitUntil("pay failure", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.error_access), ShadowToast.getTextOfLatestToast());
    }
}
