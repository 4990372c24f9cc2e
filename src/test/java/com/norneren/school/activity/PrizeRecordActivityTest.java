/*
 * Checks that home grid entry "153" opens the award list. Request "81"/"40" must carry sid 100,
 * and the reply's award must show with its information and teacher.
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norneren.school.SchoolTestCase;

import org.junit.Test;

public class PrizeRecordActivityTest extends SchoolTestCase {

    @Test
    public void homeGridOpensItAndShowsTheList() throws Exception {
        answer("81", "40", "{\"code\":\"0\",\"body\":[{\"id\":\"8\",\"teachername\":\"刘建国\",\"awardsinformation\":\"市级优秀教师\",\"awardstime\":\"2026-11-20\",\"type\":\"1\",\"opertime\":\"2026-11-21 10:00:00\"}]}");
        Activity screen = openFunction("153");
        assertTrue(screen instanceof PrizeRecordActivity);
        waitForRequest("81", "40");
        settle();
        String sent = request("81", "40");
        assertTrue(sent, sent.contains("\"sid\":\"100\""));
        String text = screenText(screen);
        assertTrue(text, text.contains("市级优秀教师") && text.contains("刘建国"));
    }
}
