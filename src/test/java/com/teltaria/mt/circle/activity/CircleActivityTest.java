/*
 * Exercises the circle tab's post list: loading the school's and the class's posts, reloading
 * after a failed answer, praising, opening a post, searching, deleting one's own post and
 * filtering by label. openCircleTab, which the detail and report tests reuse, registers the school
 * and class card answers, opens the tab as the logged-in teacher and waits until the list shows
 * rows or its empty view and the class card request has gone out. Tests narrow or edit POSTS with
 * string operations before answering. Rows are found through the wrapped ListView, so the header
 * count and the first visible position enter every row index.
 */
package com.teltaria.mt.circle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.mt.client.AppTestCase;
import com.teltaria.mt.circle.bean.MainCircleBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

/** The class circle tab: the posts of the school or the class, praising one, opening one. */
public class CircleActivityTest extends AppTestCase {

    /**
     * The first post is pinned (stick 1) and counts 3 praises; the second has zero praises and
     * replies and a loc, so one answer covers the counts, the zero case and the place line.
     */
    static final String POSTS = "{\"code\":\"0\",\"body\":["
            + "{\"id\":\"801\",\"opername\":\"王晓梅\",\"oper\":\"2\",\"content\":\"今天的升旗仪式很精彩\",\"label\":\"18\","
            + "\"labelname\":\"升旗仪式\",\"opertime\":\"2026-12-14 08:30:00\",\"praisecount\":\"3\",\"replytotal\":\"2\","
            + "\"praisestate\":\"0\",\"mobile\":\"13800138001\",\"loc\":\"\",\"files\":\"\",\"stick\":\"1\",\"uid\":\"20002\"},"
            + "{\"id\":\"802\",\"opername\":\"李老师\",\"oper\":\"2\",\"content\":\"篮球赛获得第一名\",\"label\":\"10\","
            + "\"labelname\":\"体育运动\",\"opertime\":\"2026-12-13 16:00:00\",\"praisecount\":\"0\",\"replytotal\":\"0\","
            + "\"praisestate\":\"0\",\"mobile\":\"13800138002\",\"loc\":\"学校操场\",\"files\":\"\",\"stick\":\"0\",\"uid\":\"20003\"}]}";

    /**
     * The circle tab as LeMeClientActivity puts it in its tab host. Its first answer goes on to fetch the school's
     * card and then the class's; all its requests share one tag, and a new one cancels those under way, so the
     * cards are waited for here.
     */
    static CircleActivity openCircleTab() throws Exception {
        // Both cards are answered before the tab opens; the class card's classid 301 is what the
        // class tab sends later.
        answer("103", "22", "{\"code\":\"0\",\"body\":[{\"sname\":\"示范实验小学\",\"schoolmotto\":\"博学笃行\",\"icon\":\"\","
                + "\"schooltext\":\"创办于1958年\",\"name\":\"赵校长\"}]}");
        answer("103", "21", "{\"code\":\"0\",\"body\":[{\"classid\":\"301\",\"cname\":\"一年级(1)班\",\"chdeclaration\":\"快乐成长\","
                + "\"headmasterurl\":\"\",\"classdesc\":\"团结友爱\",\"headmaster\":\"王晓梅\"}]}");
        loggedIn();
        CircleActivity circle = open(CircleActivity.class, new Intent(RuntimeEnvironment.getApplication(), CircleActivity.class));
        // The request going out is not enough; rows or the empty view appear only once its answer
        // has been handled.
        waitForRequest("103", "9");
        ListView list = list(circle);
        // A list holding only headers and footers has not bound the answer yet; a failed answer
        // shows the empty view instead, so either ends the wait.
        waitFor("the posts", () -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()
                || circle.findViewById(R.id.empty_list_item).getVisibility() == View.VISIBLE);
        // The class card request is the last of the chain the first answer starts.
        waitForRequest("103", "21");
        settle();
        return circle;
    }

