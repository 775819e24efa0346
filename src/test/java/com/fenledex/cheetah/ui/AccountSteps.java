/*
 * Small helpers for the account-screen tests: typing, checking, reading text, and clicking
 * followed by a wait for the toast, activity start or mailed code that results. The waits poll
 * through AppHost.waitUntil, and open chains a click with started and AppHost.launch so the next
 * screen really runs.
 */
package com.fenledex.cheetah.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.fenledex.cheetah.AppHost;
import com.fenledex.cheetah.MainApplication;
import org.robolectric.shadows.ShadowToast;

/** Steps the account screen tests share. */
final class AccountSteps {
    private AccountSteps() {}

    static MainApplication app() {
        return ApplicationProvider.getApplicationContext();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void check(Activity a, int id) {
        ((CheckBox) a.findViewById(id)).setChecked(true);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks a control and returns the next toast it leads to. */
    static String toastAfter(Activity a, int id) throws Exception {
        // The count is taken before the click, so a toast that was already showing is not mistaken
        // for the result.
        int before = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        AppHost.waitUntil("a toast", () -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next activity the app starts (earlier unrelated starts skipped), without starting it. */
    static Intent started(Class<?> cls) throws Exception {
        Intent[] next = new Intent[1];
        AppHost.waitUntil("a start of " + cls.getSimpleName(), () -> {
            // Drains recorded starts until one names cls; skipped starts are lost. If none match,
            // the poll returns false and retries.
            while ((next[0] = shadowOf(app()).getNextStartedActivity()) != null) {
                if (next[0].getComponent().getClassName().equals(cls.getName())) return true;
            }
            return false;
        });
        return next[0];
    }

    /** Clicks a control and starts the screen it opens, as Android would. */
    static <T extends Activity> T open(Activity a, int id, Class<T> cls) throws Exception {
        a.findViewById(id).performClick();
        // The intent is only recorded on the click; launching it is what builds the screen.
        return AppHost.launch(cls, started(cls));
    }

    /** Asks for a code on a screen and returns the one the backend mailed to this address or mobile. */
    static String code(Activity a, int getCodeButton, String to) throws Exception {
        a.findViewById(getCodeButton).performClick();
        // Waits for the backend to record a code for this address, then returns that code.
        AppHost.waitUntil("a code for " + to, () -> AppHost.backend.lastCode(to) != null);
        return AppHost.backend.lastCode(to);
    }
}
