/*
 * Opens home grid function "159" and checks that it lands on PrizeRecordOfStudentActivity. It then
 * checks the record list round trip against the reply queued with answer for request "118"/"1".
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norneren.school.SchoolTestCase;

import org.junit.Test;

public class PrizeRecordOfStudentActivityTest extends SchoolTestCase {

    @Test
    public void homeGridOpensItAndShowsTheList() throws Exception {
        answer("118", "1", "{\"code\":\"0\",\"body\":[{\"name\":\"作文比赛一等奖\",\"stuName\":\"陈一鸣\",\"time\":\"2026-10-08\",\"type\":\"1\",\"opertime\":\"2026-10-09 10:00:00\"}]}");
        Activity screen = openFunction("159");
        assertTrue(screen instanceof PrizeRecordOfStudentActivity);
        // The sent body and the screen are read only after waiting for the request and settling,
        // so the reply has been applied to the list by then.
        waitForRequest("118", "1");
        settle();
        String sent = request("118", "1");
        assertTrue(sent, sent.contains("\"classid\":\"301\""));
        String text = screenText(screen);
        assertTrue(text, text.contains("作文比赛一等奖") && text.contains("陈一鸣"));
    }
}
