/*
 * Tests the password change form, opened directly after loggedIn. The saved password is set first
 * so the form has an old value to compare against. type fills the three fields and taps the title
 * bar's right button. A wrong old password, a mismatched confirmation or a reused password is
 * refused with a toast. Valid input raises a confirmation dialog, and its button sends request
 * 19/3. A code 0 reply closes the form with result 1 and saves the new password. A code 1 reply
 * keeps the form open and leaves the saved password unchanged.
 */
package com.norneren.mt.client.ui;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Changing the password (from the settings, or from the tabs when it is the default one). */
public class ChangPasswordActivity2Test extends AppTestCase {

    private static Activity openForm(String saved) throws Exception {
        loggedIn();
        // LOGIN_MM is written after loggedIn, so this value is the one stored when the form opens.
        LemiApp.getInstance().setSharedPreferencesValues("LOGIN_MM", saved);
        return open(ChangPasswordActivity2.class, new Intent(RuntimeEnvironment.getApplication(), ChangPasswordActivity2.class));
    }

    private static void type(Activity form, String old, String pwd, String confirm) {
        ((EditText) form.findViewById(R.id.et_old_password)).setText(old);
        ((EditText) form.findViewById(R.id.et_new_password)).setText(pwd);
        ((EditText) form.findViewById(R.id.et_confirm_password)).setText(confirm);
        // Every check runs on this tap, so the toasts and the dialog tested afterwards come from
        // it.
        tap(form.findViewById(R.id.tv_right));
    }

    @Test
    public void theTeacherConfirmsAndTheNewPasswordIsSavedAndSent() throws Exception {
        answer("19", "3", "{\"code\":\"0\"}");
        // Storing 123456 and then typing it as the old password lets the form's check pass.
        Activity form = openForm("123456");
        type(form, "123456", "lesson2026", "lesson2026");
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(confirm.findViewById(R.id.delete_button));
        waitForRequest("19", "3");
        String sent = request("19", "3");
        // The request keys are matched exactly as spelled, "oldPdw" and "newPwd", along with the
        // teacher's cid.
        assertTrue(sent, sent.contains("\"oldPdw\":\"123456\"") && sent.contains("\"newPwd\":\"lesson2026\""));
        assertTrue(sent, sent.contains("\"cid\":\"" + MOBILE + "\""));
        waitFor("the form to close", form::isFinishing);
        // Result code 1 is what the form returns after a successful change.
        assertEquals(1, shadowOf(form).getResultCode());
        assertEquals("lesson2026", LemiApp.getInstance().getSharedPreferencesValues("LOGIN_MM", ""));
    }

    @Test
    public void aWrongOldPasswordIsRefused() throws Exception {
        Activity form = openForm(PASSWORD);
        type(form, "123456", "lesson2026", "lesson2026");
        assertTrue(ShadowToast.showedToast(form.getString(R.string.old_password_error)));
        // The old-password refusal must come before the dialog: either no dialog exists or the
        // latest one is not showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aConfirmationThatDiffersIsRefused() throws Exception {
        Activity form = openForm(PASSWORD);
        type(form, PASSWORD, "lesson2026", "lesson2027");
        assertTrue(ShadowToast.showedToast(form.getString(R.string.chang_dismatch)));
    }

    @Test
    public void theSamePasswordAgainIsRefused() throws Exception {
        Activity form = openForm(PASSWORD);
        type(form, PASSWORD, PASSWORD, PASSWORD);
        assertTrue(ShadowToast.showedToast(form.getString(R.string.password_repeat)));
    }

    @Test
    public void aRefusalKeepsTheOldPassword() throws Exception {
        // Code 1 from the server must count as failure even after the local checks passed.
        answer("19", "3", "{\"code\":\"1\"}");
        Activity form = openForm(PASSWORD);
        type(form, PASSWORD, "lesson2026", "lesson2026");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("19", "3");
        waitFor("the failure message", () -> ShadowToast.showedToast(form.getString(R.string.update_failed)));
        assertFalse(form.isFinishing());
        // The stored password changes only on success, so after the refusal it still equals the
        // value openForm saved.
        assertEquals(PASSWORD, LemiApp.getInstance().getSharedPreferencesValues("LOGIN_MM", ""));
    }
}
