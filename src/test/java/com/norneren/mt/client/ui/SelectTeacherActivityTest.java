/*
 * Opens the teacher picker from two forms that name teachers. From the school notice form it is
 * reached through the audience dialog, and with an empty teacher list it must still confirm with
 * result code 101. From the meeting-room form it opens in a single-teacher mode that lists the
 * teachers but hides the confirm control. Both forms load the teacher groups through request 65/7
 * before the picker opens.
 */
package com.norneren.mt.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cc.leme.jf.mt.client.ui.PublishSchoolNoticeActivity;
import com.norneren.mt.client.AppTestCase;
import com.norneren.school.activity.MeetingRoomEditActivity;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The teacher picker, as the forms that name teachers open it. */
public class SelectTeacherActivityTest extends AppTestCase {

    @Test
    public void aSchoolWithoutTeachersStillConfirms() throws Exception {
        // An empty body means the school has no teacher groups at all.
        answer("65", "7", "{\"code\":\"0\",\"body\":[]}");
        loggedIn();
        Activity form = open(PublishSchoolNoticeActivity.class, new Intent(RuntimeEnvironment.getApplication(), PublishSchoolNoticeActivity.class));
        waitForRequest("65", "7");
        // settle lets the loaded reply reach the form before its rows are tapped.
        settle();
        tap(findText(form, "全体教师"));
        // Item 1 of the audience dialog is the choice that starts the teacher picker; the started
        // intent is read right after.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = nextStarted(form);
        Activity picker = open(SelectTeacherActivity.class, pick);
        settle();
        tap(picker.findViewById(R.id.tv_right));
        assertTrue(picker.isFinishing());
        // Confirming with nothing loaded still finishes the picker with 101, so the calling form
        // receives an empty choice rather than no result.
        assertEquals(101, shadowOf(picker).getResultCode());
    }

    @Test
    public void aSingleTeacherPickerHasNoConfirmButton() throws Exception {
        // One group holding one teacher, enough to prove that the list is drawn in single-choice
        // mode.
        answer("65", "7", "{\"code\":\"0\",\"body\":[{\"id\":\"7\",\"name\":\"语文组\",\"teacherInfo\":["
                + "{\"id\":\"20002\",\"name\":\"李老师\",\"mobile\":\"13800138002\",\"icon\":\"\"}]}]}");
        loggedIn();
        Activity form = open(MeetingRoomEditActivity.class, new Intent(RuntimeEnvironment.getApplication(), MeetingRoomEditActivity.class));
        waitForRequest("65", "7");
        settle();
        tap(form.findViewById(R.id.rl_select_teacher));
        Intent pick = nextStarted(form);
        assertEquals(SelectTeacherActivity.class.getName(), pick.getComponent().getClassName());
        Activity picker = open(SelectTeacherActivity.class, pick);
        settle();
        assertTrue(screenText(picker).contains("李老师"));
        // isShown is false when tv_right or any of its parents is hidden, so the confirm control
        // cannot be reached in this mode.
        assertFalse(picker.findViewById(R.id.tv_right).isShown());
    }
}
