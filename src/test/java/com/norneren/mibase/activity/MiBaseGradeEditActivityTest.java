/*
 * Tests the grade form for adding and editing. The principal opens the grade list directly and
 * reaches the form through the list's tv_right control or by tapping a row. Saving taps tv_right
 * and then the dialog's confirm button, which sends "99"/"7" for a new grade or "99"/"8" for an
 * edit. A class teacher opening the list from the home grid never sees the add control.
 */
package com.norneren.mibase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MiBaseGradeEditActivityTest extends SchoolTestCase {

    /**
     * Registers the list reply before signing in and opening the screen, so the first load finds
     * it. It returns only after that load has been handled.
     */
    private static Activity gradesAsPrincipal() throws Exception {
        answer("99", "6", "{\"code\":\"0\",\"body\":[{\"id\":\"3\",\"gradeName\":\"三年级\",\"sortIndex\":\"3\"}]}");
        principalLoggedIn();
        Activity grades = open(MiBaseGradeActivity.class, new Intent(RuntimeEnvironment.getApplication(), MiBaseGradeActivity.class));
        waitForRequest("99", "6");
        settle();
        return grades;
    }

    /**
     * Saving is two taps: tv_right opens a dialog, and its button with id delete_button confirms.
     * Without the second tap no request is sent.
     */
    private static void save(Activity form) {
        tap(form.findViewById(R.id.tv_right));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
    }

    @Test
    public void thePrincipalAddsAGrade() throws Exception {
        answer("99", "7", "{\"code\":\"0\"}");
        Activity grades = gradesAsPrincipal();
        tap(grades.findViewById(R.id.tv_right));
        Activity form = openNext(grades);
        assertTrue(form instanceof MiBaseGradeEditActivity);
        ((EditText) form.findViewById(R.id.et_name)).setText("四年级");
        ((EditText) form.findViewById(R.id.et_sort)).setText("4");
        save(form);
        waitForRequest("99", "7");
        settle();
        String sent = request("99", "7");
        // The form's text fields are sent as written, together with "sid" "100". The form finishes
        // with result code 1.
        assertTrue(sent, sent.contains("\"gradeName\":\"四年级\"") && sent.contains("\"sortIndex\":\"4\"") && sent.contains("\"sid\":\"100\""));
        assertTrue(ShadowToast.showedToast("保存成功"));
        assertEquals(1, shadowOf(form).getResultCode());
    }

    @Test
    public void tappingAGradeEditsIt() throws Exception {
        answer("99", "8", "{\"code\":\"0\"}");
        Activity grades = gradesAsPrincipal();
        ListView list = ((PullToRefreshListView) grades.findViewById(R.id.listview)).getRefreshableView();
        int row = list.getHeaderViewsCount();
        // Taps the first data row after any headers, corrected for the first visible position, as
        // in the department test.
        tap(list.getChildAt(row - list.getFirstVisiblePosition()));
        Activity form = openNext(grades);
        assertEquals("三年级", ((EditText) form.findViewById(R.id.et_name)).getText().toString());
        ((EditText) form.findViewById(R.id.et_name)).setText("三年级A");
        save(form);
        waitForRequest("99", "8");
        settle();
        String sent = request("99", "8");
        // An edit sends the existing grade's id 3 together with the new name.
        assertTrue(sent, sent.contains("\"id\":\"3\"") && sent.contains("\"gradeName\":\"三年级A\""));
    }

    @Test
    public void aGradeNeedsANameAndASortIndex() throws Exception {
        Activity grades = gradesAsPrincipal();
        tap(grades.findViewById(R.id.tv_right));
        Activity form = openNext(grades);
        // Validation runs in a fixed order. An empty form reports the missing name first, and only
        // once a name is filled in does it report the missing sort index. No add request goes out
        // while either field is empty.
        tap(form.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast(form.getString(R.string.please_enter_grade_name)));
        ((EditText) form.findViewById(R.id.et_name)).setText("四年级");
        tap(form.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast(form.getString(R.string.please_enter_sort_index)));
        settle();
        assertFalse(requested("99", "7"));
    }

    @Test
    public void aClassTeacherCannotAddAGrade() throws Exception {
        Activity grades = openFunction("124");
        assertTrue(grades instanceof MiBaseGradeActivity);
        // The class teacher is the default user, so the list opened from the grid hides its add
        // control.
        assertFalse(grades.findViewById(R.id.tv_right).isShown());
    }
}
