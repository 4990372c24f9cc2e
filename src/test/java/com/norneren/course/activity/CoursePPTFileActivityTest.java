/*
 * Covers the 社团教案 screens: the lesson-plan list filled from 82/71, the detail opened from a row,
 * the new-plan form that sends 82/70 after a confirm dialog, and the semester chooser that changes
 * what 82/71 asks for. Each test queues its replies with answer before opening the tile, because
 * the list asks as soon as it starts.
 */
package com.norneren.course.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CoursePPTFileActivityTest extends AppTestCase {

    @Test
    public void theLessonPlansShowAndAPlanOpensWithItsSummary() throws Exception {
        answer("82", "71", "{\"code\":\"0\",\"body\":[{\"id\":\"31\",\"ecName\":\"篮球社\",\"managerName\":\"王晓梅\",\"fileName\":\"运球教案.pptx\",\"fileurl\":\"http://files.example/31.pptx\","
                + "\"opertime\":\"2026-12-14 09:30:00\",\"summary\":\"学生掌握了运球\",\"remark\":\"下周练投篮\"}]}");
        Activity plans = SelectCourseListActivityTest.openTile("社团教案");
        assertTrue(plans instanceof CoursePPTFileActivity);
        waitFor("the lesson plans", () -> screenText(plans).contains("运球教案.pptx"));
        String text = screenText(plans);
        assertTrue(text, text.contains("篮球社") && text.contains("王晓梅"));
        assertTrue(text, text.contains("运球教案.pptx"));

        // Rows sit below any header views, so the first plan's child index is the header count
        // minus the first visible position.
        ListView rows = ((PullToRefreshListView) plans.findViewById(R.id.listview)).getRefreshableView();
        // the teacher taps the plan's course name: the file name under the row's middle offers the download instead
        tap(rows.getChildAt(rows.getHeaderViewsCount() - rows.getFirstVisiblePosition()).findViewById(R.id.tv_course_name));
        Activity detail = openNext(plans);
        assertTrue(detail instanceof CoursePPTFileDetailActivity);
        // No reply is queued for the detail, so it is built from the tapped row's own fields;
        // settle lets it finish binding before its text is read.
        settle();
        String detailText = screenText(detail);
        assertTrue(detailText, detailText.contains("篮球社"));
        assertTrue(detailText, detailText.contains("学生掌握了运球"));
        assertTrue(detailText, detailText.contains("下周练投篮"));
    }

    @Test
    public void aNewLessonPlanGoesToTheCourseTheTeacherPicks() throws Exception {
        answer("82", "71", "{\"code\":\"0\",\"body\":[]}");
        Activity plans = SelectCourseListActivityTest.openTile("社团教案");
        // tv_right is the title bar's add button, and the empty 82/71 reply is enough because only
        // the form is exercised.
        tap(plans.findViewById(R.id.tv_right));
        Activity form = openNext(plans);
        assertTrue(form instanceof CoursePPTFileNewActivity);
        CourseHomeworkActivity2Test.pickCourse(form, R.id.rl_select_course, "书法社");
        ((EditText) form.findViewById(R.id.et_summary)).setText("学生学会了握笔");
        answer("82", "70", "{\"code\":\"0\"}");
        tap(form.findViewById(R.id.tv_right));
        // The save goes out only after the confirm dialog's delete_button is tapped; without this
        // tap 82/70 is never sent.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("82", "70");
        String sent = request("82", "70");
        assertTrue(sent, sent.contains("\"courseId\":\"502\"") && sent.contains("\"summary\":\"学生学会了握笔\""));
    }

    @Test
    public void aSemesterPickedAgainShowsItsOwnPlansOnceMore() throws Exception {
        // One semester with id 11 is offered, so the chooser holds 全部学期 at index 0 and 2026上 at
        // index 1.
        answer("82", "2", "{\"code\":\"0\",\"body\":[{\"id\":\"11\",\"year\":\"2026\",\"semesterNo\":\"上\"}],\"rounds\":[]}");
        answer("82", "34", "{\"code\":\"0\",\"body\":[]}");
        answer("82", "71", "{\"code\":\"0\",\"body\":[]}");
        Activity plans = SelectCourseListActivityTest.openTile("社团教案");
        waitForRequest("82", "71");
        settle();
        pick(plans, "全部学期", "全部学期", 1);
        // The semester is sent by its id, not its year: picking index 1 puts "year":"11" into
        // 82/71.
        waitFor("the semester's plans", () -> request("82", "71").contains("\"year\":\"11\""));
        pick(plans, "2026上", "全部学期", 0);
        // Back on 全部学期, the year key is left out of the request altogether.
        waitFor("all plans", () -> !request("82", "71").contains("\"year\""));
        // the semester's courses are known by now: picking it again shows its plans, not those of all semesters
        pick(plans, "全部学期", "全部学期", 1);
        waitFor("the semester's plans again", () -> request("82", "71").contains("\"year\":\"11\""));
    }
}
