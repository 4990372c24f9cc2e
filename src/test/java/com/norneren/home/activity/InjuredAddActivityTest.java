/*
 * Tests the injury registration form, reached from the injury count screen of function 75 through
 * its menu icon. openForm returns both screens, because the last test feeds the form's result back
 * to the count screen. pickStudent stands in for the student picker: it returns result code 1 with
 * a StudentBean under "bean". A save goes out as 86/2, and the count screen asks for 86/3 again
 * when the form's result arrives.
 */
package com.norneren.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.TextView;

import cc.leme.jf.client.model.StudentBean;

import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class InjuredAddActivityTest extends AppTestCase {

    /** Opens the injury form from the injury counts, as the teacher does. */
    private static Activity[] openForm() throws Exception {
        // Empty count arrays let the count screen open without rows; only its menu icon is needed.
        answer("86", "3", "{\"code\":\"0\",\"p_count\":[],\"t_count\":[],\"l_count\":[]}");
        Activity injured = openFunction("75");
        waitForRequest("86", "3");
        settle();
        tap(injured.findViewById(R.id.iv_show_menu_dialog));
        Activity form = openNext(injured);
        assertTrue(form instanceof InjuredAddActivity);
        return new Activity[] {injured, form};
    }

    /** The student picker's answer: resultCode 1 with the picked student. */
    private static void pickStudent(Activity form) {
        StudentBean student = new StudentBean();
        student.setId("5002");
        student.setName("刘一鸣");
        student.setNickname("一年级(1)班");
        student.setClassid("301");
        tap(form.findViewById(R.id.tv_student_name));
        Intent pick = shadowOf(form).getNextStartedActivity();
        // The Parcelable cast chooses which putExtra overload carries the bean.
        shadowOf(form).receiveResult(pick, 1, new Intent().putExtra("bean", (Parcelable) student));
    }

    @Test
    public void aFormWithoutAStudentIsRefused() throws Exception {
        // Time and position are filled in but no student is picked, so the form refuses before
        // sending 86/2.
        Activity form = openForm()[1];
        ((TextView) form.findViewById(R.id.tv_injured_time)).setText("2026-12-15 10:20");
        ((TextView) form.findViewById(R.id.tv_injured_position)).setText("膝盖");
        tap(form.findViewById(R.id.tv_right));
        settle();
        assertTrue(ShadowToast.showedToast("登记学生还没选择哦"));
        assertFalse(requested("86", "2"));
    }

    @Test
    public void aCompleteInjuryIsRegisteredAndTheCountsReload() throws Exception {
        Activity[] screens = openForm();
        Activity injured = screens[0];
        Activity form = screens[1];
        ((TextView) form.findViewById(R.id.tv_injured_time)).setText("2026-12-15 10:20");
        pickStudent(form);
        assertEquals("刘一鸣", ((TextView) form.findViewById(R.id.tv_student_name)).getText().toString());
        ((TextView) form.findViewById(R.id.tv_injured_position)).setText("膝盖");
        ((TextView) form.findViewById(R.id.tv_injured_type)).setText("磨伤");
        ((EditText) form.findViewById(R.id.et_injured_loc)).setText("操场");
        ((EditText) form.findViewById(R.id.et_injured_handle)).setText("已消毒包扎");
        tap(form.findViewById(R.id.tv_right));
        waitForRequest("86", "2");
        settle();
        String save = request("86", "2");
        // The student's id goes out as tid, together with its classid and name, all taken from the
        // picker's bean rather than from typed fields.
        assertTrue(save, save.contains("\"tid\":\"5002\""));
        assertTrue(save, save.contains("\"classid\":\"301\""));
        assertTrue(save, save.contains("\"stuname\":\"刘一鸣\""));
        assertTrue(save, save.contains("\"position\":\"膝盖\""));
        assertTrue(save, save.contains("\"bruisetype\":\"磨伤\""));
        assertTrue(save, save.contains("\"location\":\"操场\""));
        assertTrue(save, save.contains("\"remark\":\"已消毒包扎\""));
        assertTrue(ShadowToast.showedToast("保存成功"));
        assertTrue(form.isFinishing());
        // A successful save finishes the form with REQUESTCODE as its result code.
        assertEquals(InjuredAddActivity.REQUESTCODE, shadowOf(form).getResultCode());

        int before = requests().size();
        // The count screen started the form for a result. Replaying that intent with the form's
        // result code and no data is what makes the count screen reload.
        shadowOf(injured).receiveResult(shadowOf(injured).getNextStartedActivityForResult().intent,
                shadowOf(form).getResultCode(), null);
        // Any new request satisfies the wait; the next line confirms that an 86/3 body is
        // recorded.
        waitFor("the counts again", () -> requests().size() > before);
        assertTrue(request("86", "3") != null);
    }
}
