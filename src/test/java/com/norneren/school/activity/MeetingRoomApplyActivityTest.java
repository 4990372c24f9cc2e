/*
 * Checks that home grid entry "152" opens the room booking list. Request "116"/"1" must carry sid
 * 100, and the booking in the reply must show its title and room. Its status "1" must show as 已通过.
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norneren.school.SchoolTestCase;

import org.junit.Test;

public class MeetingRoomApplyActivityTest extends SchoolTestCase {

    @Test
    public void homeGridOpensItAndShowsTheList() throws Exception {
        answer("116", "1", "{\"code\":\"0\",\"body\":[{\"id\":\"2\",\"title\":\"教研会\",\"status\":\"1\",\"content\":\"三年级语文教研\",\"roomname\":\"多功能厅\",\"startime\":\"14:00\",\"endtime\":\"15:00\",\"datetime\":\"2026-12-16\",\"teachername\":\"王晓梅\"}],\"meettingroom\":[{\"id\":\"1\",\"name\":\"多功能厅\"}]}");
        Activity screen = openFunction("152");
        assertTrue(screen instanceof MeetingRoomApplyActivity);
        waitForRequest("116", "1");
        settle();
        String sent = request("116", "1");
        assertTrue(sent, sent.contains("\"sid\":\"100\""));
        String text = screenText(screen);
        assertTrue(text, text.contains("教研会") && text.contains("已通过") && text.contains("多功能厅"));
    }
}
