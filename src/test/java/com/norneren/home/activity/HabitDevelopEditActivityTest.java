/*
 * Exercises the habit add form, reached from the habit list's right-hand button. openForm queues
 * replies for the grades (99/6), a permission reply of 1 (112/2), an empty list (112/1) and the
 * two labels (112/10), then waits for the label query before returning the form. pickSecondGrade
 * stands in for SelGradeActivity: it ticks the second of the grades the form sent and returns the
 * list under request code 116. The tests cover the missing-grades message, the refusal when no
 * label is chosen, and the save request 112/6 sent after a confirm dialog.
 */
package com.norneren.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.norneren.mibase.bean.GradeBean;
import com.norneren.mt.client.AppTestCase;
import com.norneren.mt.client.ui.SelGradeActivity;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HabitDevelopEditActivityTest extends AppTestCase {

    /** Opens the add form from the habit list, which passes on the school's grades. */
    private static Activity openForm() throws Exception {
        return openForm("{\"code\":\"0\",\"body\":[{\"id\":\"g1\",\"gradeName\":\"一年级\"},{\"id\":\"g2\",\"gradeName\":\"二年级\"}]}");
    }

    /** As above, with this answer to the grade query of the list and of the form. */
    private static Activity openForm(String grades) throws Exception {
        // One reply serves both the list's and the form's grade queries, since both use 99/6.
        answer("99", "6", grades);
        answer("112", "2", "{\"code\":\"0\",\"body\":{\"permission\":1}}");
        answer("112", "1", "{\"code\":\"0\",\"body\":[]}");
        answer("112", "10", "{\"code\":\"0\",\"body\":[{\"id\":\"t1\",\"name\":\"学习习惯\"},{\"id\":\"t2\",\"name\":\"卫生习惯\"}]}");
        Activity habits = openFunction("135");
        waitForRequest("112", "1");
        settle();
        tap(habits.findViewById(R.id.tv_right));
        Activity form = openNext(habits);
        assertTrue(form instanceof HabitDevelopEditActivity);
        waitForRequest("112", "10");
        settle();
        return form;
    }

    /** The grade picker's answer: the grades it was given, the second one ticked. */
    private static void pickSecondGrade(Activity form) {
        tap(form.findViewById(R.id.rl_select_classes));
        // The grade row starts SelGradeActivity and passes the grades as a parcelable list under
        // "data".
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(SelGradeActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<GradeBean> grades = pick.getParcelableArrayListExtra("data");
        // Two entries show the form passed on both grades from the reply, g1 and g2.
        assertEquals(2, grades.size());
        grades.get(1).setIsSelect(true);
        // Returning the same list with only the second grade ticked makes g2 the only chosen
        // grade, which the save request later shows.
        shadowOf(form).receiveResult(pick, 116, new Intent().putParcelableArrayListExtra("data", grades));
    }

    @Test
    public void withoutGradesTheGradeRowSaysSoInsteadOfClosingTheForm() throws Exception {
        Activity form = openForm("{\"code\":\"1\",\"msg\":\"error\"}");
        // the form asks for the grades itself, after the list has
        waitFor("the form's grade query", () -> requests().stream().filter(r -> r.contains("\"cmd\":\"99\"")).count() == 2);
        settle();
        tap(form.findViewById(R.id.rl_select_classes));
        assertTrue(ShadowToast.showedToast("未查询到年级数据"));
        // A failed grade query does not close the form; the problem is reported only when the
        // grade row is tapped.
        assertFalse(form.isFinishing());
    }

    @Test
    public void aHabitWithoutALabelIsRefused() throws Exception {
        Activity form = openForm();
        pickSecondGrade(form);
        ((EditText) form.findViewById(R.id.et_title)).setText("按时完成作业");
        ((EditText) form.findViewById(R.id.et_content)).setText("每天放学后先写作业");
        tap(form.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("请选择标签"));
        // A grade, a title and content are all set, so the missing label alone blocks the save and
        // no 112/6 goes out.
        assertFalse(requested("112", "6"));
    }

    @Test
    public void aHabitIsSavedForTheChosenGradesUnderItsLabel() throws Exception {
        Activity form = openForm();
        pickSecondGrade(form);
        assertEquals("二年级", ((TextView) form.findViewById(R.id.tv_show_classes)).getText().toString());
        ((TextView) form.findViewById(R.id.tv_show_type)).setText("卫生习惯"); // a label typed by its name
        ((EditText) form.findViewById(R.id.et_title)).setText("饭前洗手");
        ((EditText) form.findViewById(R.id.et_content)).setText("七步洗手法");
        answer("112", "6", "{\"code\":\"0\"}");
        tap(form.findViewById(R.id.tv_right));
        // The save first asks for confirmation, and the dialog's confirming button uses the id
        // delete_button.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("112", "6");
        settle();
        String save = request("112", "6");
        // The label set as text is matched by name to the 112/10 reply, so 卫生习惯 is sent as type t2
        // along with its name.
        assertTrue(save, save.contains("\"type\":\"t2\""));
        assertTrue(save, save.contains("\"typeName\":\"卫生习惯\""));
        assertTrue(save, save.contains("\"title\":\"饭前洗手\""));
        // Only g2, the grade ticked in pickSecondGrade, is sent, with both its id and its name.
        assertTrue(save, save.contains("\"gradeList\":[{\"id\":\"g2\",\"gradeName\":\"二年级\"}]"));
        assertTrue(ShadowToast.showedToast("保存成功"));
        // On a successful save the form's result code is 1.
        assertEquals(1, shadowOf(form).getResultCode());
    }
}
