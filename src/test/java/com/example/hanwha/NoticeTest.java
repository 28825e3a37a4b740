/*
 * Reads notice pages from the server process into noticeActivity. The first load fills ten rows,
 * and tapping a row fills the static detail views. Scrolling so that the last row shows and then
 * going idle loads the next page, which brings the list to 14 rows. A second test removes the
 * active network and expects the network alert instead of a load.
 */
package com.example.hanwha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /** Lets a second pass before the page's answer can be here, then waits until the list holds the page, once. */
    private static void awaitPage(noticeActivity activity, int size) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ServerProcess.waitFor(() -> activity.list.size() >= size);
        // Two more seconds run any further posted work, so a second, duplicate load would show up
        // as a size above the expected one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(size, activity.list.size());
    }

    @Test
    public void pagesOfTenAreListedAndATappedNoticeIsShown() throws Exception {
        ServerProcess.start("1.05");
        noticeActivity activity = Robolectric.buildActivity(noticeActivity.class).setup().get();
        awaitPage(activity, 10);
        // list holds each row's category and list2 its title, at the same index.
        assertEquals("긴급", activity.list.get(0));
        assertEquals("일반", activity.list.get(1));
        assertEquals("Canteen menu", activity.list2.get(3));

        ListView listView = activity.listView;
        // Clicks the fourth row (position 3, id 3).
        listView.performItemClick(listView, 3, 3);
        // writer and Datetv2 are static views, filled only when the detail answer arrives, so the
        // test waits on them.
        ServerProcess.waitFor(() -> noticeActivity.writer.getText().length() > 0);
        assertEquals("Site Office", noticeActivity.writer.getText().toString());
        assertEquals("2026년 02월 25일  14:00:00", noticeActivity.Datetv2.getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.notitv2)).getText().toString().contains("<next to the canteen>"));

        // First visible row 0, 10 rows visible and 10 in total means the end of the list is shown;
        // the idle state that follows is what asks for the next page.
        activity.onScroll(listView, 0, 10, 10);
        activity.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        awaitPage(activity, 14);
        assertEquals("Site opening hours", activity.list2.get(13));
    }

    @Test
    public void offlineShowsTheNetworkDialog() {
        ConnectivityManager manager = (ConnectivityManager) ApplicationProvider.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the activity treats as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        Robolectric.buildActivity(noticeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("네트워크 연결이 되어있지 않습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
