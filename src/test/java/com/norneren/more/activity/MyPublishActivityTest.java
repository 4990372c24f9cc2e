/*
 * Tests the teacher's own posts, opened from the More screen's my-publish row. The list asks for
 * cmd 103 action 20, and a tapped row opens MyPublishDetailActivity, where praise is sent as cmd
 * 104 action 5. The notices button opens AtMeActivity, whose comments tab asks for cmd 103 action
 * 18.
 */
package com.norneren.more.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MyPublishActivityTest extends SchoolTestCase {

    /**
     * One post in the server's form, where every number is a string. Its files value is empty, so
     * no images have to load.
     */
    private static final String POST = "{\"id\":\"77\",\"content\":\"今天带孩子们去植物园\",\"files\":\"\",\"praisecount\":\"2\",\"replytotal\":\"1\","
            + "\"praisestate\":\"0\",\"type\":\"1\",\"opertime\":\"2026-12-12 15:30:00\"}";

    /**
     * Goes through the More screen instead of opening the list directly, so the intent and extras
     * that the row builds are the ones under test.
     */
    private static Activity myPosts() throws Exception {
        loggedIn();
        MoreActivity more = open(MoreActivity.class, new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class));
        tap(more.findViewById(R.id.tv_more_my_publish));
        return openNext(more);
    }

    @Test
    public void myPostsAreListedAndOpenInDetail() throws Exception {
        answer("103", "20", "{\"code\":\"0\",\"body\":[" + POST + "]}");
        Activity posts = myPosts();
        waitForRequest("103", "20");
        settle();
        // The first load is expected to ask for page 1.
        assertTrue(request("103", "20").contains("\"currpage\":\"1\""));
        assertTrue(screenText(posts), screenText(posts).contains("今天带孩子们去植物园"));

        ListView list = ((PullToRefreshListView) posts.findViewById(R.id.listview)).getRefreshableView();
        // A ListView numbers its header views before the data rows, so the first post has position
        // getHeaderViewsCount(). Subtracting the first visible position turns that into a child
        // index: with one header and nothing scrolled, the post is child 1.
        int row = list.getHeaderViewsCount();
        tap(list.getChildAt(row - list.getFirstVisiblePosition()));
        Activity detail = openNext(posts);
        assertTrue(detail instanceof MyPublishDetailActivity);
        settle();
        assertTrue(screenText(detail), screenText(detail).contains("今天带孩子们去植物园"));
    }

    @Test
    public void praisingAPostWhoseCountIsEmptyShowsOnePraise() throws Exception {
        // Only the praisecount is blanked; the check expects the count to read 1 after one praise,
        // so an empty count must count as zero before the praise is added.
        answer("103", "20", "{\"code\":\"0\",\"body\":[" + POST.replace("\"praisecount\":\"2\"", "\"praisecount\":\"\"") + "]}");
        Activity posts = myPosts();
        waitForRequest("103", "20");
        settle();
        ListView list = ((PullToRefreshListView) posts.findViewById(R.id.listview)).getRefreshableView();
        tap(list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()));
        Activity detail = openNext(posts);
        settle();
        tap(detail.findViewById(R.id.ly_praise_count));
        // Waits for the praise request to be sent, so that the count is read after its answer has
        // had time to arrive.
        waitForRequest("104", "5");
        settle();
        assertEquals("1", ((TextView) detail.findViewById(R.id.tv_praise_count)).getText().toString());
    }

    @Test
    public void theCommentsTabOfMyNoticesAsksForTheRepliesToMe() throws Exception {
        // No answer is set here, so the list shows whatever the sample data holds for cmd 103
        // action 20; the test only needs the notices button.
        Activity posts = myPosts();
        tap(posts.findViewById(R.id.msg_notice));
        Activity notices = openNext(posts);
        assertTrue(notices instanceof AtMeActivity);
        settle();
        tap(findText(notices, "评论"));
        // Passes once tapping the 评论 tab has sent cmd 103 action 18, and nothing on the screen is
        // checked.
        waitForRequest("103", "18");
    }
}
