/*
 * Tests the teachers' desktop function screen. Opened from the grid, it lists default functions. A
 * class teacher tapping save sends no "74"/"2" request. The principal opens the screen directly,
 * adds 视频监控 on SelectTeacherFunctionActivity, hands the picker's result back, confirms the save,
 * and checks the request, the toast and that the screen finishes.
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

public class MiBaseTeacherFunctionActivityTest extends SchoolTestCase {

    @Test
    public void homeGridOpensTheTeachersDesktopFunctions() throws Exception {
        Activity screen = openFunction("147");
        assertTrue(screen instanceof MiBaseTeacherFunctionActivity);
        String text = screenText(screen);
        assertTrue(text, text.contains("老师通知") && text.contains("请假管理") && text.contains("查询成绩"));
    }

    @Test
    public void aClassTeacherCannotSaveForTheWholeSchool() throws Exception {
        Activity screen = openFunction("147");
        // settle lets any request the tap might send be issued before the check.
        tap(screen.findViewById(R.id.tv_right));
        settle();
        assertFalse(requested("74", "2"));
    }

    @Test
    public void aPrincipalSavesTheFunctionsForEveryTeacher() throws Exception {
        // The reply lists seven ids and their names in matching order. The test expects this list
        // to be kept and extended, not replaced.
        answer("74", "2", "{\"code\":\"0\",\"shortcutkeys\":\"0,2,11,74,67,5,3\",\"shortcutkeystr\":\"老师通知,发布作业,请假管理,考勤管理,考勤统计,课程表,查询成绩\"}");
        principalLoggedIn();
        Activity screen = open(MiBaseTeacherFunctionActivity.class, new Intent(RuntimeEnvironment.getApplication(), MiBaseTeacherFunctionActivity.class));
        // she adds 视频监控 to the desktop on the function picker
        tap(findText(screen, "选择应用"));
        Intent pick = nextStarted(screen);
        Activity picker = open(SelectTeacherFunctionActivity.class, pick);
        waitForRequest("74", "1");
        settle();
        tap(findText(picker, "视频监控"));
        tap(findText(picker, "保存"));
        // Saving on the picker must finish it, which is what leaves a result to hand back to the
        // screen.
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
        assertTrue(screenText(screen), screenText(screen).contains("视频监控"));
        tap(findText(screen, "保存"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("74", "2");
        settle();
        String sent = request("74", "2");
        // The saved list keeps the seven ids from the reply in their order and adds one more at
        // the end. "ao" set to "all" is the part a class teacher cannot send.
        assertTrue(sent, sent.contains("\"funcIds\":\"0,2,11,74,67,5,3,12\"") && sent.contains("\"ao\":\"all\""));
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.save_success)));
        assertTrue(screen.isFinishing());
    }
}
