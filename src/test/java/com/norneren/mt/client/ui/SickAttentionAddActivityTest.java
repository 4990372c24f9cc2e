/*
 * Enters a sick-leave record by tapping through the add form. It opens the function list, starts
 * the add screen, hands it a student result, sets the time through two dialogs and taps the sex,
 * doctor-visit and day choices. A first save without a disease must show a toast and send nothing.
 * After the flu tag is picked, request 85/2 must carry every tapped value.
 */
package com.norneren.mt.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.leme.jf.client.model.StudentBean;

import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sick-leave entry: the teacher taps the student's sex, whether the student saw a doctor, and the disease. */
public class SickAttentionAddActivityTest extends AppTestCase {

    @Test
    public void aVisitedSickLeaveNeedsItsDiseaseAndCarriesWhatTheTeacherTapped() throws Exception {
        // An empty list reply for 85/1 lets the list screen load; the 85/2 success reply is for
        // the final save.
        answer("85", "1", "{\"code\":\"0\",\"body\":[]}");
        answer("85", "2", "{\"code\":\"0\"}");
        Activity sick = openFunction("73");
        settle();
        tap(sick.findViewById(R.id.tv_publish));
        Activity add = openNext(sick);
        assertTrue(add instanceof SickAttentionAddActivity);

        tap(add.findViewById(R.id.tv_student_name));
        Intent pick = nextStarted(add);
        StudentBean student = new StudentBean();
        student.setId("501");
        student.setName("赵一");
        student.setClassid("301");
        // The student picker is never opened. Its result is delivered directly, with result code 1
        // and the StudentBean under "bean", and the bean's id 501 is later sent as tid.
        shadowOf(add).receiveResult(pick, 1, new Intent().putExtra("bean", (Parcelable) student));
        tap(add.findViewById(R.id.tv_sick_time));
        // Each tap of the time row shows two dialogs in turn, so the positive button is pressed
        // twice, with a settle after each.
        for (int step = 0; step < 2; step++) { // the day, then the time of day
            tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            settle();
        }
        tap(add.findViewById(R.id.rb_woman));
        tap(add.findViewById(R.id.rb_yes));
        // These three taps must be sent as "sex":"1", "heal":"1" and "days":"1": rb_woman gives 1,
        // rb_yes gives 1, and the second day choice gives 1.
        tap(add.findViewById(R.id.tv_sick_day_two));
        tap(add.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("疾病名称还没填写哦"));
        // The save is refused before any request is made, because the form has a visit but no
        // disease name.
        assertFalse(requested("85", "2"));

        tap(add.findViewById(R.id.et_sick_name));
        // The disease dialog lays its tags out inside tag_select_time; child index 1 is the flu
        // tag, and it is sent as diseaseid 2.
        TextView flu = (TextView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.tag_select_time)).getChildAt(1);
        assertEquals("感冒", flu.getText().toString());
        tap(flu);
        tap(add.findViewById(R.id.tv_right));
        waitForRequest("85", "2");
        String sent = request("85", "2");
        assertTrue(sent, sent.contains("\"tid\":\"501\"") && sent.contains("\"sex\":\"1\"") && sent.contains("\"heal\":\"1\"")
                && sent.contains("\"days\":\"1\"") && sent.contains("\"diseaseid\":\"2\"") && sent.contains("\"diseasename\":\"感冒\""));
    }
}
