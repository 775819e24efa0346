/*
 * Tests the language screen opened from the main screen. Picking another language asks for
 * confirmation, then stores the choice under language, finishes both screens and restarts the main
 * screen in it. Picking the language already in use asks nothing, and cancel keeps it. The stored
 * choice is also sent as lang with the device login at the next start.
 */
package com.fenledex.cheetah.ui;

import static com.fenledex.cheetah.ui.AccountSteps.open;
import static com.fenledex.cheetah.ui.AccountSteps.started;
import static com.fenledex.cheetah.ui.AccountSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import com.fenledex.cheetah.AppHost;
import com.fenledex.cheetah.MainActivity;
import com.fenledex.cheetah.MainApplication;
import com.fenledex.cheetah.SessionSteps;
import com.huiguo.faster.R;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {
    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /**
     * Returns the dialog the row's tap opened, or null when the latest dialog is still the one
     * from before the tap, meaning none was shown.
     */
    private static Dialog pick(LanguageActivity lang, int row) {
        Dialog before = ShadowDialog.getLatestDialog();
        lang.findViewById(row).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        return d == before ? null : d;
    }

    @Test
    public void traditionalChineseAndEnglishRestartTheAppInThemAndAreSentAsLang() throws Exception {
        MainActivity main = AppHost.firstStart();
        LanguageActivity lang = open(main, R.id.layout_language, LanguageActivity.class);
        // With nothing stored, the follow-system row is ticked.
        assertEquals(View.VISIBLE, lang.findViewById(R.id.img_tick_system).getVisibility());
        pick(lang, R.id.layout_chinese_traditional).findViewById(R.id.btn_ok).performClick();

        // Traditional Chinese is stored as 2; 0 is read when the key is unset.
        assertEquals(2, SessionSteps.prefs().getInt("language", 0));
        assertTrue(lang.isFinishing());
        assertTrue(main.isFinishing());
        // The restart intent is taken from the started activities and launched by the test.
        MainActivity again = (MainActivity) AppHost.launch(MainActivity.class, started(MainActivity.class));
        // The restarted screen runs in Locale.TAIWAN, and its status text comes from those
        // resources.
        assertEquals(Locale.TAIWAN, again.getResources().getConfiguration().getLocales().get(0));
        assertEquals("未連線", text(again, R.id.tv_connect_status));

        lang = open(again, R.id.layout_language, LanguageActivity.class);
        pick(lang, R.id.layout_english).findViewById(R.id.btn_ok).performClick();
        // Switching again restarts the main screen, which now shows the English text.
        again = (MainActivity) AppHost.launch(MainActivity.class, started(MainActivity.class));
        assertEquals("Not connected", text(again, R.id.tv_connect_status));

        SessionSteps.nextStart();
        SessionSteps.start();
        AppHost.followStarted();
        // English is sent as lang 3 with the next device login.
        assertEquals("3", AppHost.backend.lastRequest("user_reg_auto").get("lang"));
    }

    @Test
    public void theCurrentLanguageAsksNothingAndCancelKeepsIt() throws Exception {
        LanguageActivity lang = open(AppHost.firstStart(), R.id.layout_language, LanguageActivity.class);
        // The system row is the one already in use, so tapping it shows no dialog.
        assertSame(null, pick(lang, R.id.layout_system));
        Dialog d = pick(lang, R.id.layout_english);
        assertNotSame(null, d);
        d.findViewById(R.id.btn_cancel).performClick();
        assertFalse(d.isShowing());
        assertFalse(lang.isFinishing());
        // Cancel leaves the preference unset and the screen open.
        assertEquals(0, SessionSteps.prefs().getInt("language", 0));
    }
}
