/*
 * Static helpers with no shared state: each method works only from its arguments and the Context
 * it is given. encrypt and decrypt round-trip a string through Base64 of its UTF-8 bytes. The
 * sizing helpers read the display density from the Context's resources. The view helpers build a
 * fresh Dialog or Drawable on every call, so nothing is cached between screens.
 */
package androidx.transition;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Base64;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.fenledex.cheetah.entity.BuyEntity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.huiguo.faster.R;
import com.ixlelio.sdk.util.EncoderUtil;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The app's own static helpers: the text encoding shared with the server, hashing, sizes, the
 * loading dialog and a few formatting helpers.
 */
public class ViewGroupUtilsApi14 {

    /**
     * Encodes text for the server exchange and the stored password: Base64 (no line breaks) of the
     * UTF-8 bytes. null stays null.
     */
    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        // NO_WRAP keeps the result on one line, so it fits in a request field or a preference
        // value; decrypt must decode with the same flag.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The inverse of encrypt. null gives null; text that is not Base64 is returned unchanged, so a
     * caller's JSON parsing reports it.
     */
    public static String decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // Base64.decode throws IllegalArgumentException on bad input; text that happens to be
            // valid Base64 is still decoded.
            return text;
        }
    }

    /**
     * Lowercase hex MD5 of the text.
     */
    public static String md5(String text) {
        return EncoderUtil.Encrypt(text, "MD5");
    }

    /**
     * The app's versionName, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null for a package that declares none, so callers always get a
            // string.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The locale of a stored language choice: 1 simplified Chinese, 2 traditional Chinese, 3
     * English, anything else (0 = follow the system) the default locale.
     */
    public static Locale getLocale(int language) {
        switch (language) {
            case 1:
                return Locale.SIMPLIFIED_CHINESE;
            case 2:
                return Locale.TAIWAN;
            case 3:
                return Locale.ENGLISH;
            default:
                return Locale.getDefault();
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative input: 10 dp at
        // density 1.5 gives 15.0 + 0.5, so 15; 10.5 dp gives 15.75 + 0.5, so 16.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Same rounding with scaledDensity, which includes the user's font scale: 36 px at 2.0
        // gives 18.0 + 0.5, which truncates to 18.
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * Width in pixels of text drawn at textSize pixels.
     */
    public static int getContentWidth(Context context, String text, int textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        // A null text measures as empty and gives 0; ceil turns a width such as 40.2 into 41, so
        // the result is never short of the text.
        return (int) Math.ceil(paint.measureText(text == null ? "" : text));
    }

    /**
     * A modal spinner shown while a request runs. Not cancelable; the caller dismisses it.
     */
    public static Dialog getLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Paints the bar's track with backgroundColor and its progress with progressColor.
     */
    public static void setColors(ProgressBar progressBar, int backgroundColor, int progressColor) {
        Drawable background = new ColorDrawable(backgroundColor);
        // ClipDrawable shows only part of the colour, measured from the start edge; ProgressBar
        // sets its level from the progress, so half progress fills half the width.
        Drawable progress = new ClipDrawable(new ColorDrawable(progressColor), Gravity.START,
                ClipDrawable.HORIZONTAL);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{background, progress});
        // ProgressBar finds the track layer and the progress layer by these two ids when it
        // updates the level.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        progressBar.setProgressDrawable(layerDrawable);
    }

    /**
     * One price entry of the VIP list as a BuyEntity, or null when the text is not such an entry.
     */
    public static BuyEntity parseBuyEntity(String json) {
        try {
            // Gson returns null for null or empty text; malformed text throws JsonSyntaxException,
            // which is a JsonParseException, and also gives null.
            return new Gson().fromJson(json, BuyEntity.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A price without a trailing ".0": 12.0 gives "12", 12.5 gives "12.5".
     */
    public static String doubleTrans(double value) {
        // String.valueOf gives the short decimal form, not the long binary expansion that new
        // BigDecimal(double) would keep; toPlainString turns 100.0, which stripTrailingZeros makes
        // 1E+2, back into "100".
        return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }
}
