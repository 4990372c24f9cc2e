/*
 * Checks the group edit screen end to end. openInfo sets the reply for cmd 109 action 1, logs in,
 * starts GroupInfoActivity for group 55 and waits until that load is applied. openEdit taps the
 * edit link there and takes the activity it starts. Each test then edits a field, taps save and
 * checks three things: the cmd 109 action 3 request, the message of the latest alert dialog and
 * what the edit screen hands back. dialogMessage sees only the dialog shown last, so each check
 * must follow the dialog it means.
 */
package com.norneren.client.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.norneren.mt.client.AppTestCase;
import com.norneren.mt.client.ui.GroupInfoActivity;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class GroupInfoEditActivityTest extends AppTestCase {

    /**
     * Reply with code "0" and a single group. Its introduction and announcement are what the edit
     * screen later shows, and the save sends them back.
     */
    private static final String GROUP = "{\"code\":\"0\",\"groupdetail\":[{\"groupid\":\"55\",\"groupname\":\"三年级二班群\","
            + "\"introduction\":\"班级交流\",\"announce\":\"周五开会\",\"photourl\":\"\",\"opertime\":\"2026-12-01 10:00:00\"}],\"memberlist\":[]}";

    /** Opens the group's info screen as the group chat does, once it has loaded the group. */
    static Activity openInfo() throws Exception {
        // The reply is set before the screen opens, because the screen asks for the group as it
        // starts.
        answer("109", "1", GROUP);
        loggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class);
        intent.putExtra("roomid", "55");
        intent.putExtra("roomname", "三年级二班群");
        intent.putExtra("grouptype", "1");
        Activity info = open(GroupInfoActivity.class, intent);
        waitForRequest("109", "1");
        // Seeing the request is not enough: settle lets the reply reach the screen before anything
        // is tapped.
        settle();
        return info;
    }

    /** The edit screen, opened from the group's info screen. */
    static Activity openEdit() throws Exception {
        Activity info = openInfo();
        tap(info.findViewById(R.id.tv_edit_groupinfo));
        Activity edit = openNext(info);
        assertTrue(edit instanceof GroupInfoEditActivity);
        return edit;
    }

    static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // getMessage gives a CharSequence, so it is turned into a String for assertEquals. Null
        // means no alert dialog has been shown yet.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    @Test
    public void savingTheEditedAnnouncementSendsTheGroupAndReturnsIt() throws Exception {
        Activity edit = openEdit();
        assertTrue(screenText(edit).contains("班级交流"));
        ((EditText) edit.findViewById(R.id.et_groupann)).setText("下周一家长会");
        tap(edit.findViewById(R.id.btn_save));
        waitForRequest("109", "3");
        settle();
        String sent = request("109", "3");
        // The whole group goes back, not just the changed field: id and name come from the group
        // loaded by action 1.
        assertTrue(sent, sent.contains("\"groupid\":\"55\"") && sent.contains("\"groupname\":\"三年级二班群\""));
        assertTrue(sent, sent.contains("\"announce\":\"下周一家长会\"") && sent.contains("\"introduction\":\"班级交流\""));
        assertEquals(edit.getString(R.string.save_success), dialogMessage());
        // A successful save ends with result code 1 and the new announcement under "groupann" for
        // the caller.
        assertEquals(1, shadowOf(edit).getResultCode());
        assertEquals("下周一家长会", shadowOf(edit).getResultIntent().getStringExtra("groupann"));
    }

    @Test
    public void aRefusedSaveShowsTheFailure() throws Exception {
        // Code "1" in the save reply counts as a refusal. It is set before opening so it is in
        // place by the time save is tapped.
        answer("109", "3", "{\"code\":\"1\"}");
        Activity edit = openEdit();
        tap(edit.findViewById(R.id.btn_save));
        waitForRequest("109", "3");
        settle();
        assertEquals(edit.getString(R.string.save_failed), dialogMessage());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void anEmptyIntroductionIsRefusedWithoutSending() throws Exception {
        Activity edit = openEdit();
        ((EditText) edit.findViewById(R.id.et_groupdesc)).setText("  ");
        tap(edit.findViewById(R.id.btn_save));
        settle();
        assertEquals(edit.getString(R.string.please_enter_group_introduction), dialogMessage());
        assertFalse(requested("109", "3"));
    }
}
