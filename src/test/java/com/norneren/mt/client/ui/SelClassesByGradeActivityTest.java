/*
 * Opens the by-grade class picker with the extras a school-wide form passes: the school row shown,
 * single choice, no "all" entry. Tapping the school row must return the school's id as the classid
 * and finish the picker. The session's selected class must be left unchanged.
 */
package com.norneren.mt.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norneren.mt.client.AppTestCase;
import com.norneren.mt.client.LemiApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The class picker by grade, as the school-wide forms open it: one choice, the school itself offered too. */
public class SelClassesByGradeActivityTest extends AppTestCase {

    @Test
    public void pickingTheSchoolKeepsTheSelectedClass() throws Exception {
        loggedIn();
        // The session's selected class is checked before the picker opens, so the comparison at
        // the end proves that nothing changed it.
        assertEquals("301", LemiApp.getInstance().getSelClass().getClassid());
        // the intent that go2SelectClasses(this, true, false, false, null) builds
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), SelClassesByGradeActivity.class)
                .putExtra("showSchool", true).putExtra("isMultiSelect", false).putExtra("isShowAll", false);
        Activity picker = open(SelClassesByGradeActivity.class, pick);
        // The school row appears only after the picker's list has loaded, so the test polls for
        // it.
        waitFor("the school label", () -> findText(picker, "示范实验小学") != null);
        tap(findText(picker, "示范实验小学"));
        assertTrue(picker.isFinishing());
        assertEquals("100", shadowOf(picker).getResultIntent().getStringExtra("classid"));
        // Picking the school returns "100" in the result but leaves the session on class "301". In
        // this mode the choice travels only in the result intent.
        assertEquals("301", LemiApp.getInstance().getSelClass().getClassid());
    }
}
