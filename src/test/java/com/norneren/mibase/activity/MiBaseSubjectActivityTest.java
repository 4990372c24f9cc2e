/*
 * Opens the subject screen from the home grid with one grade holding one course. It checks that
 * the request carried "sid" "100" and that both the grade name and the course name are shown.
 */
package com.norneren.mibase.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norneren.school.SchoolTestCase;

import org.junit.Test;

public class MiBaseSubjectActivityTest extends SchoolTestCase {

    @Test
    public void homeGridOpensTheSchoolsListAndShowsIt() throws Exception {
        answer("99", "18", "{\"code\":\"0\",\"body\":[{\"gid\":\"1\",\"gradename\":\"一年级\",\"course\":[{\"id\":\"5\",\"cname\":\"数学\",\"gucid\":\"51\"}]}]}");
        Activity screen = openFunction("127");
        assertTrue(screen instanceof MiBaseSubjectActivity);
        waitForRequest("99", "18");
        settle();
        String sent = request("99", "18");
        assertTrue(sent, sent.contains("\"sid\":\"100\""));
        String text = screenText(screen);
        assertTrue(text, text.contains("一年级") && text.contains("数学"));
    }
}
