/*
 * Covers the homework detail screen, opened two ways: by tapping a row of the home grid 2 list, or
 * by an intent that carries only the homework id, which makes the screen fetch the homework
 * itself. The replies come from command 35, action 1. Sending a reply uses action 2 and then
 * reloads the replies. Deleting uses command 29, action 3, and the delete button is shown only to
 * the teacher who published the homework. Each path is checked through the requests sent, the
 * screen text and the result code left for the caller.
 */
package cc.leme.jf.mt.client.ui;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.school.activity.HomeWorkListActivity;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home grid 2: a homework of the list, its replies, and the teacher's reply to them. */
public class HomeworkDetailActivityTest extends AppTestCase {

    /**
     * Shared homework fixture. Its receivedNum and totalNum drive the sign-off line, and its
     * opermobile decides whether the logged-in teacher may delete it.
     */
    private static final String HOMEWORK = "{\"id\":\"41\",\"title\":\"数学\",\"content\":\"完成练习册第12页\",\"viewtotal\":\"8\","
            + "\"replytotal\":\"1\",\"opermobile\":\"13800138000\",\"opername\":\"王晓梅\",\"opertime\":\"2026-12-14 09:30:00\","
            + "\"cname\":\"一年级(1)班\",\"classid\":\"301\",\"receivedNum\":\"12\",\"totalNum\":\"30\"}";
    private static final String REPLIES = "{\"code\":\"0\",\"body\":[{\"content\":\"已完成\",\"username\":\"李明家长\","
            + "\"opertime\":\"2026-12-14 20:00:00\",\"accesstype\":\"1\"}]}";

    /** Taps the homework of the list (home grid 2) and opens its detail with the intent the list builds. */
    private static Activity openFromList(String homework) throws Exception {
        // Both answers are queued before opening: the list asks for command 29 and the detail asks
        // for the replies as soon as it opens.
        answer("29", "1", "{\"code\":\"0\",\"homeworks\":[" + homework + "]}");
        answer("35", "1", REPLIES);
        Activity list = openFunction("2");
        assertTrue(list instanceof HomeWorkListActivity);
        waitForRequest("29", "1");
        waitFor("the list", () -> screenText(list).contains("完成练习册第12页"));
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
        // List position 1 skips the one header row of the pull-to-refresh list. Subtracting the
        // first visible position turns that position into a child index.
        tap(rows.getChildAt(1 - rows.getFirstVisiblePosition()));
        Activity detail = openNext(list);
        assertTrue(detail instanceof HomeworkDetailActivity);
        waitFor("the replies", () -> screenText(detail).contains("已完成"));
        return detail;
    }

    @Test
    public void aHomeworkOfTheListShowsWithItsReplies() throws Exception {
        Activity detail = openFromList(HOMEWORK);
        assertTrue(request("35", "1").contains("\"homeworksid\":\"41\""));
        String shown = screenText(detail);
        assertTrue(shown, shown.contains("完成练习册第12页"));
        // Not signed is derived as total minus received: 30 − 12 gives 18.
        assertTrue(shown, shown.contains("已签收：12，未签收：18"));
        assertTrue(shown, shown.contains("已完成"));
    }

    @Test
    public void aHomeworkOpenedByItsIdIsFetchedFirst() throws Exception {
        // Dropping the fixture's opening brace lets its fields follow "code":"0", so the fetch
        // answer carries the same homework.
        answer("92", "1", "{\"code\":\"0\"," + HOMEWORK.substring(1));
        answer("35", "1", REPLIES);
        loggedIn();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeworkDetailActivity.class);
        push.putExtra("bid", "41");
        push.putExtra("id", "41");
        // With no list row behind it, the screen has only the id extra, so it must fetch the
        // homework with command 92 before it can show it.
        Activity detail = open(HomeworkDetailActivity.class, push);
        waitFor("the replies", () -> screenText(detail).contains("已完成"));
        assertTrue(request("92", "1").contains("\"id\":\"41\""));
        assertTrue(screenText(detail).contains("完成练习册第12页"));
    }

    @Test
    public void theTeachersReplyIsSentAndTheRepliesReload() throws Exception {
        answer("92", "1", "{\"code\":\"0\"," + HOMEWORK.substring(1));
        answer("35", "1", REPLIES);
        answer("35", "2", "{\"code\":\"0\"}");
        loggedIn();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeworkDetailActivity.class);
        push.putExtra("id", "41");
        Activity detail = open(HomeworkDetailActivity.class, push);
        waitFor("the replies", () -> screenText(detail).contains("已完成"));
        ((TextView) detail.findViewById(R.id.et_content)).setText("请家长签字");
        tap(detail.findViewById(R.id.tv_send));
        waitForRequest("35", "2");
        String sent = request("35", "2");
        assertTrue(sent, sent.contains("\"homeworksid\":\"41\"") && sent.contains("\"content\":\"请家长签字\""));
        // A second replies request proves the reload: one was sent when the screen opened and one
        // after the reply was sent.
        waitFor("the replies to reload", () -> requests().stream().filter(r -> r.contains("\"cmd\":\"35\"") && r.contains("\"action\":\"1\"")).count() == 2);
        // After a reply is sent, the detail leaves result code 2 for the screen that opened it.
        assertEquals(2, shadowOf(detail).getResultCode());
    }

    @Test
    public void thePublisherDeletesHerHomework() throws Exception {
        answer("29", "3", "{\"code\":\"0\"}");
        Activity detail = openFromList(HOMEWORK);
        View delete = detail.findViewById(R.id.iv_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        tap(delete);
        // The icon only opens a confirmation dialog; the delete request is sent only from the
        // dialog's delete button.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("29", "3");
        assertTrue(request("29", "3").contains("\"id\":\"41\""));
        waitFor("the detail to close", detail::isFinishing);
        // A deleted homework closes the detail with result code 1, which is distinct from the
        // reply's code 2.
        assertEquals(1, shadowOf(detail).getResultCode());
        assertTrue(ShadowToast.showedToast("删除成功"));
    }

    @Test
    public void anotherTeachersHomeworkCannotBeDeleted() throws Exception {
        // Changing only the publisher's mobile is enough to hide the delete button, so ownership
        // is judged by that field.
        Activity detail = openFromList(HOMEWORK.replace("13800138000", "13800138002"));
        assertEquals(View.GONE, detail.findViewById(R.id.iv_delete).getVisibility());
    }
}
