/*
 * Helpers the start and session tests share. They cover access to the application and its "alcedo"
 * preferences, raw HTTP calls that register an account on the backend, a simulated process
 * restart, a launcher start that accepts the agreement, and request counting by form values. The
 * login path builds on these in order: loginScreen makes the backend refuse the automatic
 * registration, start opens the app, and accountLogin then types the credentials on the resulting
 * screen.
 */
package com.fenledex.cheetah;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import androidx.test.core.app.ApplicationProvider;
import androidx.transition.ViewGroupUtilsApi14;
import com.fenledex.cheetah.ui.LoginActivity;
import com.google.gson.JsonParser;
import com.huiguo.faster.R;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

/** Steps the start and session tests share. */
public final class SessionSteps {
    private SessionSteps() {}

    public static MainApplication app() {
        return ApplicationProvider.getApplicationContext();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences("alcedo", Context.MODE_PRIVATE);
    }

    /** An account registered earlier (e.g. on another device) with the backend's own two calls and the mailed code. */
    public static void registerAccount(String mail, String pwd) throws IOException {
        // The send call's "data" field is a token that is passed back as authcode; verify is the
        // code the backend recorded for this mail. Values are concatenated into the form without
        // URL encoding.
        String token = JsonParser.parseString(post("user_reg_email_send", "email=" + mail))
                .getAsJsonObject().get("data").getAsString();
        post("user_reg_email_submit", "email=" + mail + "&verify=" + AppHost.backend.lastCode(mail)
                + "&authcode=" + token + "&pwd=" + pwd + "&yqm=");
    }

    private static String post(String action, String form) throws IOException {
        // The action goes in the t query parameter, which count later matches against; the form is
        // written as a UTF-8 body.
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.backend.url() + "?p=hgr&c=1&t=" + action + "&lang=1")
                .openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(UTF_8));
        }
        // Reads the whole reply and passes it through ViewGroupUtilsApi14.decrypt before returning
        // it; an HTTP error status makes getInputStream throw IOException.
        return ViewGroupUtilsApi14.decrypt(new String(c.getInputStream().readAllBytes(), UTF_8));
    }

    /** A new process: the last one's screens gone, nothing of it in memory, the settings on disk, and
     *  MainApplication.init() as at a start. */
    public static void nextStart() {
        MainApplication app = app();
        // Iterates over a copy because destroying a screen can change activityList during the
        // loop.
        for (Activity a : new ArrayList<>(app.activityList)) {
            // Only activities built through a Robolectric controller have one; those without a
            // controller, or already destroyed, are left alone.
            ActivityController<?> c = ReflectionHelpers.getField(Shadow.extract(a), "controller");
            if (c != null && !a.isDestroyed()) c.destroy();
        }
        try { // and no work of the last process still queued (e.g. a relogin of the main screen's timer)
            // Waiting on an empty task submitted now means the work queued before it has been
            // taken up before the fields are cleared.
            app.getExecutorService().submit(() -> { }).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Clearing these in-memory fields makes init() rebuild them from disk and the backend, as
        // a new process would; SharedPreferences are kept.
        app.configEntity = null;
        app.userEntity = null;
        app.alcedoService = null;
        app.lineEntityList = null;
        app.tagEntityList = null;
        app.init();
    }

    /** The launcher; on a first start the agreement is accepted. */
    public static Activity start() throws Exception {
        Activity guide = AppHost.launchLauncher();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The agreement dialog appears only on a first start; on later starts there is no such
        // dialog, or it lacks btn_agree, and nothing is clicked.
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_agree) != null) {
            ((Button) dialog.findViewById(R.id.btn_agree)).performClick();
        }
        return guide;
    }

    /** The number of requests the backend got for this action with these form values (key, value, ...). */
    public static long count(String action, String... keyValues) {
        // A request matches when its t equals the action and every key/value pair matches, e.g.
        // count("ss_fastonline", "onlineid", "7"). An odd number of keyValues throws
        // ArrayIndexOutOfBoundsException.
        return AppHost.backend.requests().stream().filter(r -> {
            if (!action.equals(r.get("t"))) return false;
            for (int i = 0; i < keyValues.length; i += 2) {
                if (!keyValues[i + 1].equals(r.get(keyValues[i]))) return false;
            }
            return true;
        }).count();
    }

    /** A start at which the backend refuses this device, so the app opens the login screen (mode 1). */
    public static LoginActivity loginScreen() throws Exception {
        // The refusal applies only while the app starts; clearing it afterwards lets later
        // user_reg_auto calls succeed.
        AppHost.backend.refuseAction("user_reg_auto", "设备已停用");
        start();
        LoginActivity login = (LoginActivity) AppHost.followStarted();
        AppHost.backend.refuseAction("user_reg_auto", null);
        return login;
    }

    /** Types the account and password, sets remember-me, and taps login. */
    public static void typeLogin(LoginActivity login, String account, String pwd, boolean remember) {
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(pwd);
        ((CheckBox) login.findViewById(R.id.cb_remember)).setChecked(remember);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Logs in with a registered account on the login screen and returns the main screen. */
    public static MainActivity accountLogin(String mail, String pwd, boolean remember) throws Exception {
        LoginActivity login = loginScreen();
        typeLogin(login, mail, pwd, remember);
        // The login that the click started opens the main screen, which followStarted launches and
        // returns.
        return (MainActivity) AppHost.followStarted();
    }
}
