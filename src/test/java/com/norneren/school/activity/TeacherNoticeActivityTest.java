/*
 * Opens home grid function "0" on AppTestCase and checks that it lands on TeacherNoticeActivity.
 * It also checks that the notice list request "65"/"1" carries sid "100" and that the notice title
 * from the reply is shown.
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norneren.mt.client.AppTestCase;

import org.junit.Test;

public class TeacherNoticeActivityTest extends AppTestCase {

    @Test
    public void homeGridOpensTheTeachersNoticesAndShowsThem() throws Exception {
        answer("65", "1", "{\"code\":\"0\",\"body\":[{\"id\":\"9\",\"opertitle\":\"期末考试安排\",\"opercontent\":\"下周一开始期末考试\","
                + "\"tname\":\"王晓梅\",\"opertime\":\"2026-12-14 09:30\",\"viewtotal\":\"3\",\"replytotal\":\"1\"}]}");
        Activity notices = openFunction("0");
        assertTrue(notices instanceof TeacherNoticeActivity);
        waitForRequest("65", "1");
        settle();
        System.out.println(screenText(notices));
        assertTrue(request("65", "1").contains("\"sid\":\"100\""));
        assertTrue(screenText(notices).contains("期末考试安排"));
    }
}
