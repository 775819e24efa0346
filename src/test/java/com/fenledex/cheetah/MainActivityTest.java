package com.fenledex.cheetah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;
import com.huiguo.faster.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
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
    public void firstStartLogsTheDeviceInAndShowsAccountAndLine() throws Exception {
        MainActivity main = AppHost.firstStart();

        assertNotNull(app.configEntity);
        assertEquals(app.userEntity.userName, ((TextView) main.findViewById(R.id.tv_account)).getText().toString());
        assertNotNull(app.currentLineEntity);
        assertEquals(app.currentLineEntity.name, ((TextView) main.findViewById(R.id.tv_current_line)).getText().toString());
    }
}
