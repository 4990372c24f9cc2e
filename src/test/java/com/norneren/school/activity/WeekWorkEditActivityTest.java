/*
 * Tests the form for adding and editing weekly work items. addForm opens function "151", waits for
 * its list to load and taps the list's right-hand control to reach a blank form. pickTime sets a
 * time through the time dialog. Saving needs a second confirmation in a dialog. The tests check
 * the order of field checks, the time order rule, keeping an entry's day, and that a server
 * refusal leaves the form open.
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WeekWorkEditActivityTest extends SchoolTestCase {

    /**
     * Sets an empty list reply, opens the list, waits for and settles its load, then opens the
     * blank form. The instanceof check fails early if the tap opened another screen.
     */
    private static Activity addForm() throws Exception {
        answer("115", "1", "{\"code\":\"0\",\"body\":[]}");
        Activity work = openFunction("151");
        waitForRequest("115", "1");
        settle();
        tap(work.findViewById(R.id.tv_right));
        Activity form = openNext(work);
        assertTrue(form instanceof WeekWorkEditActivity);
        return form;
    }

    /**
     * Taps the given time label, sets the hour and minute in the dialog it shows, then confirms
     * with the positive button.
     */
    private static void pickTime(Activity form, int label, int hour, int minute) throws Exception {
        tap(form.findViewById(label));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void theTeacherAddsAWorkItemForTheWeek() throws Exception {
        // The save reply is set first because addForm only sets the list reply.
        answer("115", "2", "{\"code\":\"0\"}");
        Activity form = addForm();
        ((EditText) form.findViewById(R.id.et_title)).setText("二楼会议室");
        ((EditText) form.findViewById(R.id.et_content)).setText("期末质量分析会");
        pickTime(form, R.id.tv_start_time, 9, 5);
        pickTime(form, R.id.tv_end_time, 10, 30);
        // Hour 9 and minute 5 are shown zero-padded as "09:05".
        assertEquals("09:05", ((TextView) form.findViewById(R.id.tv_start_time)).getText().toString());
        tap(form.findViewById(R.id.tv_right));
        // Saving asks for confirmation; delete_button is the control in that dialog that carries
        // the save through.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("115", "2");
        settle();
        String sent = request("115", "2");
        assertTrue(sent, sent.contains("\"location\":\"二楼会议室\"") && sent.contains("\"content\":\"期末质量分析会\"")
                && sent.contains("\"startime\":\"09:05\"") && sent.contains("\"endtime\":\"10:30\"") && sent.contains("\"sid\":\"100\""));
        assertTrue(ShadowToast.showedToast("保存成功"));
        // A successful save sets result code 1 and closes the form after the "保存成功" toast.
        assertEquals(1, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());
    }

    @Test
    public void savingAnEntryKeepsItsDay() throws Exception {
        // The entry has id 4 and its own day. Saving it unchanged must send both back.
        answer("115", "1", "{\"code\":\"0\",\"body\":[{\"id\":\"4\",\"location\":\"大会议室\",\"content\":\"全体教师例会\","
                + "\"startime\":\"15:00\",\"endtime\":\"16:00\",\"teacherid\":\"20001\",\"datetime\":\"2020-03-09\"}]}");
        answer("115", "2", "{\"code\":\"0\"}");
        Activity work = openFunction("151");
        waitForRequest("115", "1");
        settle();
        tap(findText(work, "大会议室"));
        Activity form = openNext(work);
        tap(form.findViewById(R.id.tv_right));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("115", "2");
        String sent = request("115", "2");
        assertTrue(sent, sent.contains("\"id\":\"4\"") && sent.contains("\"datetime\":\"2020-03-09\""));
    }

    @Test
    public void anEndBeforeTheStartIsRefused() throws Exception {
        Activity form = addForm();
        pickTime(form, R.id.tv_start_time, 14, 0);
        // An end of 13:00 against a start of 14:00 is refused with a toast, and the end label
        // stays empty.
        pickTime(form, R.id.tv_end_time, 13, 0);
        assertTrue(ShadowToast.showedToast("要求结束时间大于开始时间"));
        assertEquals("", ((TextView) form.findViewById(R.id.tv_end_time)).getText().toString());
    }

    @Test
    public void theFormAsksForThePlaceFirst() throws Exception {
        Activity form = addForm();
        // An empty form first asks for the place. Once the place is typed, the next save asks for
        // the content.
        tap(form.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast(form.getString(R.string.please_enter_address)));
        ((EditText) form.findViewById(R.id.et_title)).setText("二楼会议室");
        tap(form.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast(form.getString(R.string.please_enter_content)));
        // Settling lets any request go out before the check that none was sent.
        settle();
        assertFalse(requested("115", "2"));
    }

    @Test
    public void aRefusalWithAReasonShowsTheServersReason() throws Exception {
        // A nonzero code with a desc: the toast must show the desc text, and the form stays open.
        answer("115", "2", "{\"code\":\"1073\",\"desc\":\"不在发布时间内\"}");
        Activity form = addForm();
        ((EditText) form.findViewById(R.id.et_title)).setText("二楼会议室");
        ((EditText) form.findViewById(R.id.et_content)).setText("期末质量分析会");
        pickTime(form, R.id.tv_start_time, 9, 0);
        pickTime(form, R.id.tv_end_time, 10, 0);
        tap(form.findViewById(R.id.tv_right));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("115", "2");
        settle();
        assertTrue(ShadowToast.showedToast("不在发布时间内"));
        assertFalse(form.isFinishing());
    }
}
