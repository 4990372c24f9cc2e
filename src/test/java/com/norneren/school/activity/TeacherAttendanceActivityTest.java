/*
 * Tests the teacher attendance screen. A teacher picks a day, and the screen reloads for that day
 * and shows it. A principal searches clock-ins by teacher name. Both tests wait for the first load
 * and settle before acting, so the request checked afterwards is the one the action caused.
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each test answers the attendance request with an empty list, so the screen loads without
 * records.
 */
public class TeacherAttendanceActivityTest extends SchoolTestCase {

    @Test
    public void theTeacherPicksADayAndTheScreenShowsThatDay() throws Exception {
        answer("118", "1", "{\"code\":\"0\",\"body\":[]}");
        loggedIn();
        Activity screen = open(TeacherAttendanceActivity.class, new Intent(RuntimeEnvironment.getApplication(), TeacherAttendanceActivity.class));
        waitForRequest("118", "1");
        // Lets the first load finish, so that request("118", "1") later returns the request sent
        // after the tap.
        settle();
        TextView day = (TextView) screen.findViewById(R.id.tv_right);
        tap(day);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 10 is the eleventh month. The request and the
        // label then show it as "11", with the day padded to "03".
        date.updateDate(2025, 10, 3);
        tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        settle();
        assertTrue(request("118", "1").contains("\"dateTimeBrush\":\"2025-11-03\""));
        assertEquals("2025-11-03", day.getText().toString());
    }

    @Test
    public void aPrincipalSearchesATeachersClockIns() throws Exception {
        answer("118", "1", "{\"code\":\"0\",\"body\":[]}");
        principalLoggedIn();
        Activity screen = open(TeacherAttendanceActivity.class, new Intent(RuntimeEnvironment.getApplication(), TeacherAttendanceActivity.class));
        waitForRequest("118", "1");
        settle();
        // Counted before the search, so the wait below sees a new request and not the initial
        // load.
        int before = requests().size();
        ((EditText) screen.findViewById(R.id.et_circle_search)).setText("赵老师");
        tap(screen.findViewById(R.id.btn_search));
        waitFor("the search", () -> requests().size() > before);
        // The search must send the typed name as teacherName.
        assertTrue(request("118", "1").contains("\"teacherName\":\"赵老师\""));
    }
}
