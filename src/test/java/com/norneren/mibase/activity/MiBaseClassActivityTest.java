/*
 * Opens the class list from the home grid with a reply holding one grade and its two classes. It
 * checks that the list request carried "sid" "100" and that the grade and a class name both appear
 * on screen.
 */
package com.norneren.mibase.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norneren.school.SchoolTestCase;

import org.junit.Test;

public class MiBaseClassActivityTest extends SchoolTestCase {

    @Test
    public void homeGridOpensTheSchoolsListAndShowsIt() throws Exception {
        answer("99", "10", "{\"code\":\"0\",\"body\":[{\"gradeid\":\"1\",\"gradeName\":\"一年级\",\"classes\":[{\"id\":\"301\",\"cname\":\"一年级(1)班\",\"sortIndex\":\"1\"},{\"id\":\"302\",\"cname\":\"一年级(2)班\",\"sortIndex\":\"2\"}]}]}");
        Activity screen = openFunction("125");
        assertTrue(screen instanceof MiBaseClassActivity);
        waitForRequest("99", "10");
        settle();
        String sent = request("99", "10");
        assertTrue(sent, sent.contains("\"sid\":\"100\""));
        String text = screenText(screen);
        // Finding the second class name shows that classes nested under a grade are listed, not
        // just the grade heading.
        assertTrue(text, text.contains("一年级") && text.contains("一年级(2)班"));
    }
}
