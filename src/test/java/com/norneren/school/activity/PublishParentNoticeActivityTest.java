/*
 * Tests publishing a parent notice from the school publish menu. publishScreen logs in and opens
 * the form with the isSchool extra, and chooseClass answers the class picker with one class. Each
 * test fills the title and content, then taps publish and confirms the dialog. The happy path
 * checks the body of request "70"/"16", the success toast and that the screen finishes. A refusing
 * reply keeps the screen open, and empty fields stop the request before it is sent.
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cc.leme.jf.client.model.Classes;

import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PublishParentNoticeActivityTest extends SchoolTestCase {

    /** The publish menu's "parent notice", with the extra that the tab host puts in. */
    private static PublishParentNoticeActivity publishScreen() throws Exception {
        loggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishParentNoticeActivity.class);
        intent.putExtra("isSchool", true);
        return open(PublishParentNoticeActivity.class, intent);
    }

    /**
     * Taps the class chooser label, found by its text, and then plays the picker's part. It checks
     * that the screen used request code 117, and it hands back result code 1 with a one-element
     * Classes list under "selectData", the key the screen reads the choice from.
     */
    private static void chooseClass(PublishParentNoticeActivity screen) throws Exception {
        tap(findText(screen, "选择班级"));
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(117, picker.requestCode);
        ArrayList<Classes> chosen = new ArrayList<>();
        chosen.add(new Classes("301", "一年级(1)班"));
        // receiveResult delivers the reply straight to the form's onActivityResult, so the picker
        // activity itself is never created.
        shadowOf(screen).receiveResult(picker.intent, 1, new Intent().putParcelableArrayListExtra("selectData", chosen));
    }

    @Test
    public void theTeacherPublishesANoticeToTheParentsOfAClass() throws Exception {
        answer("70", "16", "{\"code\":\"0\"}");
        PublishParentNoticeActivity screen = publishScreen();
        ((EditText) screen.findViewById(R.id.et_title)).setText("家长会通知");
        ((EditText) screen.findViewById(R.id.et_content)).setText("周五下午三点在教室召开家长会");
        chooseClass(screen);
        assertTrue(screenText(screen).contains("一年级(1)班"));
        // Publish opens a confirmation dialog, and the test confirms it through the dialog's
        // delete_button before waiting for the request.
        tap(screen.findViewById(R.id.tv_right));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("70", "16");
        settle();
        String sent = request("70", "16");
        // The class goes out as an array of objects with a type field, not as a bare id.
        assertTrue(sent, sent.contains("\"title\":\"家长会通知\"") && sent.contains("\"scps\":\"100\"")
                && sent.contains("\"classid\":[{\"classid\":\"301\",\"type\":\"0\"}]"));
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.published_successfully)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aNoticeNeedsATitleContentAndAClass() throws Exception {
        PublishParentNoticeActivity screen = publishScreen();
        // The three taps walk the checks in the order title, content, class. Each toast appears
        // only while the earlier fields are filled, so reordering the checks in the screen would
        // break this test.
        tap(screen.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("标题不能为空!"));
        ((EditText) screen.findViewById(R.id.et_title)).setText("家长会通知");
        tap(screen.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("通知内容不能为空!"));
        ((EditText) screen.findViewById(R.id.et_content)).setText("周五下午三点");
        tap(screen.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("请选择班级!"));
        settle();
        assertFalse(requested("70", "16"));
    }

    @Test
    public void aRefusedNoticeKeepsTheFormOpen() throws Exception {
        // A reply code other than "0" yields the failure toast, and the form does not finish.
        answer("70", "16", "{\"code\":\"1\"}");
        PublishParentNoticeActivity screen = publishScreen();
        ((EditText) screen.findViewById(R.id.et_title)).setText("家长会通知");
        ((EditText) screen.findViewById(R.id.et_content)).setText("周五下午三点");
        chooseClass(screen);
        tap(screen.findViewById(R.id.tv_right));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("70", "16");
        settle();
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.published_failed)));
        assertFalse(screen.isFinishing());
    }
}
