/*
 * Exercises the 成果展示 screens: the result list from 82/92, the detail that loads its comments
 * through 82/98, a detail opened from a push message, and the new-result form posting 82/93. A
 * push-opened detail must also fetch the result itself with 82/99. A failed fetch closes it with a
 * toast.
 */
package com.norneren.course.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltaria.mxteacher.gardener.R;

import cc.leme.jf.mt.client.ui.LeMeClientActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CourseResultActivityTest extends AppTestCase {

    /**
     * Shared comment reply for 82/98, used by both the list-opened and the push-opened detail.
     */
    private static final String COMMENTS = "{\"code\":\"0\",\"body\":[{\"id\":\"1\",\"name\":\"李明妈妈\",\"content\":\"作品很有创意\","
            + "\"opertime\":\"2026-12-14 10:00:00\"}]}";

    /**
     * Starts LeMeClientActivity as a push would, with a Bundle holding funcid and bid under the
     * "push" extra, and returns the activity it goes on to open. In the tests below, funcid 145
     * leads to the result detail, and bid becomes the id that detail asks for.
     */
    private static Activity openFromPush(String funcid, String bid) throws Exception {
        loggedIn();
        Bundle push = new Bundle();
        push.putString("funcid", funcid);
        push.putString("bid", bid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeMeClientActivity.class);
        intent.putExtra("push", push);
        return openNext(open(LeMeClientActivity.class, intent));
    }

    @Test
    public void theResultsShowAndAResultOpensWithItsComments() throws Exception {
        answer("82", "92", "{\"code\":\"0\",\"body\":[{\"id\":\"901\",\"courseName\":\"机器人社\",\"operName\":\"王晓梅\","
                + "\"content\":\"期末机器人作品展\",\"opertime\":\"2026-12-14 09:30:00\",\"commentCount\":\"1\",\"praiseCount\":\"6\"}]}");
        answer("82", "98", COMMENTS);
        Activity results = SelectCourseListActivityTest.openTile("成果展示");
        assertTrue(results instanceof CourseResultActivity);
        waitForRequest("82", "92");
        shows(results, "期末机器人作品展");
        String text = screenText(results);
        assertTrue(text, text.contains("机器人社"));
        assertTrue(text, text.contains("期末机器人作品展"));

        ListView rows = ((PullToRefreshListView) results.findViewById(R.id.listview)).getRefreshableView();
        // First data row, offset by the header views and the first visible position.
        tap(rows.getChildAt((rows.getHeaderViewsCount()) - rows.getFirstVisiblePosition()));
        Activity detail = openNext(results);
        assertTrue(detail instanceof CourseResultDetailActivity);
        waitForRequest("82", "98");
        shows(detail, "作品很有创意");
        // The row's id, 901, is what the detail sends to fetch its comments.
        assertTrue(request("82", "98").contains("\"id\":\"901\""));
        String detailText = screenText(detail);
        assertTrue(detailText, detailText.contains("期末机器人作品展"));
        assertTrue(detailText, detailText.contains("作品很有创意"));
    }

    @Test
    public void aResultPushLoadsTheResultItNames() throws Exception {
        answer("82", "99", "{\"code\":\"0\",\"body\":{\"id\":\"901\",\"courseName\":\"机器人社\",\"operName\":\"王晓梅\","
                + "\"content\":\"期末机器人作品展\",\"opertime\":\"2026-12-14 09:30:00\"}}");
        answer("82", "98", COMMENTS);
        Activity detail = openFromPush("145", "901");
        assertTrue(detail instanceof CourseResultDetailActivity);
        waitForRequest("82", "99");
        waitForRequest("82", "98");
        shows(detail, "作品很有创意");
        assertTrue(request("82", "99").contains("\"id\":\"901\""));
        // Both the result fetch and the comment fetch carry the pushed bid as id.
        assertTrue(request("82", "98").contains("\"id\":\"901\""));
        String text = screenText(detail);
        assertTrue(text, text.contains("期末机器人作品展"));
        assertTrue(text, text.contains("作品很有创意"));
    }

    @Test
    public void aResultPushTheServerCannotFindClosesWithAMessage() throws Exception {
        // A code other than "0" counts as failure: the detail shows 查询数据失败 and finishes instead of
        // staying open empty.
        answer("82", "99", "{\"code\":\"1\"}");
        Activity detail = openFromPush("145", "999");
        waitForRequest("82", "99");
        waitFor("the failure", () -> ShadowToast.showedToast("查询数据失败"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aNewResultGoesToTheCourseTheTeacherPicks() throws Exception {
        answer("82", "92", "{\"code\":\"0\",\"body\":[]}");
        Activity results = SelectCourseListActivityTest.openTile("成果展示");
        tap(results.findViewById(R.id.tv_right));
        Activity form = openNext(results);
        assertTrue(form instanceof CourseResultNewActivity);
        CourseHomeworkActivity2Test.pickCourse(form, R.id.rl_select_course, "书法社");
        ((EditText) form.findViewById(R.id.et_content)).setText("学生书法作品展");
        answer("82", "93", "{\"code\":\"0\"}");
        tap(form.findViewById(R.id.tv_right));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("82", "93");
        String sent = request("82", "93");
        // Besides the picked course, 502, the post carries year 2026 and the typed content.
        assertTrue(sent, sent.contains("\"courseId\":\"502\"") && sent.contains("\"year\":\"2026\"")
                && sent.contains("\"content\":\"学生书法作品展\""));
    }
}
