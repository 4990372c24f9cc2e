/*
 * Drives the comment form from start to finish. openForm reaches it through the comments screen's
 * add button. pickStudent hands a student back as the picker's result. Each test then fills in or
 * leaves out the text and taps submit. The reply to request 33/2 decides the outcome: code 0
 * closes the form with result code 1, and code 1 keeps it open with the save-failure toast. A
 * missing student or missing text is stopped by a toast before any request goes out.
 */
package cc.leme.jf.mt.client.ui;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.TextView;

import cc.leme.jf.client.model.StudentBean;
import com.norneren.home.activity.SelectSingleStudentActivity;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A teacher's comment on a student, from the comments screen (home grid 4) through its add button. */
public class PublishTeacherFeedActivityTest extends AppTestCase {

    /**
     * The form can only be reached through the list screen's add button, so the list is opened
     * first and then followed to the activity that the tap started.
     */
    private static Activity openForm() throws Exception {
        Activity feeds = openFunction("4");
        tap(feeds.findViewById(R.id.tv_add));
        return openNext(feeds);
    }

    /** The student that the student picker hands back. */
    private static void pickStudent(Activity form) throws Exception {
        tap(form.findViewById(R.id.tv_student_name));
        Intent pick = nextStarted(form);
        assertEquals(SelectSingleStudentActivity.class.getName(), pick.getComponent().getClassName());
        // The id and classid set here are what the submit test later expects as tid and classid in
        // the sent body, so changing them means changing those checks too.
        StudentBean student = new StudentBean();
        student.setId("5001");
        student.setName("李明");
        student.setClassid("301");
        Intent picked = new Intent();
        picked.putExtra("bean", (Parcelable) student);
        // The picker's answer comes back with result code 1 and the student as a Parcelable under
        // the extra bean. The request it answers is the picker intent captured above.
        shadowOf(form).receiveResult(pick, 1, picked);
    }

    @Test
    public void aCommentOnTheChosenStudentIsSentWithItsGrade() throws Exception {
        answer("33", "2", "{\"code\":\"0\"}");
        Activity form = openForm();
        pickStudent(form);
        assertTrue(screenText(form).contains("李明"));
        ((TextView) form.findViewById(R.id.et_feed_content)).setText("作业书写工整");
        // Tapping rb_good is what makes the sent body carry the score 良.
        tap(form.findViewById(R.id.rb_good));
        tap(form.findViewById(R.id.tv_add));
        waitForRequest("33", "2");
        String sent = request("33", "2");
        assertTrue(sent, sent.contains("\"tid\":\"5001\"") && sent.contains("\"classid\":\"301\""));
        assertTrue(sent, sent.contains("\"testname\":\"作业书写工整\"") && sent.contains("\"score\":\"良\""));
        // The form finishes by itself after the success reply, so the test waits for that before
        // it reads the result code.
        waitFor("the form to close", form::isFinishing);
        assertEquals(1, shadowOf(form).getResultCode());
    }

    @Test
    public void aCommentNeedsAStudent() throws Exception {
        Activity form = openForm();
        ((TextView) form.findViewById(R.id.et_feed_content)).setText("作业书写工整");
        // There is text but no student, so the student check has to stop the submit before any
        // request is built.
        tap(form.findViewById(R.id.tv_add));
        assertTrue(ShadowToast.showedToast("请选择学生"));
        assertFalse(requested("33", "2"));
    }

    @Test
    public void aCommentNeedsText() throws Exception {
        Activity form = openForm();
        pickStudent(form);
        // There is a student but no text, so here the text check is what stops the submit.
        tap(form.findViewById(R.id.tv_add));
        assertTrue(ShadowToast.showedToast("请输入评语"));
        assertFalse(requested("33", "2"));
    }

    @Test
    public void aRefusalKeepsTheForm() throws Exception {
        answer("33", "2", "{\"code\":\"1\"}");
        Activity form = openForm();
        pickStudent(form);
        ((TextView) form.findViewById(R.id.et_feed_content)).setText("作业书写工整");
        tap(form.findViewById(R.id.tv_add));
        waitForRequest("33", "2");
        // The failure toast only follows the code 1 reply, so the test polls for it. After that
        // the form must still be open so the teacher can try again.
        waitFor("the failure message", () -> ShadowToast.showedToast(form.getString(R.string.error_save_fail)));
        assertFalse(form.isFinishing());
    }
}
