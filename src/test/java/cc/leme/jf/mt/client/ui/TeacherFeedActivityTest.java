/*
 * Covers the comments list behind grid 4. The list loads class 301's comments through request
 * 33/1. Its add button starts the comment form. The delete icon appears only on the teacher's own
 * comment, and a confirmed delete sends request 33/3. FEEDS holds one comment the screen must
 * treat as the teacher's own and one it must not.
 */
package cc.leme.jf.mt.client.ui;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home grid 4: the teacher's comments on the class's students, and adding one. */
public class TeacherFeedActivityTest extends AppTestCase {

    /** One comment of this teacher's, one of another teacher's. */
    private static final String FEEDS = "{\"code\":\"0\",\"teacherFeed\":[{\"id\":\"5\",\"stuname\":\"张小红\",\"testname\":\"上课认真听讲\","
            + "\"opername\":\"王晓梅\",\"score\":\"优\",\"opertime\":\"2026-12-14 10:00:00\",\"opermobile\":\"13800138000\"},"
            + "{\"id\":\"6\",\"stuname\":\"周杰\",\"testname\":\"积极回答问题\",\"opername\":\"李老师\",\"score\":\"90\","
            + "\"opertime\":\"2026-12-13 10:00:00\",\"opermobile\":\"13800138002\"}]}";

    @Test
    public void theGridOpensTheClasssComments() throws Exception {
        answer("33", "1", FEEDS);
        Activity feeds = openFunction("4");
        assertTrue(feeds instanceof TeacherFeedActivity);
        waitForRequest("33", "1");
        waitFor("the comments", () -> screenText(feeds).contains("张小红"));
        assertTrue(request("33", "1").contains("\"classid\":\"301\""));
        String shown = screenText(feeds);
        assertTrue(shown, shown.contains("张小红"));
        assertTrue(shown, shown.contains("上课认真听讲"));
    }

    @Test
    public void addOpensTheCommentForm() throws Exception {
        Activity feeds = openFunction("4");
        tap(feeds.findViewById(R.id.tv_add));
        Intent next = nextStarted(feeds);
        assertEquals(PublishTeacherFeedActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theTeacherDeletesHerOwnCommentOnly() throws Exception {
        answer("33", "1", FEEDS);
        answer("33", "3", "{\"code\":\"0\"}");
        Activity feeds = openFunction("4");
        waitFor("the comments", () -> screenText(feeds).contains("周杰"));
        // A numeric score such as 90 is expected on screen with 分 appended.
        assertTrue(screenText(feeds).contains("90分"));
        // Rows are found by student name rather than by position, so these checks do not depend on
        // the order of the list.
        View others = rowOf(feeds.getWindow().getDecorView(), "周杰").findViewById(R.id.iv_delete);
        assertEquals(View.GONE, others.getVisibility());
        View own = rowOf(feeds.getWindow().getDecorView(), "张小红").findViewById(R.id.iv_delete);
        assertEquals(View.VISIBLE, own.getVisibility());
        tap(own);
        // The delete icon only opens a confirmation dialog, and the request goes out after that
        // dialog's delete button is tapped.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("33", "3");
        // The delete body has to name id 5, the own comment, and not the other teacher's id 6.
        assertTrue(request("33", "3").contains("\"id\":\"5\""));
        waitFor("the confirmation", () -> ShadowToast.showedToast("删除成功"));
    }

    /** The list row that shows this student. */
    private static View rowOf(View v, String name) {
        // Walks the view tree depth first and returns the first group that directly holds a
        // tv_student_name showing the name. The parent check matters because findViewById searches
        // the whole subtree, so without it an outer container such as the list itself would match
        // first.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            View student = g.findViewById(R.id.tv_student_name);
            if (student != null && student.getParent() == g && name.contentEquals(((TextView) student).getText())) {
                return g;
            }
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = rowOf(g.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when nothing under v shows the name, so a caller that chains findViewById
        // onto it fails with a NullPointerException.
        return null;
    }
}
