/*
 * Tests the school notice form from publish menu entry 1. The form loads the school's departments
 * and teachers with command 65, action 7 when it opens, and publishes with action 5. By default
 * the notice goes to all teachers. The recipient dialog can switch to a teacher picker (item 1) or
 * a department picker (item 2), whose results are delivered back by hand. The tests also cover the
 * replies for SMS shortfall, refusal and missing content.
 */
package cc.leme.jf.mt.client.ui;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.norneren.mt.client.ui.DepartmentListActivity;
import com.norneren.mt.client.ui.SelectTeacherActivity;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Publish menu entry 1: a notice to the school's teachers, to all of them or to chosen ones. */
public class PublishSchoolNoticeActivityTest extends AppTestCase {

    /**
     * One department, id 7, holding two teachers with ids 20002 and 20003; both pickers build
     * their lists from this answer.
     */
    private static final String ORGANIZATION = "{\"code\":\"0\",\"body\":[{\"id\":\"7\",\"name\":\"语文组\",\"teacherInfo\":["
            + "{\"id\":\"20002\",\"name\":\"李老师\",\"mobile\":\"13800138002\",\"icon\":\"\"},"
            + "{\"id\":\"20003\",\"name\":\"赵老师\",\"mobile\":\"13800138003\",\"icon\":\"\"}]}]}";

    private static Activity openForm() throws Exception {
        answer("65", "7", ORGANIZATION);
        loggedIn();
        Activity form = open(PublishSchoolNoticeActivity.class, new Intent(RuntimeEnvironment.getApplication(), PublishSchoolNoticeActivity.class));
        waitForRequest("65", "7");
        // The organization answer has to be processed before a picker is opened, or the picker
        // would have nothing to list.
        settle();
        return form;
    }

    private static void write(Activity form, String title, String content) {
        ((TextView) form.findViewById(R.id.et_title)).setText(title);
        ((TextView) form.findViewById(R.id.et_content)).setText(content);
    }

    @Test
    public void aNoticeGoesToAllTeachersByDefault() throws Exception {
        answer("65", "5", "{\"code\":\"0\"}");
        Activity form = openForm();
        write(form, "教研会议", "周三下午三点开教研会");
        tap(form.findViewById(R.id.tv_add));
        waitForRequest("65", "5");
        String sent = request("65", "5");
        assertTrue(sent, sent.contains("\"opertitle\":\"教研会议\"") && sent.contains("\"opercontent\":\"周三下午三点开教研会\""));
        // Empty groups and teacher fields mean the default of all teachers; SMS sending is on.
        assertTrue(sent, sent.contains("\"groups\":\"\"") && sent.contains("\"teacher\":\"\""));
        assertTrue(sent, sent.contains("\"sendsms\":\"1\"") && sent.contains("\"sid\":\"100\""));
        waitFor("the form to close", form::isFinishing);
        // A published notice closes the form with result code 1.
        assertEquals(1, shadowOf(form).getResultCode());
    }

    @Test
    public void chosenTeachersReceiveTheNotice() throws Exception {
        answer("65", "5", "{\"code\":\"0\"}");
        Activity form = openForm();
        tap(findText(form, "全体教师"));
        ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the recipient dialog starts the teacher picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = nextStarted(form);
        assertEquals(SelectTeacherActivity.class.getName(), pick.getComponent().getClassName());
        Activity picker = open(SelectTeacherActivity.class, pick);
        settle();
        assertTrue(screenText(picker).contains("赵老师"));
        tap(findText(picker, "赵老师"));
        tap(picker.findViewById(R.id.tv_right));
        assertTrue(picker.isFinishing());
        // The picker's result is delivered by hand; after that the form lists the chosen teacher
        // instead of all teachers.
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(screenText(form).contains("赵老师"));

        // The title may be empty; only the content is required.
        write(form, "", "请赵老师明天代课");
        tap(form.findViewById(R.id.tv_add));
        waitForRequest("65", "5");
        String sent = request("65", "5");
        // The chosen teacher is sent by id, 20003.
        assertTrue(sent, sent.contains("\"teacher\":\"20003\""));
    }

    /** Opens the department picker from the recipient row, taps 语文组 there and confirms. */
    private static void tapTheDepartment(Activity form) throws Exception {
        tap(form.findViewById(R.id.rl_select_recipient));
        // Item 2 of the recipient dialog starts the department picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent pick = nextStarted(form);
        Activity picker = open(DepartmentListActivity.class, pick);
        settle();
        tap(findText(picker, "语文组"));
        tap(picker.findViewById(R.id.tv_right));
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void aDepartmentTakenBackLeavesAllTeachersShown() throws Exception {
        Activity form = openForm();
        tapTheDepartment(form);
        assertTrue(screenText(form).contains("语文组"));
        // Choosing the same department a second time removes it, and with nothing chosen the form
        // falls back to all teachers.
        tapTheDepartment(form);
        String shown = screenText(form);
        assertFalse(shown, shown.contains("语文组"));
        assertTrue(shown, shown.contains("全体教师"));
    }

    @Test
    public void whenSmsRunOutTheNoticeIsStillPublished() throws Exception {
        // Code 1055 still counts as published: the form closes, and the toast says no SMS could be
        // sent.
        answer("65", "5", "{\"code\":\"1055\"}");
        Activity form = openForm();
        write(form, "", "明天停电");
        tap(form.findViewById(R.id.tv_add));
        waitForRequest("65", "5");
        waitFor("the form to close", form::isFinishing);
        assertTrue(ShadowToast.showedToast("发布成功！短信条数不足，无法发送短信"));
    }

    @Test
    public void aRefusalKeepsTheForm() throws Exception {
        // Any other non-zero code keeps the form open for another try.
        answer("65", "5", "{\"code\":\"1\"}");
        Activity form = openForm();
        write(form, "", "明天停电");
        tap(form.findViewById(R.id.tv_add));
        waitForRequest("65", "5");
        waitFor("the failure message", () -> ShadowToast.showedToast(form.getString(R.string.published_failed)));
        assertFalse(form.isFinishing());
    }

    @Test
    public void aNoticeWithoutContentIsNotSent() throws Exception {
        Activity form = openForm();
        // Content of a single space is refused as empty, and no publish request is sent.
        write(form, "教研会议", " ");
        tap(form.findViewById(R.id.tv_add));
        settle();
        assertTrue(ShadowToast.showedToast("请输入内容"));
        assertFalse(requested("65", "5"));
    }
}
