/*
 * Checks that the 老师通讯录 list from 82/76 keeps only teachers with a mobile number: the one whose
 * mobile is empty is left out.
 */
package com.norneren.course.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;


import org.junit.Test;

public class CourseTeacherListActivityTest extends AppTestCase {

    @Test
    public void theClubTeachersWithAMobileAreListed() throws Exception {
        // The second teacher's mobile is the empty string, which is the case that must be filtered
        // out.
        answer("82", "76", "{\"code\":\"0\",\"body\":[{\"id\":\"20002\",\"name\":\"赵磊\",\"mobile\":\"13900000002\"},"
                + "{\"id\":\"20003\",\"name\":\"钱芳\",\"mobile\":\"\"}]}");
        Activity teachers = SelectCourseListActivityTest.openTile("老师通讯录");
        assertTrue(teachers instanceof CourseTeacherListActivity);
        waitForRequest("82", "76");
        waitFor("the sorted contacts", () -> screenText(teachers).contains("赵磊")); // sorted on a thread of its own
        String text = screenText(teachers);
        assertTrue(text, text.contains("赵磊"));
        assertFalse(text, text.contains("钱芳"));
    }
}
