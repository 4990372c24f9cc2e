/*
 * Tests the parents' desktop function screen. Opening it from the grid shows 家长功能. As principal,
 * saving with nothing chosen gives the 请选择应用 toast and sends no "74"/"10" request. Once a function
 * is picked on SelectParentFunctionActivity and the result is handed back, saving sends the chosen
 * type.
 */
package com.norneren.mibase.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MiBaseParentFunctionActivityTest extends SchoolTestCase {

    @Test
    public void homeGridOpensTheParentsDesktopFunctions() throws Exception {
        Activity screen = openFunction("146");
        assertTrue(screen instanceof MiBaseParentFunctionActivity);
        assertTrue(screenText(screen).contains("家长功能"));
    }

    @Test
    public void savingAsksForAFunctionThenSavesTheChosenOneForEveryParent() throws Exception {
        answer("119", "1", "{\"code\":\"0\",\"body\":[{\"type\":\"0\",\"name\":\"教师通知\"},{\"type\":\"5\",\"name\":\"查看课表\"}],"
                + "\"rangearry\":[{\"id\":\"1\",\"name\":\"家校沟通\",\"range\":\"0,5\"}]}");
        principalLoggedIn();
        Activity screen = open(MiBaseParentFunctionActivity.class, new Intent(RuntimeEnvironment.getApplication(), MiBaseParentFunctionActivity.class));
        // Saving before choosing must stop at the toast, before any confirm dialog or request.
        tap(findText(screen, "保存"));
        assertTrue(ShadowToast.showedToast("请选择应用"));
        assertFalse(requested("74", "10"));

        tap(findText(screen, "选择应用"));
        Intent pick = nextStarted(screen);
        // The picker is opened from the intent the screen started, so it receives whatever extras
        // the screen passed. Its list comes from the "119"/"1" reply.
        Activity picker = open(SelectParentFunctionActivity.class, pick);
        waitForRequest("119", "1");
        settle();
        tap(findText(picker, "查看课表"));
        tap(findText(picker, "保存"));
        // The picker's result code and intent are handed back to the screen by hand, because the
        // test does not run the activity stack between them.
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
        tap(findText(screen, "保存"));
        // As on other save screens, the dialog button with id delete_button confirms the save.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("74", "10");
        String sent = request("74", "10");
        // Only 查看课表 was tapped, so funcIds holds just its type "5" from the reply, not the other
        // listed type "0".
        assertTrue(sent, sent.contains("\"funcIds\":\"5\""));
    }
}
