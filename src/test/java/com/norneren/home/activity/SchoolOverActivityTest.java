/*
 * Tests the end-of-school screen that function 62 opens. It loads the class with 76/1, lets the
 * teacher toggle which students stay, and sends 76/2 only after a reason is picked from a dialog.
 * studentCell finds a student's grid cell by its shown name, so toggles reach the intended student
 * whatever the order. The stay count follows the students whose state is 1, minus those toggled
 * off.
 */
package com.norneren.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SchoolOverActivityTest extends AppTestCase {

    /**
     * Two students with state 1 and one with state 0, plus one reason with id 2. The state-1
     * students are counted as staying, which gives the starting count of 2.
     */
    private static final String CLASS = "{\"code\":\"0\",\"body\":[{\"id\":\"501\",\"name\":\"赵一\",\"state\":\"1\"},"
            + "{\"id\":\"502\",\"name\":\"钱二\",\"state\":\"1\"},{\"id\":\"503\",\"name\":\"孙三\",\"state\":\"0\"}],"
            + "\"reasonInfo\":[{\"id\":\"2\",\"content\":\"参加兴趣班\"}]}";

    /**
     * Searches only the children the GridView has laid out, so a student scrolled out of view is
     * not found and an AssertionError is thrown.
     */
    private static View studentCell(GridView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (name.contentEquals(((TextView) cell.findViewById(R.id.tv_name)).getText())) {
                return cell;
            }
        }
        throw new AssertionError("no student " + name);
    }

    @Test
    public void homeGridOpensTheClassWithTheStudentsStillAtSchool() throws Exception {
        answer("76", "1", CLASS);
        Activity over = openFunction("62");
        assertTrue(over instanceof SchoolOverActivity);
        waitForRequest("76", "1");
        settle();
        // The class id sent is 301, the same id the other home-grid screens send for this login.
        assertTrue(request("76", "1").contains("\"classid\":\"301\""));
        String text = screenText(over);
        assertTrue(text, text.contains("赵一") && text.contains("钱二") && text.contains("孙三") && text.contains("留校人数：2"));
    }

    @Test
    public void aClassAllGoneHomeHidesTheConfirmButton() throws Exception {
        answer("76", "1", "{\"code\":\"0\",\"body\":[{\"id\":\"503\",\"name\":\"孙三\",\"state\":\"0\"}]}");
        Activity over = openFunction("62");
        waitForRequest("76", "1");
        settle();
        // With no student in state 1, the confirm button is gone and a toast says the whole class
        // named in the login has left.
        assertEquals(View.GONE, over.findViewById(R.id.tv_confirm_over).getVisibility());
        assertTrue(ShadowToast.showedToast("一年级(1)班的学生全部放学了。"));
    }

    @Test
    public void dismissingWithAStudentKeptAsksTheReasonAndSendsThem() throws Exception {
        answer("76", "1", CLASS);
        Activity over = openFunction("62");
        waitForRequest("76", "1");
        settle();
        GridView grid = (GridView) over.findViewById(R.id.gv_student);
        // Toggling the second state-1 student removes them from the stay count, taking it from 2
        // to 1.
        tap(studentCell(grid, "钱二").findViewById(R.id.toggle_button));
        assertTrue(screenText(over).contains("留校人数：1"));

        tap(over.findViewById(R.id.tv_confirm_over));
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        // Child index 0, less the first visible position, is the only reason, id 2.
        tap(reasons.getListView().getChildAt(0 - reasons.getListView().getFirstVisiblePosition()));
        waitForRequest("76", "2");
        settle();
        String sent = request("76", "2");
        // The reason id and the remaining stayer 501 are sent, while the toggled 502 is left out;
        // the toast repeats the class, the count and the reason text.
        assertTrue(sent, sent.contains("\"reasonid\":\"2\"") && sent.contains("\"id\":\"501\"") && !sent.contains("\"id\":\"502\""));
        assertTrue(ShadowToast.showedToast("一年级(1)班放学了，留校学生人数：1，原因：参加兴趣班"));
        assertTrue(over.isFinishing());
    }

    @Test
    public void dismissingAtOnceAsksTheReasonForTheStudentsStillAtSchool() throws Exception {
        answer("76", "1", CLASS);
        Activity over = openFunction("62");
        waitForRequest("76", "1");
        settle();
        // Even with nobody toggled, confirming first asks for a reason, and nothing is sent until
        // one is picked.
        tap(over.findViewById(R.id.tv_confirm_over));
        settle();
        assertFalse(requested("76", "2"));
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(reasons.getListView().getChildAt(0 - reasons.getListView().getFirstVisiblePosition()));
        waitForRequest("76", "2");
        String sent = request("76", "2");
        // With no toggles, both state-1 students are sent as staying.
        assertTrue(sent, sent.contains("\"reasonid\":\"2\"") && sent.contains("\"id\":\"501\"") && sent.contains("\"id\":\"502\""));
    }
}
