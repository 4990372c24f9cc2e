/*
 * Tests the 社团质量 screens: the record list from 82/67, the add form that posts 82/66 after a
 * confirm dialog, and the switch between filtering by course and filtering by date, which changes
 * the fields 82/67 carries.
 */
package com.norneren.course.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CourseQualityActivityTest extends AppTestCase {

    @Test
    public void theClubQualityRecordsShowWithTheirPlaceGradeAndPublisher() throws Exception {
        answer("82", "67", "{\"code\":\"0\",\"body\":[{\"id\":\"41\",\"courseName\":\"篮球社\",\"classPlace\":\"体育馆\","
                + "\"content\":\"全员到齐，训练认真\",\"name\":\"王晓梅\",\"score\":\"优\",\"opertime\":\"2026-12-14 16:30:00\"}]}");
        Activity quality = SelectCourseListActivityTest.openTile("社团质量");
        assertTrue(quality instanceof CourseQualityActivity);
        waitForRequest("82", "67");
        shows(quality, "全员到齐，训练认真");
        String text = screenText(quality);
        assertTrue(text, text.contains("体育馆"));
        // Grade and publisher are shown with their labels put in front, so score 优 becomes 等级：优.
        assertTrue(text, text.contains("等级：优"));
        assertTrue(text, text.contains("发布人：王晓梅"));
    }

    @Test
    public void aNewQualityRecordGoesToTheCourseTheTeacherPicks() throws Exception {
        answer("82", "67", "{\"code\":\"0\",\"body\":[]}");
        Activity quality = SelectCourseListActivityTest.openTile("社团质量");
        tap(quality.findViewById(R.id.tv_right));
        Activity form = openNext(quality);
        assertTrue(form instanceof CourseQualityAddActivity);
        CourseHomeworkActivity2Test.pickCourse(form, R.id.rl_select_course, "篮球社");
        ((EditText) form.findViewById(R.id.et_content)).setText("准时开课，秩序良好");
        answer("82", "66", "{\"code\":\"0\"}");
        tap(form.findViewById(R.id.tv_right));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("82", "66");
        String sent = request("82", "66");
        // This request spells the course key as courseid, in lower case, unlike the courseId of
        // the other forms.
        assertTrue(sent, sent.contains("\"courseid\":\"501\"") && sent.contains("\"content\":\"准时开课，秩序良好\""));
    }

    @Test
    public void backToByCourseTheRecordsAreNoLongerFilteredByTheDate() throws Exception {
        answer("82", "34", "{\"code\":\"0\",\"body\":[{\"id\":\"501\",\"name\":\"篮球社\"}]}");
        // 82/34 supplies the course list and 82/68 the single date the by-date chooser offers.
        answer("82", "68", "{\"code\":\"0\",\"time\":[\"2026-12-14\"]}");
        answer("82", "67", "{\"code\":\"0\",\"body\":[]}");
        Activity quality = SelectCourseListActivityTest.openTile("社团质量");
        waitForRequest("82", "67");
        settle();
        // Picking index 1 on the chooser labelled 按课程 switches to by-date mode and sends that date
        // as time.
        pick(quality, "按课程", "按课程", 1);
        waitFor("the records of the date", () -> request("82", "67").contains("\"time\":\"2026-12-14\""));
        pick(quality, "按日期", "按课程", 0);
        // Returning to by-course mode sends queryType 2 with the first course, 501, and resets
        // time to an empty string instead of keeping the old date.
        waitFor("the records by course", () -> request("82", "67").contains("\"queryType\":\"2\""));
        String sent = request("82", "67");
        assertTrue(sent, sent.contains("\"courseid\":\"501\"") && sent.contains("\"time\":\"\""));
    }
}