    private static ListView list(CircleActivity circle) {
        // The pull-to-refresh view wraps the ListView that holds the rows and headers; every row
        // lookup goes through this inner list.
        return ((PullToRefreshListView) circle.findViewById(R.id.listview)).getRefreshableView();
    }

    @Test
    public void showsTheSchoolsPosts() throws Exception {
        answer("103", "9", POSTS);
        CircleActivity circle = openCircleTab();
        String req = request("103", "9");
        // The default view asks for the school's posts: range 1, label 0 and the first page, with
        // no class id.
        assertTrue(req, req.contains("\"range\":\"1\"") && req.contains("\"label\":\"0\"") && req.contains("\"currpage\":\"1\""));
        assertTrue(req, !req.contains("classid"));
        String text = screenText(circle);
        assertTrue(text, text.contains("今天的升旗仪式很精彩"));
        assertTrue(text, text.contains("篮球赛获得第一名"));
        // The second post's loc shows as its place.
        assertTrue(text, text.contains("学校操场"));
        // a count of 0 shows the word instead
        assertTrue(text, text.contains(circle.getString(R.string.praise)) && text.contains(circle.getString(R.string.comment)));
    }

    @Test
    public void theClassTabAsksForTheSelectedClassesPosts() throws Exception {
        answer("103", "9", POSTS);
        CircleActivity circle = openCircleTab();
        tap(circle.findViewById(R.id.rb_circle_class));
        // Switching to the class tab sends range 2, along with the class id from the class card
        // answered in openCircleTab.
        waitFor("the class posts", () -> request("103", "9").contains("\"range\":\"2\""));
        assertTrue(request("103", "9").contains("\"classid\":\"301\""));
    }

    @Test
    public void aFailedAnswerShowsTheReloadTextWhichReloads() throws Exception {
        // A failing code leaves no rows, so openCircleTab's wait ends on the empty view.
        answer("103", "9", "{\"code\":\"1001\"}");
        CircleActivity circle = openCircleTab();
        View empty = circle.findViewById(R.id.empty_list_item);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Counting requests first lets the wait tell the reload from the request made on opening,
        // which requested("103", "9") already matches.
        int before = requests().size();
        // The good answer is registered before the tap so that the reload receives it.
        answer("103", "9", POSTS);
        tap(circle.findViewById(R.id.empty_text));
        waitFor("the reload", () -> requests().size() > before && requested("103", "9"));
        settle();
        assertTrue(screenText(circle).contains("今天的升旗仪式很精彩"));
    }

    @Test
    public void praisingAPostCountsItOnce() throws Exception {
        answer("103", "9", POSTS);
        answer("104", "5", "{\"code\":\"0\"}");
        CircleActivity circle = openCircleTab();
        ListView list = list(circle);
        // The first row after the headers is the pinned post 801 with its 3 praises.
        View row = list.getChildAt(list.getHeaderViewsCount());
        TextView count = (TextView) row.findViewById(R.id.tv_activity_praise);
        assertEquals("3", count.getText().toString());
        // One tap raises the count by one, 3 to 4, and the praise request names the post by its
        // id.
        tap(row.findViewById(R.id.praise_linear));
        waitFor("the praise counted", () -> "4".equals(((TextView) list.getChildAt(list.getHeaderViewsCount())
                .findViewById(R.id.tv_activity_praise)).getText().toString()));
        assertTrue(request("104", "5").contains("\"id\":\"801\""));
    }

    @Test
    public void tappingAPostOpensItsDetail() throws Exception {
        answer("103", "9", POSTS);
        CircleActivity circle = openCircleTab();
        ListView list = list(circle);
        // One past the headers is the second post; subtracting the first visible position turns
        // the list position into a child index.
        int pos = list.getHeaderViewsCount() + 1;
        tap(list.getChildAt(pos - list.getFirstVisiblePosition()));
        Intent next = nextStarted(circle);
        assertEquals(CircleDetailActivity.class.getName(), next.getComponent().getClassName());
        MainCircleBean bean = next.getParcelableExtra("bean");
        assertNotNull(bean);
        assertEquals("802", bean.getId());
        // The position extra counts posts without the headers, so the second post is 1, while the
        // bean carries the tapped post itself.
        assertEquals(1, next.getIntExtra("position", -1));
    }

