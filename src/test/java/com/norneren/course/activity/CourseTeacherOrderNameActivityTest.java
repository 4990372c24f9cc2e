/*
 * Opens the 教师考勤统计 tile, answers 82/111 with one teacher, and checks that the request carries sid
 * 100. The row must show the teacher with the signCunt value followed by 次, so 12 becomes 12次.
 */
package com.norneren.course.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertTrue;

import android.app.Activity;


import org.junit.Test;

public class CourseTeacherOrderNameActivityTest extends AppTestCase {

    @Test
    public void theTeacherAttendanceTileShowsEachTeachersCount() throws Exception {
        answer("82", "111", "{\"code\":\"0\",\"body\":[{\"id\":\"20002\",\"teacherName\":\"赵磊\",\"signCunt\":\"12\"}]}");
        Activity screen = SelectCourseListActivityTest.openTile("教师考勤统计");
        assertTrue(screen instanceof CourseTeacherOrderNameActivity);
        waitForRequest("82", "111");
        shows(screen, "赵磊");
        assertTrue(request("82", "111").contains("\"sid\":\"100\""));
        String text = screenText(screen);
        assertTrue(text, text.contains("赵磊\n12次"));
    }
}
