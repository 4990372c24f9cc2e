/*
 * Opens the student attendance history and waits for its first 70/113 query. It then picks a date
 * through the dialog behind tv_right and expects a new query for that day, with the date shown on
 * screen.
 */
package com.norneren.home.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AttendanceHistoryForStudentActivityTest extends AppTestCase {

    @Test
    public void tappingTheDateAsksForThatDaysAttendance() throws Exception {
        loggedIn();
        Activity history = open(AttendanceHistoryForStudentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AttendanceHistoryForStudentActivity.class));
        waitForRequest("70", "113");
        settle();
        tap(history.findViewById(R.id.tv_right));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue("no date dialog", date != null && date.isShowing());
        // DatePicker months are zero-based, so month 10 is November and the expected date is
        // 2025-11-03.
        date.updateDate(2025, 10, 3);
        tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("the query of 2025-11-03", () -> request("70", "113").contains("\"opertime\":\"2025-11-03\""));
        assertTrue(screenText(history).contains("2025-11-03"));
    }
}
