package com.norneren.school.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norneren.mt.client.AppTestCase;

import org.junit.Test;

public class DutyActivityTest extends AppTestCase {

    @Test
    public void homeGridOpensTheDutyRosterOfTheDay() throws Exception {
        answer("79", "1", "{\"code\":\"0\",\"body\":[{\"dutyid\":\"3\",\"name\":\"赵老师\",\"photourl\":\"\"}]}");
        Activity duty = openFunction("69");
        assertTrue(duty instanceof DutyActivity);
        waitForRequest("79", "1");
        settle();
        String sent = request("79", "1");
        assertTrue(sent, sent.contains("\"sid\":\"100\"") && sent.contains("\"weekday\""));
        String text = screenText(duty);
        assertTrue(text, text.contains("赵老师"));
    }
}
