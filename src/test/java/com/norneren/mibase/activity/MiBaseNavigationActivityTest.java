/*
 * Opens the navigation screen from the home grid with a one-place reply. It checks that the
 * request carried "cid" "13800138000" and that the place name 图书馆 is shown.
 */
package com.norneren.mibase.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norneren.school.SchoolTestCase;

import org.junit.Test;

public class MiBaseNavigationActivityTest extends SchoolTestCase {

    @Test
    public void homeGridOpensItAndShowsWhatTheSchoolHolds() throws Exception {
        answer("99", "24", "{\"code\":\"0\",\"body\":[{\"id\":\"2\",\"name\":\"图书馆\",\"photourl\":\"\"}]}");
        Activity screen = openFunction("133");
        assertTrue(screen instanceof MiBaseNavigationActivity);
        waitForRequest("99", "24");
        settle();
        String sent = request("99", "24");
        assertTrue(sent, sent.contains("\"cid\":\"13800138000\""));
        String text = screenText(screen);
        assertTrue(text, text.contains("图书馆"));
    }
}
