/*
 * Tests the school information screen opened from the home grid. A successful "99"/"28" reply
 * fills in the name, introduction and address, and turns three flag fields into display words. A
 * reply with code "1" shows the empty view and hides the name, even though the reply carries one.
 */
package com.norneren.mibase.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;

public class MiBaseSchoolActivityTest extends SchoolTestCase {

    @Test
    public void homeGridOpensTheSchoolsInformation() throws Exception {
        answer("99", "28", "{\"code\":\"0\",\"sname\":\"示范实验小学\",\"schooltext\":\"百年老校\",\"address\":\"福华三路8号\","
                + "\"r\":\"300\",\"registerFlag\":\"0\",\"showNotLevelNum\":\"1\",\"ecdmMethod\":\"0\"}");
        Activity screen = openFunction("130");
        assertTrue(screen instanceof MiBaseSchoolActivity);
        waitForRequest("99", "28");
        settle();
        assertTrue(request("99", "28").contains("\"sid\":\"100\""));
        String text = screenText(screen);
        assertTrue(text, text.contains("示范实验小学") && text.contains("百年老校") && text.contains("福华三路8号"));
        // The three flag values must appear as words, not as raw digits. The checks look only at
        // the screen's text.
        assertTrue(text, text.contains("不开放") && text.contains("显示") && text.contains("按天"));
    }

    @Test
    public void aFailedAnswerShowsTheEmptyView() throws Exception {
        answer("99", "28", "{\"code\":\"1\",\"sname\":\"示范实验小学\"}");
        Activity screen = openFunction("130");
        waitForRequest("99", "28");
        settle();
        // With a failing code the screen ignores the rest of the reply, so the sname it carries
        // must not show.
        assertTrue(screen.findViewById(R.id.empty_list_item).getVisibility() == View.VISIBLE);
        assertFalse(screenText(screen).contains("示范实验小学"));
    }
}
