/*
 * Opens the computer screen from the main screen's drawer and checks its site link. The link text
 * must equal the config's share link, which the backend builds from its own URL with /client.php
 * replaced by /reg, and it must carry a colour span and a click span. Clicking the span must start
 * an ACTION_VIEW intent with that link, and the back button must finish the screen.
 */
package com.fenledex.cheetah.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;
import com.fenledex.cheetah.AppHost;
import com.fenledex.cheetah.MainActivity;
import com.fenledex.cheetah.MainApplication;
import com.huiguo.faster.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComputerActivityTest {
    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void drawerEntryShowsTheSiteLinkThatOpensInTheBrowser() throws Exception {
        MainActivity main = AppHost.firstStart();
        main.findViewById(R.id.layout_computer).performClick();
        ComputerActivity computer = (ComputerActivity) AppHost.followStarted();

        TextView site = computer.findViewById(R.id.tv_site_url);
        assertEquals(app.configEntity.shareLink, site.getText().toString());
        assertTrue(site.getText().toString().startsWith(AppHost.backend.url().replace("/client.php", "/reg")));
        Spanned text = (Spanned) site.getText();
        // getSpans over the whole text finds the colour span wherever it is set; only the first
        // one is checked.
        assertEquals(0xff2b90ed, text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        // Calling onClick on the span directly means no touch at the link's position is needed.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(site);
        Intent view = shadowOf(computer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(app.configEntity.shareLink, view.getDataString());

        computer.findViewById(R.id.img_back).performClick();
        assertTrue(computer.isFinishing());
    }
}
