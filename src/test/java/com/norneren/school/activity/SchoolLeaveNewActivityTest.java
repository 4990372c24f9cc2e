/*
 * Tests entering a leave on behalf of a student. newLeave logs in and opens the form with class
 * "301", as the leave screen's add menu does. The happy path opens the single-student picker,
 * answers it with one StudentBean, fills the reason and sends, then checks request "39"/"5" and
 * the result code. Without a chosen student, sending only shows a toast.
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cc.leme.jf.client.model.StudentBean;

import com.norneren.home.activity.SelectSingleStudentActivity;
import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class SchoolLeaveNewActivityTest extends SchoolTestCase {

    /** The leave screen's "add" menu opens this with the class it shows. */
    private static SchoolLeaveNewActivity newLeave() throws Exception {
        loggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchoolLeaveNewActivity.class);
        // The form passes this class id on to the student picker and into the request body, so
        // checks in both places depend on it.
        intent.putExtra("classid", "301");
        return open(SchoolLeaveNewActivity.class, intent);
    }

    @Test
    public void theTeacherEntersALeaveForAStudent() throws Exception {
        answer("39", "5", "{\"code\":\"0\"}");
        SchoolLeaveNewActivity screen = newLeave();
        tap(screen.findViewById(R.id.tv_name));
        // The picker is started for a result; its intent must name SelectSingleStudentActivity and
        // forward the class id.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SelectSingleStudentActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals("301", picker.intent.getStringExtra("classid"));
        StudentBean student = new StudentBean();
        student.setId("501");
        student.setName("陈一鸣");
        // The student goes back under "bean" with result code 1, and the cast selects the
        // Parcelable overload of putExtra.
        shadowOf(screen).receiveResult(picker.intent, 1, new Intent().putExtra("bean", (android.os.Parcelable) student));
        assertTrue(screenText(screen).contains("陈一鸣"));
        ((EditText) screen.findViewById(R.id.reason)).setText("发烧去医院");
        tap(screen.findViewById(R.id.send));
        waitForRequest("39", "5");
        settle();
        String sent = request("39", "5");
        assertTrue(sent, sent.contains("\"stuid\":\"501\"") && sent.contains("\"stuname\":\"陈一鸣\"")
                && sent.contains("\"classid\":\"301\"") && sent.contains("\"opercontent\":\"发烧去医院\""));
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.submit_successful)));
        // After a successful submit the form sets result code 2 for its caller.
        assertEquals(2, shadowOf(screen).getResultCode());
    }

    @Test
    public void aLeaveNeedsAStudent() throws Exception {
        SchoolLeaveNewActivity screen = newLeave();
        ((EditText) screen.findViewById(R.id.reason)).setText("发烧去医院");
        tap(screen.findViewById(R.id.send));
        // The reason is filled, so this toast comes from the missing student alone.
        assertTrue(ShadowToast.showedToast("请选择一个学生"));
        settle();
        assertFalse(requested("39", "5"));
    }
}
