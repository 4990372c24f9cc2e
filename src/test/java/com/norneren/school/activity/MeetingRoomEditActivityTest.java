/*
 * Tests saving a meeting room as a principal. From the booking list, the statistics button opens
 * the room list ("117"/"1"). The first room opens in the edit form, showing 正在使用 for fstate "2".
 * Saving it unchanged must send "117"/"2" with the same id and state "2".
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MeetingRoomEditActivityTest extends SchoolTestCase {

    @Test
    public void savingARoomInUseKeepsItsState() throws Exception {
        // An empty booking list, so the only row taps in this test are on the room list.
        answer("116", "1", "{\"code\":\"0\",\"body\":[]}");
        answer("117", "1", "{\"code\":\"0\",\"body\":[{\"id\":\"7\",\"roomname\":\"多功能厅\",\"fstate\":\"2\",\"describe\":\"三楼\","
                + "\"number\":\"60\",\"status\":\"投影正常\",\"teacherid\":\"20002\",\"teachername\":\"刘建国\"}]}");
        answer("117", "2", "{\"code\":\"0\"}");
        principalLoggedIn();
        Activity bookings = open(MeetingRoomApplyActivity.class, new Intent(RuntimeEnvironment.getApplication(), MeetingRoomApplyActivity.class));
        waitForRequest("116", "1");
        settle();
        tap(bookings.findViewById(R.id.iv_statistics));
        Activity rooms = openNext(bookings);
        waitForRequest("117", "1");
        settle();
        ListView list = ((PullToRefreshListView) rooms.findViewById(R.id.listview)).getRefreshableView();
        // The first data row comes after the header rows; subtracting the first visible position
        // gives its child index.
        tap(list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()));
        Activity form = openNext(rooms);
        assertTrue(form instanceof MeetingRoomEditActivity);
        assertTrue(screenText(form).contains("正在使用"));
        tap(form.findViewById(R.id.tv_right));
        // The save waits for the confirm dialog, whose go-ahead button has the id delete_button.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("117", "2");
        settle();
        String sent = request("117", "2");
        assertTrue(sent, sent.contains("\"id\":\"7\"") && sent.contains("\"state\":\"2\""));
    }
}
