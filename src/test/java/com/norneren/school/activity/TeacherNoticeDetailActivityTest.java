/*
 * Tests the teacher notice detail screen opened from the notice list. The first test taps the
 * first notice and checks that request "65"/"2" loads its replies with the notice id and shows
 * them along with the notice. The second test opens a notice with a picture, edits it to remove
 * every picture and saves through "65"/"10". It then feeds the editor's result back to the detail
 * and checks that the photo grid is gone.
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TeacherNoticeDetailActivityTest extends SchoolTestCase {

    @Test
    public void tappingANoticeOpensItWithItsReplies() throws Exception {
        answer("65", "1", "{\"code\":\"0\",\"body\":[{\"id\":\"9\",\"opertitle\":\"期末考试安排\",\"opercontent\":\"下周一开始期末考试\","
                + "\"tname\":\"王晓梅\",\"opertime\":\"2026-12-14 09:30\",\"viewtotal\":\"3\",\"replytotal\":\"1\"}]}");
        answer("65", "2", "{\"code\":\"0\",\"body\":[{\"content\":\"收到，已安排监考\",\"username\":\"刘建国\",\"opername\":\"刘建国\","
                + "\"photourl\":\"\",\"icon\":\"\",\"opertime\":\"2026-12-14 10:00:00\"}]}");
        Activity notices = openFunction("0");
        waitForRequest("65", "1");
        settle();
        ListView list = findList(notices);
        // Position 1, not 0, is tapped because the pull-to-refresh list puts a header ahead of the
        // notice rows; subtracting the first visible position gives the child index.
        tap(list.getChildAt(1 - list.getFirstVisiblePosition()));
        Activity detail = openNext(notices);
        assertTrue(detail instanceof TeacherNoticeDetailActivity);
        waitForRequest("65", "2");
        settle();
        assertTrue(request("65", "2").contains("\"id\":\"9\""));
        String text = screenText(detail);
        assertTrue(text, text.contains("期末考试安排") && text.contains("下周一开始期末考试") && text.contains("收到，已安排监考"));
    }

    @Test
    public void afterTheEditRemovesEveryPictureTheNoticeShowsNone() throws Exception {
        answer("65", "10", "{\"code\":\"0\"}");
        answer("65", "1", "{\"code\":\"0\",\"body\":[{\"id\":\"9\",\"opertitle\":\"期末考试安排\",\"opercontent\":\"下周一开始期末考试\","
                + "\"tname\":\"王晓梅\",\"opertime\":\"2026-12-14 09:30\",\"picture\":\"http://img.server.example/a.jpg\"}]}");
        Activity notices = openFunction("0");
        waitForRequest("65", "1");
        settle();
        // The principal login comes after the list has loaded, so it affects only the detail and
        // edit screens opened next.
        principalLoggedIn();
        ListView list = findList(notices);
        tap(list.getChildAt(1 - list.getFirstVisiblePosition()));
        Activity detail = openNext(notices);
        // Before editing, the notice's picture makes the photo grid visible.
        assertNotNull(shownView(detail, R.id.gv_photo));
        tap(detail.findViewById(R.id.tv_right));
        Intent editing = nextStarted(detail);
        // The editor is opened by hand from the intent the detail launched, because starting an
        // activity does not create it in this test setup.
        Activity edit = open(TeacherNoticeEditActivity.class, editing);
        tap(edit.findViewById(R.id.tv_clear_photo));
        // Clearing photos asks for confirmation too, so two dialogs are confirmed in a row: one
        // for clearing and one for saving.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        tap(edit.findViewById(R.id.tv_right));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("65", "10");
        settle();
        // The editor's result code and data are handed back to the detail by hand; this is the
        // only way the detail learns of the cleared pictures here.
        shadowOf(detail).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        settle();
        // Null here means the photo grid is no longer shown once the result has been applied.
        assertNull(shownView(detail, R.id.gv_photo));
    }

    private static ListView findList(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(com.teltaria.mxteacher.gardener.R.id.listview)).getRefreshableView();
    }
}
