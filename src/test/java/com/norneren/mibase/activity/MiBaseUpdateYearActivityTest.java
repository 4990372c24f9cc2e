/*
 * Tests the school year upgrade screen opened from the home grid. The year list comes from
 * "99"/"22". Tapping tv_year opens a list dialog, and the chosen item fills the field. Saving asks
 * for confirmation and then sends "99"/"23" with the chosen id. Success toasts 升级成功 and finishes
 * the screen, failure toasts 升级失败 and keeps it open, and saving with no year only asks for one.
 */
package com.norneren.mibase.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MiBaseUpdateYearActivityTest extends SchoolTestCase {

    @Test
    public void theTeacherPicksTheYearToUpgradeToAndConfirms() throws Exception {
        answer("99", "22", "{\"code\":\"0\",\"body\":[{\"id\":\"9\",\"name\":\"2027-2028学年\"}]}");
        answer("99", "23", "{\"code\":\"0\"}");
        Activity screen = openFunction("128");
        assertTrue(screen instanceof MiBaseUpdateYearActivity);
        waitForRequest("99", "22");
        settle();
        tap(screen.findViewById(R.id.tv_year));
        // Picking item 0 chooses the only year in the reply, whose id 9 must then appear in the
        // upgrade request.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(screenText(screen).contains("2027-2028学年"));
        tap(screen.findViewById(R.id.tv_right));
        // The confirm dialog is fetched after tapping save, because it is created only by that
        // tap.
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(confirm.findViewById(R.id.delete_button));
        waitForRequest("99", "23");
        settle();
        assertTrue(request("99", "23").contains("\"id\":\"9\""));
        assertTrue(ShadowToast.showedToast("升级成功"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void savingWithoutAYearAsksForOne() throws Exception {
        Activity screen = openFunction("128");
        waitForRequest("99", "22");
        settle();
        tap(screen.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("请选择学年学期"));
        // The missing-year check runs before any confirm dialog, so no upgrade request is sent.
        assertFalse(requested("99", "23"));
    }

    @Test
    public void aRefusedUpgradeKeepsTheScreenOpen() throws Exception {
        answer("99", "22", "{\"code\":\"0\",\"body\":[{\"id\":\"9\",\"name\":\"2027-2028学年\"}]}");
        answer("99", "23", "{\"code\":\"1\"}");
        Activity screen = openFunction("128");
        waitForRequest("99", "22");
        settle();
        tap(screen.findViewById(R.id.tv_year));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        tap(screen.findViewById(R.id.tv_right));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("99", "23");
        settle();
        // A reply code of "1" counts as a failure, and the screen must stay open so the user can
        // try again.
        assertTrue(ShadowToast.showedToast("升级失败"));
        assertFalse(screen.isFinishing());
    }
}
