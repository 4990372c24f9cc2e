/*
 * Opens the grade list from the home grid with a one-grade reply. It checks that the request
 * carried "sid" "100" and that the grade name is shown.
 */
package com.norneren.mibase.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norneren.school.SchoolTestCase;

import org.junit.Test;

public class MiBaseGradeActivityTest extends SchoolTestCase {

    @Test
    public void homeGridOpensTheSchoolsListAndShowsIt() throws Exception {
        answer("99", "6", "{\"code\":\"0\",\"body\":[{\"id\":\"3\",\"gradeName\":\"三年级\",\"sortIndex\":\"3\"}]}");
        Activity screen = openFunction("124");
        assertTrue(screen instanceof MiBaseGradeActivity);
        waitForRequest("99", "6");
        settle();
        String sent = request("99", "6");
        assertTrue(sent, sent.contains("\"sid\":\"100\""));
        String text = screenText(screen);
        assertTrue(text, text.contains("三年级"));
    }
}
