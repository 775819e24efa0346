/*
 * Helpers shared by the referral, message and feedback tests. Some of them act as another device
 * by posting forms straight to the stub backend over HTTP and decrypting the reply. Others drive
 * the UI: they drain queued start intents before a tap, then follow the new screen or poll until a
 * toast or laid-out text appears. qrText reads a generated QR bitmap back to its text with ZXing.
 */
package com.fenledex.cheetah.ui;

import static java.nio.charset.StandardCharsets.UTF_8;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.transition.ViewGroupUtilsApi14;
import androidx.test.core.app.ApplicationProvider;
import com.fenledex.cheetah.AppHost;
import com.fenledex.cheetah.MainActivity;
import com.fenledex.cheetah.MainApplication;
import com.fenledex.cheetah.SessionSteps;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import org.robolectric.shadows.ShadowToast;

/** Steps the referral, message and feedback tests share. */
final class ReferralSteps {
    private ReferralSteps() {}

    /** Another phone starts the app (device login), with an invitation code or ""; returns its user. */
    static JsonObject join(String devid, String code) throws Exception {
        // The form carries the device id, relogin 0, the code as yqm and an authcode from
        // ViewGroupUtilsApi14.md5. The userEntity object of the reply is returned.
        return post("user_reg_auto", "devid=" + devid + "&relogin=0&yqm=" + code
                + "&authcode=" + ViewGroupUtilsApi14.md5("hgr" + devid + "rgh")).getAsJsonObject("userEntity");
    }

    /** A second phone joins with this invitation code and buys the 15.00 plan, which the test marks paid. */
    static JsonObject paidInvitee(String code) throws Exception {
        // The device id is fixed, so two calls in one test post the same device.
        JsonObject user = join("phone2", code);
        String order = post("buy_sumbit", "username=" + user.get("user_name").getAsString() + "&bao=11")
                .getAsJsonObject("orderEntity").get("orderID").getAsString();
        // The order id comes from the buy_sumbit reply and is then marked paid in the backend.
        AppHost.backend.markOrderPaid(order);
        return user;
    }

    /** The main screen of a user whose promoter level the backend raised after the first start. */
    static MainActivity promoterMain() throws Exception {
        AppHost.firstStart();
        // The level is set for the app's own device id, and the app sees it only after the
        // relaunch that follows.
        AppHost.backend.setPromoterLevel(app().getDeviceID(), 1);
        SessionSteps.nextStart();
        SessionSteps.start();
        return (MainActivity) AppHost.followStarted();
    }

    static MainApplication app() {
        // The result is cast by generic inference, so it fails if the application is not a
        // MainApplication.
        return ApplicationProvider.getApplicationContext();
    }

    /** Taps a control and follows the screen it starts (earlier starts already handled are passed over). */
    static Activity open(View control) throws Exception {
        // The queue is drained so that followStarted returns the screen started by this click and
        // not an older start.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // an earlier start, already followed by other means
        }
        control.performClick();
        return AppHost.followStarted();
    }

    private static JsonObject post(String action, String form) throws Exception {
        // The action goes in the query as t. The form values are joined without encoding, so they
        // must not contain & or =.
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.backend.url() + "?p=hgr&c=1&t=" + action + "&lang=1")
                .openConnection();
        c.setDoOutput(true);
        // The output is closed before the reply is read. getInputStream throws IOException on an
        // HTTP error status.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(UTF_8));
        }
        // The reply body is decrypted with ViewGroupUtilsApi14.decrypt and then parsed as a JSON
        // object.
        return JsonParser.parseString(ViewGroupUtilsApi14.decrypt(new String(c.getInputStream().readAllBytes(), UTF_8)))
                .getAsJsonObject();
    }

    /** Waits for a toast with this text. */
    static void waitToast(String text) throws InterruptedException {
        AppHost.waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Every text shown under this view (list rows included), one a line. */
    static String texts(View v) {
        // Visibility is not checked, so hidden views' text is included too. Views that are neither
        // text nor groups add nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /** Waits until the screen shows this text somewhere. */
    static void waitText(View root, String text) throws InterruptedException {
        AppHost.waitUntil("the text " + text, () -> {
            // The root is measured and laid out at 480 by 800 on every poll, so that lists such as
            // RecyclerView create their rows. Without this no rows are laid out and no row text is
            // found.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            return texts(root).contains(text);
        });
    }

    /** The QR image read back to its text. */
    static String qrText(Bitmap qr) throws Exception {
        int w = qr.getWidth(), h = qr.getHeight();
        int[] px = new int[w * h];
        qr.getPixels(px, 0, w, 0, 0, w, h);
        // The pixels are copied as ARGB ints. The PURE_BARCODE hint expects the image to hold only
        // the code, and decode throws if no code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))),
                Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
    }
}
