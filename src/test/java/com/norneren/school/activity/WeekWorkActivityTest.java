/*
 * Drives the week's work plan screen from the home grid's function entry, with a canned answer
 * registered for its list request before the screen opens. One test checks that the opened screen
 * sends the logged-in school's sid and lists the returned item's place and content. The other
 * builds a publish window that leaves out the current hour and checks that the add action is
 * hidden.
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;

import java.util.Calendar;

public class WeekWorkActivityTest extends AppTestCase {

    @Test
    public void homeGridOpensTheWeeksWorkPlan() throws Exception {
        // Registered before opening, so the request the screen sends as it starts finds this
        // answer waiting.
        answer("115", "1", "{\"code\":\"0\",\"week\":\"1\",\"body\":[{\"id\":\"4\",\"location\":\"大会议室\",\"content\":\"全体教师例会\","
                + "\"startime\":\"2026-12-15 15:00\",\"endtime\":\"2026-12-15 16:00\",\"teachername\":\"王晓梅\","
                + "\"opertime\":\"2026-12-14 10:00:00\",\"datetime\":\"2026-12-15\"}]}");
        Activity work = openFunction("151");
        assertTrue(work instanceof WeekWorkActivity);
        waitForRequest("115", "1");
        settle();
        assertTrue(request("115", "1").contains("\"sid\":\"100\""));
        String text = screenText(work);
        assertTrue(text, text.contains("大会议室") && text.contains("全体教师例会"));
    }

    @Test
    public void addIsHiddenOnThePublishDayOutsideItsHours() throws Exception {
        Calendar now = Calendar.getInstance();
        // Calendar numbers Sunday as 1 and Saturday as 7; adding 5, taking modulo 7 and adding 1
        // moves Sunday to 7 (6 % 7 + 1) and Monday to 1 (7 % 7 + 1).
        int today = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // 1 Monday ... 7 Sunday
        // Begin and end are both set to the next hour, with 23 wrapping to 0, so the window never
        // holds the current hour and today is the publish day outside its hours.
        int hour = (now.get(Calendar.HOUR_OF_DAY) + 1) % 24;
        answer("115", "1", "{\"code\":\"0\",\"week\":\"" + today + "\",\"settingBegin\":\"" + hour + "\",\"settingEnd\":\"" + hour
                + "\",\"body\":[]}");
        Activity work = openFunction("151");
        waitForRequest("115", "1");
        settle();
        assertFalse(work.findViewById(R.id.tv_right).isShown());
    }
}
