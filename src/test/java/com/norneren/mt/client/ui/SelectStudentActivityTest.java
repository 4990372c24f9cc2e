/*
 * Covers the student picker in two ways. The first test starts it from the student-call form and
 * hands its result back, then checks the ids and names the form sends and shows. The second opens
 * it bare and checks that the class row leads to the by-grade class picker. Request 74/3 loads the
 * class's students for the session's class 301. The form's request 82/78 then carries the chosen
 * ids.
 */
package com.norneren.mt.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norneren.course.activity.CourseStudentBorrowEditActivity;
import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The student picker as the student-call form opens it: the teacher taps students of the class and confirms. */
public class SelectStudentActivityTest extends AppTestCase {

    /** A tap on a cell of the grid, which clicks its item a moment later, once the pressed state has shown. */
    private static void tapCell(View v) throws InterruptedException {
        tap(v);
        // Advancing the main looper by 300 ms lets the grid's delayed item click run; without
        // this, the tap would leave the cell unselected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void theStudentCallFormGetsTheStudentsTappedInTheClass() throws Exception {
        // Three students come back; the tid values 501 to 503 are what the form later sends as
        // ids.
        answer("74", "3", "{\"code\":\"0\",\"body\":[{\"tid\":\"501\",\"studentName\":\"赵一\"},"
                + "{\"tid\":\"502\",\"studentName\":\"钱二\"},{\"tid\":\"503\",\"studentName\":\"孙三\"}]}");
        // An empty reply to 82/78 lets the form's save request succeed without any data.
        answer("82", "78", "{\"code\":\"0\",\"body\":[]}");
        loggedIn();
        Activity form = open(CourseStudentBorrowEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseStudentBorrowEditActivity.class));
        tap(findText(form, "选择学生"));
        Intent toPicker = nextStarted(form);
        // The picker is opened by hand with the very intent the form started, so that
        // receiveResult can later match it to the form's request.
        Activity picker = open(SelectStudentActivity.class, toPicker);
        waitForRequest("74", "3");
        shows(picker, "孙三");
        assertTrue(request("74", "3").contains("\"classid\":\"301\""));
        assertEquals("一年级(1)班", ((TextView) picker.findViewById(R.id.tv_class_name)).getText().toString());
        // The check reads the visibility flag, not isShown, so the row must be set to GONE and not
        // merely lie outside the screen.
        assertEquals(View.GONE, picker.findViewById(R.id.ll_select).getVisibility()); // the form hides select-all

        tapCell(findText(picker, "赵一"));
        tapCell(findText(picker, "孙三"));
        tap(findText(picker, picker.getString(R.string.sure)));
        assertTrue(picker.isFinishing());
        // Robolectric does not pass a result between activities created separately, so the
        // picker's code and intent are delivered to the form by hand.
        shadowOf(form).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitForRequest("82", "78");
        // The ids arrive in tap order joined by a comma with no spaces: tapping 501 and then 503
        // gives "501,503". The form shows the two names the same way.
        assertTrue(request("82", "78"), request("82", "78").contains("\"ids\":\"501,503\""));
        assertTrue(screenText(form), screenText(form).contains("赵一,孙三"));
    }

    @Test
    public void theClassRowOpensTheClassPicker() throws Exception {
        answer("74", "3", "{\"code\":\"0\",\"body\":[]}");
        loggedIn();
        // With no extras, the picker still loads the students of the session's class.
        Activity picker = open(SelectStudentActivity.class, new Intent(RuntimeEnvironment.getApplication(), SelectStudentActivity.class));
        waitForRequest("74", "3");
        // The class row is found by its shown class name, then tapped.
        tap(findText(picker, "一年级(1)班"));
        assertEquals(SelClassesByGradeActivity.class.getName(), nextStarted(picker).getComponent().getClassName());
    }
}
