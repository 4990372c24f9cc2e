/*
 * Checks the evaluation tile. The first test loads cmd 82 action 60 and checks each evaluation's
 * course, student, text and star count on screen. The second follows evaluation, statistics and
 * ranking screens in turn: cmd 82 action 2 supplies semesters and cmd 82 action 58 the ranking.
 * Picking a semester in the ranking's popup must ask again with that semester's id.
 */
package com.norneren.course.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.teltaria.mxteacher.gardener.R;


import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class CourseCommentActivityTest extends AppTestCase {

    @Test
    public void theEvaluationTileShowsTheStudentsEvaluationsWithTheirStars() throws Exception {
        answer("82", "60", "{\"code\":\"0\",\"body\":[{\"id\":\"1\",\"nickname\":\"王晓梅\",\"ename\":\"篮球社\",\"name\":\"李明\",\"content\":\"进步很大\",\"opertime\":\"2026-12-14 09:30:00\",\"starValue\":\"4\"}]}");
        Activity screen = SelectCourseListActivityTest.openTile("评价管理");
        assertTrue(screen instanceof CourseCommentActivity);
        waitForRequest("82", "60");
        shows(screen, "进步很大");
        // The evaluation request carries sid "100".
        assertTrue(request("82", "60").contains("\"sid\":\"100\""));
        String text = screenText(screen);
        assertTrue(text, text.contains("篮球社"));
        assertTrue(text, text.contains("李明"));
        assertTrue(text, text.contains("进步很大"));
        // starValue "4" is shown as "4星".
        assertTrue(text, text.contains("4星"));
    }

    @Test
    public void theCourseRankingFiltersBySemester() throws Exception {
        // Semesters 31 and 32 are the choices offered; the empty rounds list is part of the same
        // reply.
        answer("82", "2", "{\"code\":\"0\",\"body\":[{\"id\":\"31\",\"year\":\"2026\",\"semesterNo\":\"1\",\"status\":\"0\"},"
                + "{\"id\":\"32\",\"year\":\"2026\",\"semesterNo\":\"2\",\"status\":\"1\"}],\"rounds\":[]}");
        answer("82", "58", "{\"code\":\"0\",\"body\":[{\"id\":\"501\",\"cname\":\"篮球社\",\"count\":\"3\"}]}");
        Activity comments = SelectCourseListActivityTest.openTile("评价管理");
        // The semesters must be loaded and applied before the statistics icon is tapped.
        waitForRequest("82", "2");
        settle();
        tap(comments.findViewById(R.id.iv_statistics));
        Activity statistic = openNext(comments);
        tap(statistic.findViewById(R.id.tv_right));
        Activity ranking = openNext(statistic);
        assertTrue(ranking instanceof CourseCommentOfStaActivity);
        shows(ranking, "篮球社");
        tap(ranking.findViewById(R.id.ll_select_class));
        // The popup is reached through the private field selectLabelPopWidow, so renaming that
        // field breaks this test.
        View popup = ((PopupWindow) ReflectionHelpers.getField(ranking, "selectLabelPopWidow")).getContentView();
        // Popup rows are tagged with the semester id, so tag "32" is the second semester.
        tap(popup.findViewWithTag("32"));
        // The chosen semester's id goes out in the "year" field of the new ranking request.
        waitFor("the semester's ranking", () -> request("82", "58").contains("\"year\":\"32\""));
        // The label joins year and semesterNo: 2026 and 2 give "20262".
        assertTrue(screenText(ranking).contains("20262"));
    }
}
