/*
 * Opens the department list from the home grid with a one-department reply. It checks that the
 * request carried "sid" "100" and that the department name is shown.
 */
package com.norneren.mibase.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norneren.school.SchoolTestCase;

import org.junit.Test;

public class MiBaseDepartmentActivityTest extends SchoolTestCase {

    @Test
    public void homeGridOpensTheSchoolsListAndShowsIt() throws Exception {
        answer("99", "1", "{\"code\":\"0\",\"body\":[{\"id\":\"1\",\"departmentName\":\"教务处\"}]}");
        Activity screen = openFunction("123");
        assertTrue(screen instanceof MiBaseDepartmentActivity);
        waitForRequest("99", "1");
        settle();
        String sent = request("99", "1");
        // Only the request text is checked here; the reply itself carries no "sid".
        assertTrue(sent, sent.contains("\"sid\":\"100\""));
        String text = screenText(screen);
        assertTrue(text, text.contains("教务处"));
    }
}
