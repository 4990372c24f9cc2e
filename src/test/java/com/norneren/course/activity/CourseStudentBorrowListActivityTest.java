/*
 * Opens the 学生调用 tile, answers 82/77 with one message, and checks that the request carried sid
 * 100. Each field must show behind its label: the class, the message content, the calling teacher
 * from managerName and the receiver from teacherName.
 */
package com.norneren.course.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertTrue;

import android.app.Activity;


import org.junit.Test;

public class CourseStudentBorrowListActivityTest extends AppTestCase {

    @Test
    public void theStudentCallTileShowsTheMessagesSent() throws Exception {
        answer("82", "77", "{\"code\":\"0\",\"body\":[{\"id\":\"1\",\"className\":\"一年级(1)班\",\"content\":\"请李明到体育馆集合\",\"managerName\":\"王晓梅\",\"teacherName\":\"赵磊\",\"opertime\":\"2026-12-14 09:30:00\"}]}");
        Activity screen = SelectCourseListActivityTest.openTile("学生调用");
        assertTrue(screen instanceof CourseStudentBorrowListActivity);
        waitForRequest("82", "77");
        shows(screen, "请李明到体育馆集合");
        assertTrue(request("82", "77").contains("\"sid\":\"100\""));
        String text = screenText(screen);
        assertTrue(text, text.contains("班级：一年级(1)班"));
        assertTrue(text, text.contains("短信内容：请李明到体育馆集合"));
        assertTrue(text, text.contains("调用老师：王晓梅"));
        assertTrue(text, text.contains("短信接收：赵磊"));
    }
}
