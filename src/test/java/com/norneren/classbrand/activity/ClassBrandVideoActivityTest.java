/*
 * Tests the class video list that home-grid function 100 opens, and the two actions on one of its
 * rows. videoRows finds the list inside the fragment whose arguments carry type 2, and both tests
 * use it to reach the first data row. The first test follows a tap on the row's title to the
 * detail screen and checks the comment lookup for that video. The second taps the praise count
 * twice, first against a refusing answer (code 1) and then an accepting one (code 0), and expects
 * the count 4 to become 5 only after the accepted tap.
 */
package com.norneren.classbrand.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ClassBrandVideoActivityTest extends AppTestCase {

    /**
     * One video row: every later request must echo id 61, and praisecount 4 is the number the
     * praise test expects to rise to 5.
     */
    private static final String VIDEOS = "{\"code\":\"0\",\"body\":[{\"id\":\"61\",\"videoname\":\"运动会开幕式\",\"opername\":\"王晓梅\","
            + "\"opermobile\":\"13800138000\",\"opertime\":\"2026-12-14 09:30:00\",\"praisecount\":\"4\",\"praisestate\":\"0\","
            + "\"replytotal\":\"2\",\"videourl\":\"http://video.example/61.mp4\",\"photourl\":\"\"}]}";

    /** The list of the tab on screen, the first one, whose fragment has type 2. */
    static ListView videoRows(FragmentActivity videos) {
        // Several fragments may be attached. Only the first one whose arguments hold type 2 is
        // used, so the other tabs are skipped.
        for (Fragment f : videos.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("type") == 2) {
                // The pull-to-refresh wrapper is not the list itself: its refreshable view is the
                // ListView whose children are the rows.
                return ((PullToRefreshListView) f.getView().findViewById(R.id.listview)).getRefreshableView();
            }
        }
        throw new AssertionError("no video tab");
    }

    @Test
    public void homeGridOpensTheClassVideosAndAVideoOpensWithItsComments() throws Exception {
        answer("70", "22", VIDEOS);
        answer("70", "35", "{\"code\":\"0\",\"body\":[{\"id\":\"1\",\"opername\":\"李明妈妈\",\"content\":\"孩子跑得真快\","
                + "\"opertime\":\"2026-12-14 10:00:00\"}]}");
        Activity videos = openFunction("100");
        assertTrue(videos instanceof ClassBrandVideoActivity);
        waitForRequest("70", "22");
        shows(videos, "运动会开幕式");
        // The list request must carry classid 301, which no answer given in this test supplies.
        assertTrue(request("70", "22").contains("\"classid\":\"301\""));
        String text = screenText(videos);
        assertTrue(text, text.contains("运动会开幕式"));
        assertTrue(text, text.contains("王晓梅"));

        // The first data row is child (header count − first visible position). With one header and
        // nothing scrolled, that is child 1, which is the tapped title's row.
        ListView rows = videoRows((FragmentActivity) videos);
        // the teacher taps the video's title: the cover under the row's middle plays the video instead
        tap(rows.getChildAt(rows.getHeaderViewsCount() - rows.getFirstVisiblePosition()).findViewById(R.id.show_time_tv));
        // Tapping the title, not the cover, must start the detail screen rather than playback.
        Activity detail = openNext(videos);
        assertTrue(detail instanceof ClassBrandDetailActivity);
        waitForRequest("70", "35");
        shows(detail, "孩子跑得真快");
        // The comment lookup is keyed by the tapped video's id, 61, sent as masterid.
        assertTrue(request("70", "35").contains("\"masterid\":\"61\""));
        String detailText = screenText(detail);
        assertTrue(detailText, detailText.contains("运动会开幕式"));
        assertTrue(detailText, detailText.contains("孩子跑得真快"));
    }

    @Test
    public void praisingAVideoCountsOneMoreOnlyWhenTheServerAccepts() throws Exception {
        answer("70", "22", VIDEOS);
        // A code of 1 is the server refusing the praise, which must bring up the refusal toast and
        // leave the count alone.
        answer("70", "30", "{\"code\":\"1\"}");
        Activity videos = openFunction("100");
        waitForRequest("70", "22");
        shows(videos, "运动会开幕式");
        ListView rows = videoRows((FragmentActivity) videos);
        // Here the row index is just the header count. That picks the first video row only while
        // the list is unscrolled, that is, while its first visible position is 0.
        tap(rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.tv_album_praise));
        waitForRequest("70", "30");
        waitFor("the refusal", () -> ShadowToast.showedToast("您已经置顶了"));
        String sent = request("70", "30");
        // The praise request must carry both the video's id and the operator mobile taken from the
        // same row.
        assertTrue(sent, sent.contains("\"id\":\"61\"") && sent.contains("\"opermobile\":\"13800138000\""));
        assertTrue(ShadowToast.showedToast("您已经置顶了"));
        // After the refusal, the original count of 4 is still on screen.
        assertTrue(screenText(videos).contains("4"));

        // An accepting code 0 answer is given for the same pair before the second tap.
        answer("70", "30", "{\"code\":\"0\"}");
        tap(rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.tv_album_praise));
        waitFor("the praise", () -> ShadowToast.showedToast("点赞成功"));
        // The row view is looked up again after settle rather than reused, and it must now read 4
        // + 1 = 5.
        settle();
        TextView count = rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.tv_album_praise);
        assertEquals("5", count.getText().toString());
    }
}
