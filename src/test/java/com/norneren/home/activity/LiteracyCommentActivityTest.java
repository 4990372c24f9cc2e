/*
 * Tests the screen where one student's score and comment on a literacy rule are edited. The tests
 * reach it through the literacy list and the rule's student list, using canned server replies. One
 * test checks that saving without a comment sends nothing. The other raises the score to the
 * rule's cap, confirms the save dialog and inspects the body of request 88/18.
 */
package com.norneren.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LiteracyCommentActivityTest extends AppTestCase {

    /** Opens the grading of the first student of the reading rule (scored out of 10, with a comment). */
    private static Activity openGrading() throws Exception {
        // The student list reply has to be queued before navigating, because the student screen
        // asks for 88/21 as soon as it opens; the starting score of 6 is what the later assertions
        // count up from.
        answer("88", "21", "{\"code\":\"0\",\"body\":[{\"stuId\":\"5001\",\"stuNo\":\"20260101\",\"stuName\":\"张小雨\",\"score\":\"6\"}]}");
        Activity literacy = LiteracyListActivityTest.openLiteracy();
        LiteracyListActivityTest.tapRule(literacy, "朗读");
        Activity students = openNext(literacy);
        waitForRequest("88", "21");
        settle();
        ListView list = (ListView) students.findViewById(R.id.listview);
        int first = list.getHeaderViewsCount();
        // Child views are indexed from the first visible row and data rows follow any headers, so
        // this picks the first student whatever the list's scroll and header count.
        tap(list.getChildAt(first - list.getFirstVisiblePosition()));
        Activity grading = openNext(students);
        assertTrue(grading instanceof LiteracyCommentActivity);
        return grading;
    }

    @Test
    public void aGradeWithoutTheCommentIsRefused() throws Exception {
        Activity grading = openGrading();
        // The comment field is still empty, so save must stop at the toast before any 88/18
        // request is made.
        tap(grading.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("请填写评语"));
        assertFalse(requested("88", "18"));
    }

    @Test
    public void aStudentsScoreIsRaisedWithinTheRulesMaximumAndSaved() throws Exception {
        Activity grading = openGrading();
        assertEquals("张小雨", ((TextView) grading.findViewById(R.id.tv_common_title)).getText().toString());
        assertEquals(10, ((SeekBar) grading.findViewById(R.id.seekbar_score)).getMax());
        assertEquals("当前分数：6", ((TextView) grading.findViewById(R.id.tv_score)).getText().toString());
        // Six taps from 6 would give 12, but the rule's qe3Score makes the seekbar max 10, so the
        // shown score must stop at 10.
        for (int i = 0; i < 6; i++) {
            tap(grading.findViewById(R.id.tv_score_add));
        }
        assertEquals("当前分数：10", ((TextView) grading.findViewById(R.id.tv_score)).getText().toString());
        ((EditText) grading.findViewById(R.id.et_comment_content)).setText("朗读有感情");
        answer("88", "18", "{\"code\":\"0\"}");
        tap(grading.findViewById(R.id.tv_right));
        // Saving first opens a confirmation dialog; its delete_button is the confirm action that
        // actually sends 88/18.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("88", "18");
        settle();
        String save = request("88", "18");
        assertTrue(save, save.contains("\"score\":\"10\""));
        assertTrue(save, save.contains("\"stuId\":\"5001\""));
        assertTrue(save, save.contains("\"qe3Id\":\"r1\""));
        assertTrue(save, save.contains("\"content\":\"朗读有感情\""));
        // A rule scored by number sends an empty scoreLevel next to the numeric score.
        assertTrue(save, save.contains("\"scoreLevel\":\"\""));
        assertTrue(ShadowToast.showedToast("保存成功"));
        // Result code 1 is what the grading screen hands back to the student list after a
        // successful save.
        assertEquals(1, shadowOf(grading).getResultCode());
    }
}
