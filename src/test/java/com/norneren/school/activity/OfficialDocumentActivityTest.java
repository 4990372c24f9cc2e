/*
 * Checks that home grid entry "154" opens the document list. Request "114"/"1" must carry sid 100,
 * and a document with status "0" must show its title marked 未读.
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norneren.school.SchoolTestCase;

import org.junit.Test;

public class OfficialDocumentActivityTest extends SchoolTestCase {

    @Test
    public void homeGridOpensItAndShowsTheList() throws Exception {
        answer("114", "1", "{\"code\":\"0\",\"body\":[{\"id\":\"6\",\"title\":\"关于寒假安排的通知\",\"content\":\"各位老师请注意\",\"status\":\"0\",\"teachername\":\"校办\",\"opertime\":\"2026-12-10 09:00:00\"}]}");
        Activity screen = openFunction("154");
        assertTrue(screen instanceof OfficialDocumentActivity);
        waitForRequest("114", "1");
        settle();
        String sent = request("114", "1");
        assertTrue(sent, sent.contains("\"sid\":\"100\""));
        String text = screenText(screen);
        assertTrue(text, text.contains("关于寒假安排的通知") && text.contains("未读"));
    }
}
