/*
 * Drives the 点名管理 tile end to end. A one-course reply is queued for 82/49 and the tile is opened
 * from the 选课 grid. The test then checks that the request named sid 100 and that the list shows
 * the course name with its classTime string unchanged.
 */
package com.norneren.course.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertTrue;

import android.app.Activity;


import org.junit.Test;

public class CourseOrderManagerActivityTest extends AppTestCase {

    @Test
    public void theRollCallTileShowsTodaysCoursesWithTheirTimes() throws Exception {
        answer("82", "49", "{\"code\":\"0\",\"body\":[{\"id\":\"501\",\"name\":\"篮球社\",\"classTime\":\"15:30-16:30\",\"count1\":\"1\",\"count2\":\"2\",\"count4\":\"3\",\"count5\":\"0\",\"count6\":\"4\"}]}");
        Activity screen = SelectCourseListActivityTest.openTile("点名管理");
        assertTrue(screen instanceof CourseOrderManagerActivity);
        waitForRequest("82", "49");
        shows(screen, "篮球社");
        assertTrue(request("82", "49").contains("\"sid\":\"100\""));
        String text = screenText(screen);
        assertTrue(text, text.contains("篮球社"));
        assertTrue(text, text.contains("15:30-16:30"));
    }
}
