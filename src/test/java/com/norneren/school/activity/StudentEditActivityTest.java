/*
 * Tests adding and editing students of a class through StudentEditActivity. students() opens home
 * grid function "131" with a one-student list reply for "96"/"1". Adding starts from the list's
 * tv_right button and saves through request "96"/"13". Editing starts by tapping a grid cell and
 * saves through "96"/"14". save taps the form's tv_right and then confirms the dialog, and the
 * last test covers the name and phone checks that stop saving.
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StudentEditActivityTest extends SchoolTestCase {

    /**
     * Every test goes through this list first, and the add form then sends the list's class "301".
     */
    private static Activity students() throws Exception {
        answer("96", "1", "{\"code\":\"0\",\"body\":[{\"tid\":\"501\",\"stuid\":\"501\",\"studentName\":\"陈一鸣\",\"nickname\":\"陈一鸣\","
                + "\"mobile\":\"13911112222\",\"sex\":\"男\",\"classid\":\"301\",\"photourl\":\"\"}]}");
        Activity list = openFunction("131");
        waitForRequest("96", "1");
        settle();
        return list;
    }

    /**
     * Saving takes two taps: the form's tv_right opens a confirmation dialog, and that dialog's
     * delete_button confirms it.
     */
    private static void save(Activity form) {
        tap(form.findViewById(R.id.tv_right));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
    }

    @Test
    public void theTeacherAddsAStudentToTheClass() throws Exception {
        answer("96", "13", "{\"code\":\"0\"}");
        Activity list = students();
        tap(list.findViewById(R.id.tv_right));
        Activity form = openNext(list);
        assertTrue(form instanceof StudentEditActivity);
        ((EditText) form.findViewById(R.id.et_student_name)).setText("林小雨");
        ((EditText) form.findViewById(R.id.et_parent_phone)).setText("13922223333");
        save(form);
        waitForRequest("96", "13");
        settle();
        String sent = request("96", "13");
        // No sex is chosen in this test, yet "男" is sent, so the form starts with the boy option
        // selected.
        assertTrue(sent, sent.contains("\"nickname\":\"林小雨\"") && sent.contains("\"classid\":\"301\"")
                && sent.contains("\"mobile\":\"13922223333\"") && sent.contains("\"sex\":\"男\""));
        assertTrue(ShadowToast.showedToast("保存成功"));
        assertEquals(1, shadowOf(form).getResultCode());
    }

    @Test
    public void theTeacherAddsAGirlToTheClass() throws Exception {
        answer("96", "13", "{\"code\":\"0\"}");
        Activity list = students();
        tap(list.findViewById(R.id.tv_right));
        Activity form = openNext(list);
        ((EditText) form.findViewById(R.id.et_student_name)).setText("林小雨");
        ((EditText) form.findViewById(R.id.et_parent_phone)).setText("13922223333");
        // Tapping the girl radio button changes the sent sex value; that is the only difference
        // from the test above.
        tap(form.findViewById(R.id.rb_sex_girl));
        save(form);
        waitForRequest("96", "13");
        settle();
        String sent = request("96", "13");
        assertTrue(sent, sent.contains("\"nickname\":\"林小雨\"") && sent.contains("\"sex\":\"女\""));
    }

    @Test
    public void tappingAStudentEditsThatStudent() throws Exception {
        answer("96", "14", "{\"code\":\"0\"}");
        Activity list = students();
        GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
        // Subtracting the first visible position turns adapter position 0 into a child index; with
        // nothing scrolled the index is 0, the only student.
        tap(grid.getChildAt(0 - grid.getFirstVisiblePosition()));
        Activity form = openNext(list);
        // The edit form is prefilled from the tapped student's data.
        assertEquals("陈一鸣", ((EditText) form.findViewById(R.id.et_student_name)).getText().toString());
        ((EditText) form.findViewById(R.id.et_parent_phone)).setText("13911119999");
        save(form);
        waitForRequest("96", "14");
        settle();
        String sent = request("96", "14");
        // Editing uses request "96"/"14" and sends the student's id, 501 in the list reply, under
        // "id".
        assertTrue(sent, sent.contains("\"id\":\"501\"") && sent.contains("\"mobile\":\"13911119999\""));
    }

    @Test
    public void theParentsPhoneMustHaveElevenDigits() throws Exception {
        Activity list = students();
        tap(list.findViewById(R.id.tv_right));
        Activity form = openNext(list);
        // The first tap, with an empty name, shows the name toast; the phone is then given ten
        // digits so that the eleven-digit rule fires.
        tap(form.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("名字不能为空或者含有表情字符"));
        ((EditText) form.findViewById(R.id.et_student_name)).setText("林小雨");
        ((EditText) form.findViewById(R.id.et_parent_phone)).setText("1392222333");
        tap(form.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("手机号码必须为11位"));
        settle();
        // Checking "96"/"13" after settling shows that neither rejected tap reached the server.
        assertFalse(requested("96", "13"));
    }
}
