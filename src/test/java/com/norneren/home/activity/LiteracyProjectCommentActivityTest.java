/*
 * Tests the pass/fail grading of one student in a physical-fitness project. openGrading goes from
 * the exercise screen into the first project's student list, with a chosen grades reply, and opens
 * the student in the given row. save taps a save button, confirms the dialog and returns the body
 * of 88/11. The tests cover passing (full mark), failing (60% of 100) for the whole class, a
 * refused save, and a student with no result yet.
 */
package com.norneren.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LiteracyProjectCommentActivityTest extends AppTestCase {

    /** Opens the grading of the student in this row of the rope-skipping project (full mark 100). */
    private static Activity openGrading(int student) throws Exception {
        // Uses the shared grades reply, in which the rows are 张小雨 100, 鸣鸣 80 and 陈思远 with no part
        // taken.
        return openGrading(student, LiExerciseConstitutionActivityTest.GRADES);
    }

    private static Activity openGrading(int student, String grades) throws Exception {
        answer("88", "13", grades);
        Activity exercise = LiExerciseConstitutionActivityTest.openExercise();
        ListView rows = ((PullToRefreshListView) exercise.findViewById(R.id.listview)).getRefreshableView();
        int first = rows.getHeaderViewsCount();
        // Taps the first data row of the exercise list, past its headers and corrected for scroll.
        tap(rows.getChildAt(first - rows.getFirstVisiblePosition()));
        Activity detail = openNext(exercise);
        waitForRequest("88", "13");
        settle();
        ListView students = (ListView) detail.findViewById(R.id.listview);
        // The student index counts from the first data row, so the header count is added before
        // converting to a child index.
        int row = students.getHeaderViewsCount() + student;
        tap(students.getChildAt(row - students.getFirstVisiblePosition()));
        Activity grading = openNext(detail);
        assertTrue(grading instanceof LiteracyProjectCommentActivity);
        return grading;
    }

    /**
     * The button picks the kind of save (tv_right for this student, tv_set_other for the whole
     * class); both go through the same confirm dialog and request 88/11.
     */
    private static String save(Activity grading, int button) throws Exception {
        tap(grading.findViewById(button));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("88", "11");
        settle();
        return request("88", "11");
    }

    @Test
    public void aStudentBelowTheFullMarkIsShownNotQualifiedAndPassingGivesTheFullMark() throws Exception {
        // 80 is below the full mark of 100, so the screen preselects not qualified.
        Activity grading = openGrading(1); // 鸣鸣, 80 of 100
        assertTrue(((RadioButton) grading.findViewById(R.id.rb_score_not_qualified)).isChecked());
        answer("88", "11", "{\"code\":\"0\"}");
        // Choosing qualified sends the full mark, 100, together with level p1.
        tap(grading.findViewById(R.id.rb_score_qualified));
        String sent = save(grading, R.id.tv_right);
        assertTrue(sent, sent.contains("\"stuId\":\"5002\""));
        assertTrue(sent, sent.contains("\"level\":\"p1\""));
        assertTrue(sent, sent.contains("\"score\":\"100\""));
        // tv_right saves only this student, hence isApplyAll 0.
        assertTrue(sent, sent.contains("\"isApplyAll\":\"0\""));
        assertTrue(ShadowToast.showedToast("保存成功"));
        assertEquals(1, shadowOf(grading).getResultCode());
    }

    @Test
    public void failingGivesSixTenthsOfTheFullMarkToTheWholeClass() throws Exception {
        Activity grading = openGrading(0); // 张小雨, 100 of 100
        assertTrue(((RadioButton) grading.findViewById(R.id.rb_score_qualified)).isChecked());
        tap(grading.findViewById(R.id.rb_score_not_qualified));
        // Not qualified gives 60, which is 100 × 0.6, and tv_set_other sends isApplyAll 1 for the
        // whole class.
        String sent = save(grading, R.id.tv_set_other);
        assertTrue(sent, sent.contains("\"score\":\"60\""));
        assertTrue(sent, sent.contains("\"isApplyAll\":\"1\""));
    }

    @Test
    public void aRefusedSaveKeepsTheScreenOpen() throws Exception {
        Activity grading = openGrading(2); // 陈思远, did not take part
        assertTrue(((RadioButton) grading.findViewById(R.id.rb_score_not_join)).isChecked());
        // Any code other than "0" is a refusal: the toast reports failure and the screen stays
        // open.
        answer("88", "11", "{\"code\":\"1\"}");
        String sent = save(grading, R.id.tv_right);
        // A student who did not take part is sent with a score of -1.
        assertTrue(sent, sent.contains("\"score\":\"-1\""));
        assertTrue(ShadowToast.showedToast("保存失败"));
        assertTrue(!grading.isFinishing());
    }

    @Test
    public void aStudentNotYetGradedIsNotSavedUntilAResultIsChosen() throws Exception {
        // Removing 鸣鸣's score field leaves no result, so no radio button starts checked.
        Activity grading = openGrading(1, LiExerciseConstitutionActivityTest.GRADES.replace(",\"score\":\"80\"", "")); // 鸣鸣, no grade yet
        assertFalse(((RadioButton) grading.findViewById(R.id.rb_score_not_qualified)).isChecked());
        tap(grading.findViewById(R.id.tv_right));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        settle();
        assertTrue(ShadowToast.showedToast("请先选择评价结果"));
        // Without a chosen result, confirming only shows the toast, and 88/11 is never sent.
        assertFalse(requested("88", "11"));
    }
}
