/*
 * Checks club homework. openHomework opens the "作业管理" tile and waits for cmd 82 action 31 to list
 * one homework. Tapping it opens the detail, which asks cmd 82 action 37 for that homework's
 * replies. pickCourse drives any form's course picker: it sets the cmd 82 action 34 reply to
 * MY_COURSES, opens the picker from the form and taps a course. It then hands the picker's result
 * back to the form itself. The publish test uses it to show that saving is blocked until a course
 * is picked, and that the picked course's id is what action 32 sends.
 */
package com.norneren.course.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CourseHomeworkActivity2Test extends AppTestCase {

    private static Activity openHomework() throws Exception {
        answer("82", "31", "{\"code\":\"0\",\"body\":[{\"id\":\"601\",\"title\":\"运球练习\",\"content\":\"每天练习运球十分钟\","
                + "\"opername\":\"王晓梅\",\"opertime\":\"2026-12-14 09:30:00\",\"name\":\"篮球社\",\"viewtotal\":\"5\",\"replytotal\":\"1\"}]}");
        Activity homework = SelectCourseListActivityTest.openTile("作业管理");
        assertTrue(homework instanceof CourseHomeworkActivity2);
        waitForRequest("82", "31");
        shows(homework, "运球练习");
        return homework;
    }

    @Test
    public void theClubHomeworkShowsAndAHomeworkOpensWithItsReplies() throws Exception {
        answer("82", "37", "{\"code\":\"0\",\"body\":[{\"id\":\"1\",\"name\":\"李明妈妈\",\"content\":\"已完成\","
                + "\"opertime\":\"2026-12-14 20:00:00\"}]}");
        Activity homework = openHomework();
        String text = screenText(homework);
        assertTrue(text, text.contains("运球练习"));
        assertTrue(text, text.contains("每天练习运球十分钟"));
        // The course name is shown with the prefix "课程：".
        assertTrue(text, text.contains("课程：篮球社"));

        ListView rows = ((PullToRefreshListView) homework.findViewById(R.id.listview)).getRefreshableView();
        tap(rows.getChildAt((rows.getHeaderViewsCount()) - rows.getFirstVisiblePosition()));
        Activity detail = openNext(homework);
        assertTrue(detail instanceof CourseHomeworkDetailActivity);
        waitForRequest("82", "37");
        shows(detail, "已完成");
        // Replies are asked for by the homework id taken from the tapped row.
        assertTrue(request("82", "37").contains("\"homework_id\":\"601\""));
        String detailText = screenText(detail);
        assertTrue(detailText, detailText.contains("运球练习"));
        assertTrue(detailText, detailText.contains("已完成"));
    }

    /** The teacher's courses, as the course pickers ask for them (cmd 82 action 34). */
    static final String MY_COURSES = "{\"code\":\"0\",\"body\":[{\"course_id\":\"501\",\"name\":\"篮球社\",\"time\":\"周三15:30\",\"year\":\"2026\",\"yearStatus\":\"0\"},"
            + "{\"course_id\":\"502\",\"name\":\"书法社\",\"time\":\"周五16:00\",\"year\":\"2026\",\"yearStatus\":\"0\"}]}";

    /**
     * Opens a form's course picker from its course row and taps the course there, as the teacher does; the form gets
     * the picker's answer. (The row itself is clicked: its layout is not among the picker's.)
     */
    @SuppressWarnings("unchecked")
    static void pickCourse(Activity form, int row, String course) throws Exception {
        // The reply is set before the row is tapped, since the picker asks for the courses as it
        // opens.
        answer("82", "34", MY_COURSES);
        tap(form.findViewById(row));
        Intent pick = nextStarted(form);
        // The picker's class is taken from the started intent and opened with that same intent.
        // The cast is unchecked because Class.forName returns Class<?>.
        Activity picker = open((Class<Activity>) Class.forName(pick.getComponent().getClassName()), pick);
        waitForRequest("82", "34");
        settle();
        tap(findText(picker, course));
        // Tapping a course finishes the picker; if it did not, there would be no result to hand
        // back.
        assertTrue(picker.isFinishing());
        // Results are not delivered between activities here, so the picker's code and intent go
        // back to the form by hand, matched by the original intent.
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void newHomeworkNeedsACourseAndGoesToTheOneTheTeacherPicks() throws Exception {
        Activity homework = openHomework();
        tap(homework.findViewById(R.id.tv_publish));
        Activity publish = openNext(homework);
        assertTrue(publish instanceof CourseHomeworkNewActivity);
        tap(publish.findViewById(R.id.btn_save));
        // Save with no course shows this prompt in an alert dialog and sends no action 32.
        assertEquals("请选择一门课程", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(requested("82", "32"));

        // 书法社 is course 502 in MY_COURSES, the id the save must send.
        pickCourse(publish, R.id.ll_show_class, "书法社");
        assertTrue(screenText(publish).contains("书法社"));
        ((EditText) publish.findViewById(R.id.et_title)).setText("临帖");
        ((EditText) publish.findViewById(R.id.et_content)).setText("临兰亭序一遍");
        // The save reply is set only now, after the refused save above has already been checked.
        answer("82", "32", "{\"code\":\"0\"}");
        tap(publish.findViewById(R.id.btn_save));
        waitForRequest("82", "32");
        String sent = request("82", "32");
        assertTrue(sent, sent.contains("\"course_id\":\"502\"") && sent.contains("\"title\":\"临帖\"")
                && sent.contains("\"content\":\"临兰亭序一遍\""));
    }
}
