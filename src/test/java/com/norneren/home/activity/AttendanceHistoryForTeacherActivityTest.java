/*
 * Checks that the teacher attendance history sends its first 70/113 query with operid 20001, the
 * id of the logged-in sample teacher.
 */
package com.norneren.home.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norneren.mt.client.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AttendanceHistoryForTeacherActivityTest extends AppTestCase {

    @Test
    public void theQueryAsksForTheTeachersOwnAttendance() throws Exception {
        loggedIn();
        open(AttendanceHistoryForTeacherActivity.class, new Intent(RuntimeEnvironment.getApplication(), AttendanceHistoryForTeacherActivity.class));
        waitForRequest("70", "113");
        String query = request("70", "113");
        // The query is the failure message, so a failing run prints the whole request body.
        assertTrue(query, query.contains("\"operid\":\"20001\""));
    }
}
