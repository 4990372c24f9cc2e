/*
 * Checks that tapping home-grid function 126 opens MiBaseYearActivity, which asks for cmd 99
 * action 14 with sid 100 and lists each answered entry.
 */
package com.norneren.mibase.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norneren.school.SchoolTestCase;

import org.junit.Test;

public class MiBaseYearActivityTest extends SchoolTestCase {

    @Test
    public void homeGridOpensTheSchoolsListAndShowsIt() throws Exception {
        answer("99", "14", "{\"code\":\"0\",\"body\":[{\"id\":\"9\",\"yearName\":\"2026-2027学年\",\"semesterNo\":\"上学期\",\"status\":\"0\"}]}");
        Activity screen = openFunction("126");
        assertTrue(screen instanceof MiBaseYearActivity);
        waitForRequest("99", "14");
        settle();
        String sent = request("99", "14");
        assertTrue(sent, sent.contains("\"sid\":\"100\""));
        String text = screenText(screen);
        // The answer's yearName and semesterNo are expected to show joined with no space between
        // them, so a changed row format fails this check.
        assertTrue(text, text.contains("2026-2027学年上学期"));
    }
}
