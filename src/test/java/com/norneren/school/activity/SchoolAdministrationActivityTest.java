/*
 * Opens the school affairs screen as a logged-in teacher with a reply for request "71"/"1" that
 * holds four counts. It checks that the homework count lands in show_publish_homework_tv as text.
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SchoolAdministrationActivityTest extends SchoolTestCase {

    @Test
    public void theSchoolAffairsScreenCountsTheHomeworks() throws Exception {
        answer("71", "1", "{\"code\":\"0\",\"homeworks\":5,\"attends\":2,\"teachermsg\":3,\"announces\":1}");
        loggedIn();
        Activity screen = open(SchoolAdministrationActivity.class, new Intent(RuntimeEnvironment.getApplication(), SchoolAdministrationActivity.class));
        waitForRequest("71", "1");
        settle();
        // The four counts in the reply are all different, so a swapped field would show 2, 3 or 1
        // here instead of 5.
        assertEquals("5", ((TextView) screen.findViewById(R.id.show_publish_homework_tv)).getText().toString());
    }
}
