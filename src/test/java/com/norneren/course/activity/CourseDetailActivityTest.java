/*
 * Checks that a course push opens the course it names. openFromPush logs in and starts
 * LeMeClientActivity with funcid and bid in a "push" bundle; the main screen then starts the
 * screen the push names, which openNext returns. The course detail asks cmd 92 action 4 for the
 * course and cmd 82 action 17 for its comments. A separate cmd 82 action 4 reply supplies
 * sign-ups, which are shown collapsed until "展开" is tapped.
 */
package com.norneren.course.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;


import cc.leme.jf.mt.client.ui.LeMeClientActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CourseDetailActivityTest extends AppTestCase {

    /** The main screen as a course push launches it: the push fields in the "push" bundle. */
    static Activity openFromPush(String funcid, String bid) throws Exception {
        loggedIn();
        Bundle push = new Bundle();
        push.putString("funcid", funcid);
        push.putString("bid", bid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeMeClientActivity.class);
        intent.putExtra("push", push);
        // The push is read from the intent as the main screen starts, so the next activity already
        // exists after open.
        LeMeClientActivity main = open(LeMeClientActivity.class, intent);
        return openNext(main);
    }

    @Test
    public void aCoursePushOpensTheCourseItNamesAndLoadsIt() throws Exception {
        // praise "120" is over the display limit and must show as "99+".
        answer("92", "4", "{\"code\":\"0\",\"id\":\"501\",\"name\":\"篮球社\",\"teacher_id\":\"20002\",\"teacherName\":\"赵磊\","
                + "\"num\":\"12\",\"maxnum\":\"30\",\"class_place\":\"体育馆\",\"time\":\"周三15:30\",\"comment\":\"0\",\"praise\":\"120\"}");
        Activity detail = openFromPush("71", "501");
        assertTrue(detail instanceof CourseDetailActivity);
        waitForRequest("92", "4");
        // Both requests go out on opening: the course by "id" and its comments by "course_id".
        waitForRequest("82", "17");
        shows(detail, "篮球社");
        assertTrue(request("92", "4").contains("\"id\":\"501\""));
        assertTrue(request("82", "17").contains("\"course_id\":\"501\""));
        String text = screenText(detail);
        assertTrue(text, text.contains("篮球社"));
        assertTrue(text, text.contains("授课教师：赵磊"));
        assertTrue(text, text.contains("99+"));
    }

    @Test
    public void theEleventhSignupOpensItsRecordOnceTheListIsExpanded() throws Exception {
        answer("92", "4", "{\"code\":\"0\",\"id\":\"501\",\"name\":\"篮球社\",\"teacher_id\":\"20002\",\"teacherName\":\"赵磊\","
                + "\"num\":\"12\",\"maxnum\":\"30\",\"class_place\":\"体育馆\",\"time\":\"周三15:30\"}");
        StringBuilder signups = new StringBuilder();
        // Twelve sign-ups, more than fit before "展开", so the eleventh appears only after
        // expanding.
        for (int i = 1; i <= 12; i++) {
            // Student i gets stuid "70" followed by 10+i, so 学生11 has stuid 7021; the comma goes
            // before every entry but the first.
            signups.append(i > 1 ? "," : "").append("{\"stuid\":\"70").append(10 + i).append("\",\"name\":\"学生").append(i)
                    .append("\",\"nickName\":\"学生").append(i).append("\",\"check\":\"1\"}");
        }
        answer("82", "4", "{\"code\":\"0\",\"body\":[" + signups + "]}");
        Activity detail = openFromPush("71", "501");
        waitForRequest("82", "4");
        shows(detail, "展开");
        // Only after expanding is 学生11 on screen to be tapped.
        tap(findText(detail, "展开"));
        settle();
        tap(findText(detail, "学生11"));
        Intent record = nextStarted(detail);
        assertTrue(record.toString(), record.getComponent().getClassName().endsWith("WebViewActivity"));
        // A sign-up opens in WebViewActivity with an outsideurl ending in that student's stuid.
        assertTrue(record.getStringExtra("outsideurl"), record.getStringExtra("outsideurl").endsWith("tid=7021"));
    }
}
