/*
 * Checks that home-grid function 111 opens TeacherRecordActivity, sends cmd 81 action 17 with sid
 * 100, and shows the answered record.
 */
package com.norneren.more.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norneren.school.SchoolTestCase;

import org.junit.Test;

public class TeacherRecordActivityTest extends SchoolTestCase {

    @Test
    public void homeGridOpensTheRecordsAndShowsThem() throws Exception {
        answer("81", "17", "{\"code\":\"0\",\"body\":[{\"id\":\"31\",\"name\":\"分数的初步认识\",\"teacher\":\"刘建国\",\"people\":\"王晓梅\","
                + "\"content\":\"课堂气氛活跃\",\"icon\":\"\",\"opertime\":\"2026-12-10 10:00:00\"}]}");
        Activity screen = openFunction("111");
        assertTrue(screen instanceof TeacherRecordActivity);
        waitForRequest("81", "17");
        settle();
        String sent = request("81", "17");
        assertTrue(sent, sent.contains("\"sid\":\"100\""));
        String text = screenText(screen);
        // The name must follow the 标题： label after one space, and the record's content must also
        // be shown; the teacher is not checked here.
        assertTrue(text, text.contains("标题： 分数的初步认识") && text.contains("课堂气氛活跃"));
    }
}
