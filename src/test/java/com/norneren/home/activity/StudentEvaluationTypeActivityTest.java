/*
 * Drives the student-evaluation function from the home grid. It covers the type list, the editor
 * that criticises chosen students, the rank list and its per-student evaluation, cards held to the
 * open editor, and paging of the type list. TYPES and STUDENTS are the shared answers for the type
 * list and the class's students, written before any screen opens. Each test reaches the type list
 * through openFunction, which logs in first, and waits for the list's cmd 96 action 6 request
 * before touching it.
 */
package com.norneren.home.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class StudentEvaluationTypeActivityTest extends AppTestCase {

    /**
     * One big class, id 11, with two items, 111 and 112; the criticism test picks 112.
     */
    static final String TYPES = "{\"code\":\"0\",\"body\":[{\"id\":\"11\",\"bigClass\":\"文明礼仪\",\"smallClass\":[{\"id\":\"111\",\"content\":\"主动问好\"},"
            + "{\"id\":\"112\",\"content\":\"乱扔垃圾\"}]}]}";
    /**
     * Two students, 501 and 502; the criticism test ends up choosing both.
     */
    static final String STUDENTS = "{\"code\":\"0\",\"body\":[{\"tid\":\"501\",\"studentName\":\"赵一\"},{\"tid\":\"502\",\"studentName\":\"钱二\"}]}";

    /** The shown TextView with this text under {@code root}. */
    static View text(View root, String text) {
        // The search is depth first, with children in order: the first shown TextView whose whole
        // text equals the given text wins, and null comes back if none does.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void homeGridOpensTheTypesAndATeacherCriticisesAStudent() throws Exception {
        answer("96", "6", TYPES);
        answer("74", "3", STUDENTS);
        LemiApp.isLogin = true; // as LeMeClientActivity, the home grid's host, leaves it
        Activity types = openFunction("83");
        assertTrue(types instanceof StudentEvaluationTypeActivity);
        waitForRequest("96", "6");
        settle();
        assertTrue(screenText(types) + requests(), screenText(types).contains("文明礼仪"));

        ListView list = ((PullToRefreshListView) types.findViewById(R.id.listview)).getRefreshableView();
        // Adapter position 1, turned into a child index by subtracting the first visible position,
        // is the row that opens the editor.
        tap(list.getChildAt(1 - list.getFirstVisiblePosition()));
        Activity edit = openNext(types);
        assertTrue(edit instanceof StudentEvaluationEditActivity2);
        waitForRequest("74", "3");
        settle();
        // Class id 301 comes from no answer written in this test.
        assertTrue(request("74", "3").contains("\"classid\":\"301\""));
        String shown = screenText(edit);
        assertTrue(shown, shown.contains("文明礼仪") && shown.contains("主动问好") && shown.contains("赵一") && shown.contains("钱二"));

        tap(edit.findViewById(R.id.btn_criticism));
        // The order of refusals is checked: with nothing picked, the item is asked for first; with
        // only an item picked, the student is asked for.
        assertTrue(ShadowToast.showedToast("请选择评价选项"));
        tap(text(edit.getWindow().getDecorView(), "乱扔垃圾"));
        tap(edit.findViewById(R.id.btn_criticism));
        assertTrue(ShadowToast.showedToast("请选择学生"));
        assertFalse(requested("96", "8"));

        // 赵一 is ticked before the search. The search for 钱 then hides that row, and the stu_id
        // 501,502 sent below shows that the tick outlives the filter.
        tap(text(edit.getWindow().getDecorView(), "赵一"));
        ((TextView) edit.findViewById(R.id.et_search)).setText("钱");
        settle();
        assertFalse(screenText(edit).contains("赵一"));
        tap(text(edit.getWindow().getDecorView(), "钱二"));
        ((RatingBar) edit.findViewById(R.id.rbar_score)).setRating(3);
        tap(edit.findViewById(R.id.btn_criticism));
        waitForRequest("96", "8");
        settle();
        String sent = request("96", "8");
        // pid and mid are the big class and item ids, 11 and 112, and level -3 is the rating 3
        // with the sign of a criticism.
        assertTrue(sent, sent.contains("\"stu_id\":\"501,502\"") && sent.contains("\"pid\":\"11\"") && sent.contains("\"mid\":\"112\"")
                && sent.contains("\"level\":\"-3\""));
        assertTrue(ShadowToast.showedToast(edit.getString(R.string.criticism_successfully)));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void theRankListsTheStudentsByStars() throws Exception {
        answer("96", "6", TYPES);
        // The ranks follow the order of the answer, so 钱二 with count 12 is first and 赵一 with count
        // 9 is second.
        answer("96", "9", "{\"code\":\"0\",\"body\":[{\"nickname\":\"钱二\",\"count\":\"12\"},{\"nickname\":\"赵一\",\"count\":\"9\"}]}");
        Activity types = openFunction("83");
        waitForRequest("96", "6");
        settle();
        tap(types.findViewById(R.id.tv_right));
        Activity stats = openNext(types);
        assertEquals(StudentEvaluationStatisticActivity.class, stats.getClass());
        waitForRequest("96", "9");
        settle();
        String req = request("96", "9");
        // The rank request carries the class and type 0 but no pid, which the criticism request
        // fills with the big class id.
        assertTrue(req, req.contains("\"classid\":\"301\"") && req.contains("\"type\":\"0\"") && !req.contains("\"pid\""));
        String text = screenText(stats);
        assertTrue(text, text.indexOf("钱二") < text.indexOf("赵一") && text.contains("第1名") && text.contains("12星")
                && text.contains("第2名") && text.contains("9星"));
    }

    @Test
    public void theRanksEvaluateButtonScoresTheStudent() throws Exception {
        answer("96", "6", TYPES);
        answer("96", "9", "{\"code\":\"0\",\"body\":[{\"nickname\":\"钱二\",\"name\":\"钱二\",\"stuid\":\"502\",\"count\":\"12\"}]}");
        Activity types = openFunction("83");
        waitForRequest("96", "6");
        settle();
        tap(types.findViewById(R.id.tv_right));
        Activity stats = openNext(types);
        waitForRequest("96", "9");
        settle();
        // The rank row's 评价 button opens the older editor, StudentEvaluationEditActivity, for the
        // row's student.
        tap(findText(stats, "评价"));
        Activity edit = openNext(stats);
        assertEquals(StudentEvaluationEditActivity.class, edit.getClass());
        ((TextView) edit.findViewById(R.id.et_reason)).setText("乐于助人");
        ((RatingBar) edit.findViewById(R.id.rbar_score)).setRating(4);
        tap(edit.findViewById(R.id.tv_right));
        waitForRequest("96", "3");
        String sent = request("96", "3");
        // The rating 4 is sent as the float's text, "4.0", together with the row's stuid 502 and
        // the typed reason as content.
        assertTrue(sent, sent.contains("\"stuid\":\"502\"") && sent.contains("\"content\":\"乐于助人\"") && sent.contains("\"score\":\"4.0\""));
    }

    @Test
    public void aCardHeldToTheOpenEditorAddsItsStudentAndOneThatIsNoClassicCardIsRefused() throws Exception {
        answer("96", "6", TYPES);
        answer("74", "3", STUDENTS);
        answer("72", "8", "{\"code\":\"0\",\"stu_id\":\"503\",\"name\":\"孙三\"}");
        Activity types = openFunction("83");
        waitForRequest("96", "6");
        settle();
        ListView list = ((PullToRefreshListView) types.findViewById(R.id.listview)).getRefreshableView();
        tap(list.getChildAt(1 - list.getFirstVisiblePosition()));
        // The editor is built with its own controller from the started intent, rather than through
        // openNext, so that newIntent can deliver card intents to it while it is open.
        ActivityController<StudentEvaluationEditActivity2> editor =
                Robolectric.buildActivity(StudentEvaluationEditActivity2.class, nextStarted(types)).setup();
        waitForRequest("74", "3");
        settle();

        editor.newIntent(NFCPraiseActivityTest.cardHeld(StudentEvaluationEditActivity2.class, NFCPraiseActivityTest.otherCard()));
        settle();
        assertTrue(ShadowToast.showedToast("读取信息有误"));
        assertFalse(requested("72", "8"));
        String shown = screenText(editor.get());
        assertTrue(shown, shown.contains("赵一") && shown.contains("钱二"));

        editor.newIntent(NFCPraiseActivityTest.cardHeld(StudentEvaluationEditActivity2.class, NFCPraiseActivityTest.classicCard(503)));
        waitForRequest("72", "8");
        // The classic card's number 503 is sent as imei, and the answered name 孙三 must then appear
        // on the screen.
        assertTrue(request("72", "8"), request("72", "8").contains("\"imei\":\"503\""));
        shows(editor.get(), "孙三");
    }

    @Test
    public void pullingUpTheTypesAsksForTheNextPage() throws Exception {
        StringBuilder rows = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            // For i = 1 the row has id 11, item id 101, name 类别1 and no leading comma; i = 10
            // gives id 20 and item 110.
            rows.append(i == 1 ? "" : ",").append("{\"id\":\"").append(10 + i).append("\",\"bigClass\":\"类别").append(i)
                    .append("\",\"smallClass\":[{\"id\":\"").append(100 + i).append("\",\"content\":\"主动问好\"}]}");
        }
        answer("96", "6", "{\"code\":\"0\",\"body\":[" + rows + "]}");
        Activity types = openFunction("83");
        waitForRequest("96", "6");
        settle();
        assertTrue(request("96", "6"), request("96", "6").contains("\"page\":\"1\""));

        PullToRefreshListView list = (PullToRefreshListView) types.findViewById(R.id.listview);
        pullUp(list);
        // request returns the newest match, so this waits until a cmd 96 action 6 request with
        // page 2 follows the first one with page 1.
        waitFor("the second page", () -> request("96", "6").contains("\"page\":\"2\""));
    }
}
