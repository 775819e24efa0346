/*
 * Drives the feedback screen under Robolectric against the backend that AppHost runs in-process.
 * Each test opens the screen from the first main screen's feedback row, types into the text field
 * and clicks send. It then waits for the toast and checks what the backend recorded. One test
 * checks that the chosen tile and the trimmed text reach the backend, filed under the device
 * account's name. The other checks that blank text is refused on the device and that a stopped
 * backend gives the access error toast.
 */
package com.fenledex.cheetah.ui;

import static com.fenledex.cheetah.ui.ReferralSteps.app;
import static com.fenledex.cheetah.ui.ReferralSteps.open;
import static com.fenledex.cheetah.ui.ReferralSteps.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import com.fenledex.cheetah.AppHost;
import com.huiguo.faster.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private FeedbackActivity feedback;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // AppHost.start() must run first so the backend and app exist; firstStart() then yields
        // the main screen, whose feedback row open() clicks to return the activity it starts.
        feedback = (FeedbackActivity) open(AppHost.firstStart().findViewById(R.id.layout_feedback));
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /**
     * Sets the field before clicking, so each click sends whatever the field holds at that moment.
     */
    private void send(String text) {
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText(text);
        feedback.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void theChosenTileAndTheTextAreSent() throws Exception {
        feedback.findViewById(R.id.layout_choose3).performClick();
        // Tapping the third tile marks only it: its tick shows and the first tile's tick is gone.
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.img_choose3).getVisibility());
        assertEquals(View.GONE, feedback.findViewById(R.id.img_choose1).getVisibility());
        send("  线路很慢  ");
        waitToast(app().getString(R.string.line_feedback_desc) + "成功");
        // The padded input arrives without its surrounding spaces, so the screen trims the text
        // before sending it.
        assertEquals("线路很慢", AppHost.backend.lastRequest("other_fankui").get("content"));
        assertEquals("线路很慢", AppHost.backend.feedback().get(0).content);
        assertEquals(AppHost.backend.account(app().getDeviceID()).name, AppHost.backend.feedback().get(0).user);
    }

    @Test
    public void emptyTextIsRefusedAndAnUnreachableBackendGivesTheAccessError() throws Exception {
        send("   ");
        waitToast(app().getString(R.string.input_feedback_content));
        // A text of only spaces counts as empty, so no other_fankui request ever reached the
        // backend.
        assertNull(AppHost.backend.lastRequest("other_fankui"));
        // The backend is stopped only after the refusal, so the next, non-empty send fails at the
        // network and not at the local check.
        AppHost.backend.stop();
        send("线路很慢");
        waitToast(app().getString(R.string.error_access));
    }
}