    @Test
    public void searchingSendsTheWordsAndShowsWhatMatches() throws Exception {
        answer("103", "9", POSTS);
        CircleActivity circle = openCircleTab();
        View searchButton = circle.findViewById(R.id.btn_search);
        EditText words = (EditText) circle.findViewById(R.id.et_circle_search);
        words.setText("篮");
        // Clearing the box after a word proves the button goes away again, not just that it starts
        // hidden.
        words.setText("");
        assertEquals(View.GONE, searchButton.getVisibility()); // only while the box holds words
        // The spaces around the word are trimmed before sending, as the content field of the
        // request shows.
        words.setText(" 篮球 ");
        assertEquals(View.VISIBLE, searchButton.getVisibility());
        // Cuts the first post out of POSTS: the text up to the start of post 801 joined with the
        // text from post 802 on leaves a body holding 802 alone.
        answer("103", "9", POSTS.substring(0, POSTS.indexOf("{\"id\":\"801\"")) + POSTS.substring(POSTS.indexOf("{\"id\":\"802\"")));
        waitFor("the search button in its place", () -> searchButton.getWidth() > 0); // the screen redraws as she types
        tap(searchButton);
        // The search has been answered once the first post is gone from the screen.
        waitFor("the search", () -> !screenText(circle).contains("今天的升旗仪式很精彩"));
        assertTrue(request("103", "9").contains("\"content\":\"篮球\""));
        assertTrue(screenText(circle).contains("篮球赛获得第一名"));
    }

    @Test
    public void aTeacherDeletesHerOwnPost() throws Exception {
        // Giving the first post the logged-in teacher's MOBILE makes it her own; the other post
        // keeps a different mobile and so shows no delete link.
        answer("103", "9", POSTS.replace("13800138001", MOBILE));
        answer("103", "14", "{\"code\":\"0\"}");
        CircleActivity circle = openCircleTab();
        ListView list = list(circle);
        View mine = list.getChildAt(list.getHeaderViewsCount());
        View theirs = list.getChildAt(list.getHeaderViewsCount() + 1);
        assertEquals(View.GONE, theirs.findViewById(R.id.delete_linear).getVisibility());
        tap(mine.findViewById(R.id.delete_linear));
        // The delete link opens a confirmation dialog whose delete_button sends the request.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        // Only the deleted post leaves the list; the other stays, and the success toast follows.
        waitFor("the post deleted", () -> !screenText(circle).contains("今天的升旗仪式很精彩"));
        assertTrue(request("103", "14").contains("\"id\":\"801\""));
        assertTrue(screenText(circle).contains("篮球赛获得第一名"));
        assertTrue(ShadowToast.showedToast(circle.getString(R.string.ok_save_success)));
    }

    @Test
    public void choosingALabelShowsThePostsOfThatLabel() throws Exception {
        answer("103", "9", POSTS);
        CircleActivity circle = openCircleTab();
        tap(circle.findViewById(R.id.tv_sel_type));
        // The label chooser is not a dialog, so it is found among the views the window manager
        // holds; the last one added is the chooser just opened.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(circle.getWindowManager())).getViews();
        tap(withText(windows.get(windows.size() - 1), "体育运动")); // in the label window
        // The request carries label 12, not the 10 the second post was tagged with, so the id sent
        // comes from the chooser's own list; the page starts again at 1.
        waitFor("the label's posts", () -> request("103", "9").contains("\"label\":\"12\""));
        assertEquals("体育运动", ((TextView) circle.findViewById(R.id.tv_sel_type)).getText().toString());
        assertTrue(request("103", "9").contains("\"currpage\":\"1\""));
    }

    /**
     * Searches depth first from v for the first TextView whose text equals text exactly, and
     * returns null when none matches.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
