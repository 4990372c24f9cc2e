/*
 * Opens home grid function "140" and checks that it lands on TeacherSyllabusActivity and that
 * request "31"/"2" is sent with type "1". It then checks that the course and class from the reply
 * show on screen. The reply body is an array of arrays whose entries carry week and sorthour, each
 * with a class list.
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norneren.school.SchoolTestCase;

import org.junit.Test;

public class TeacherSyllabusActivityTest extends SchoolTestCase {

    @Test
    public void homeGridOpensItAndShowsTheList() throws Exception {
        answer("31", "2", "{\"code\":\"0\",\"body\":[[{\"week\":\"1\",\"sorthour\":\"1\",\"classList\":[{\"id\":\"1\",\"name\":\"一年级(1)班\",\"courseName\":\"语文\"}]}]]}");
        Activity screen = openFunction("140");
        assertTrue(screen instanceof TeacherSyllabusActivity);
        waitForRequest("31", "2");
        settle();
        String sent = request("31", "2");
        assertTrue(sent, sent.contains("\"type\":\"1\""));
        String text = screenText(screen);
        assertTrue(text, text.contains("语文") && text.contains("一年级"));
    }
}
