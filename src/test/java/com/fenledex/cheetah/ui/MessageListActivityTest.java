/*
 * Robolectric test of the message list opened from the main screen's message entry. It checks that
 * a message row shows its title, its formatted publish time and a red dot, and that opening the
 * message sends msg_show. Opening it hides the dot both in the current list and in a list opened
 * again, while the other row keeps its dot.
 */
package com.fenledex.cheetah.ui;

import static com.fenledex.cheetah.ui.ReferralSteps.open;
import static com.fenledex.cheetah.ui.ReferralSteps.waitText;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.fenledex.cheetah.AppHost;
import com.fenledex.cheetah.MainActivity;
import com.huiguo.faster.R;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {
    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    private static RecyclerView list(MainActivity main) throws Exception {
        // Rows arrive asynchronously from the backend, so the helper waits until a known row text
        // is laid out before returning the list.
        MessageListActivity list = (MessageListActivity) open(main.findViewById(R.id.layout_message));
        waitText(list.getWindow().getDecorView(), "线路维护通知");
        return list.findViewById(R.id.recycler_message);
    }

    private static int dot(RecyclerView rv, int row) {
        // Rows are read as laid-out children, so only rows currently on screen can be checked.
        return rv.getChildAt(row).findViewById(R.id.img_red_hot).getVisibility();
    }

    @Test
    public void readingAMessageClearsItsDotForGood() throws Exception {
        MainActivity main = AppHost.firstStart();
        RecyclerView rv = list(main);
        View first = rv.getChildAt(0);
        assertEquals("欢迎使用", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        // The expected time is formatted with the same pattern in the default time zone, so the
        // check holds in any zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1700000000000L)),
                ((TextView) first.findViewById(R.id.tv_publish_time)).getText().toString());
        assertEquals(View.VISIBLE, dot(rv, 0));
        assertEquals(View.VISIBLE, dot(rv, 1));

        MessageDetailActivity detail = (MessageDetailActivity) open(first);
        waitText(detail.getWindow().getDecorView(), "感谢您的使用。");
        assertEquals("1", AppHost.backend.lastRequest("msg_show").get("id"));
        // The dot becomes INVISIBLE rather than GONE, so the row keeps its layout.
        assertEquals(View.INVISIBLE, dot(rv, 0));

        // A second, freshly opened list shows that the read state outlives the first list's
        // adapter.
        RecyclerView again = list(main);
        assertEquals(View.INVISIBLE, dot(again, 0));
        assertEquals(View.VISIBLE, dot(again, 1));
    }
}
