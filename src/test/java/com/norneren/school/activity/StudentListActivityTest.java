/*
 * Opens home grid function "131" on the plain AppTestCase base and checks that it lands on
 * StudentListActivity and sends class "301" in request "96"/"1". It also checks that the student
 * from the reply, whose sex and photo strings are empty, is shown.
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norneren.mt.client.AppTestCase;

import org.junit.Test;

public class StudentListActivityTest extends AppTestCase {

    @Test
    public void homeGridOpensTheStudentsOfTheClass() throws Exception {
        answer("96", "1", "{\"code\":\"0\",\"body\":[{\"stuid\":\"501\",\"studentName\":\"陈一鸣\",\"sex\":\"\",\"photourl\":\"\"}]}");
        Activity students = openFunction("131");
        assertTrue(students instanceof StudentListActivity);
        waitForRequest("96", "1");
        settle();
        String sent = request("96", "1");
        assertTrue(sent, sent.contains("\"classid\":\"301\""));
        String text = screenText(students);
        assertTrue(text, text.contains("陈一鸣"));
    }
}
