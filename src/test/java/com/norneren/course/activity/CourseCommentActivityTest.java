package com.norneren.course.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertTrue;

import android.app.Activity;


import org.junit.Test;

public class CourseCommentActivityTest extends AppTestCase {

    @Test
    public void theEvaluationTileShowsTheStudentsEvaluationsWithTheirStars() throws Exception {
        answer("82", "60", "{\"code\":\"0\",\"body\":[{\"id\":\"1\",\"nickname\":\"王晓梅\",\"ename\":\"篮球社\",\"name\":\"李明\",\"content\":\"进步很大\",\"opertime\":\"2026-12-14 09:30:00\",\"starValue\":\"4\"}]}");
        Activity screen = SelectCourseListActivityTest.openTile("评价管理");
        assertTrue(screen instanceof CourseCommentActivity);
        waitForRequest("82", "60");
        shows(screen, "进步很大");
        assertTrue(request("82", "60").contains("\"sid\":\"100\""));
        String text = screenText(screen);
        assertTrue(text, text.contains("篮球社"));
        assertTrue(text, text.contains("李明"));
        assertTrue(text, text.contains("进步很大"));
        assertTrue(text, text.contains("4星"));
    }
}
