/*
 * Opens the homework form directly, as a plain intent would, fills in the title and content, and
 * checks what the save sends. A successful save must carry the session's class and school values
 * with the typed text, then close the form with result code 1 and a success toast. Whitespace-only
 * content must be stopped before any request is made. A refusal from the backend must show the
 * failure toast and keep the form open.
 */
package com.norneren.mt.client.ui;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Publishing homework from the publish menu's homework entry (LeMeClientActivity builds a plain intent). */
public class PublishHomeworkActivityTest extends AppTestCase {

    /**
     * Logging in first gives the form a selected class to show and send; no extras are needed on
     * the intent.
     */
    private static Activity openForm() throws Exception {
        loggedIn();
        return open(PublishHomeworkActivity.class, new Intent(RuntimeEnvironment.getApplication(), PublishHomeworkActivity.class));
    }

    private static void fill(Activity form, String title, String content) {
        ((TextView) form.findViewById(R.id.et_title)).setText(title);
        ((TextView) form.findViewById(R.id.et_content)).setText(content);
    }

    @Test
    public void theTeacherPublishesHomeworkToTheSelectedClass() throws Exception {
        answer("29", "2", "{\"code\":\"0\"}");
        Activity form = openForm();
        // The class shown on open, and the classid of 301 sent below, are never picked by the
        // test, so the form takes them from the logged-in session.
        assertTrue(screenText(form).contains("一年级(1)班"));
        fill(form, "数学", "完成练习册第12页");
        tap(form.findViewById(R.id.btn_save));
        waitForRequest("29", "2");
        String sent = request("29", "2");
        assertTrue(sent, sent.contains("\"classid\":\"301\""));
        assertTrue(sent, sent.contains("\"title\":\"数学\""));
        assertTrue(sent, sent.contains("\"content\":\"完成练习册第12页\""));
        // Nothing on the form is typed for sid either, so 100 also comes from the session.
        assertTrue(sent, sent.contains("\"sid\":\"100\""));
        waitFor("the form to close", form::isFinishing);
        assertEquals(1, shadowOf(form).getResultCode());
        assertTrue(ShadowToast.showedToast(form.getString(R.string.published_successfully)));
    }

    @Test
    public void aFormWithoutContentIsNotSent() throws Exception {
        Activity form = openForm();
        // Two spaces must count as missing content, so the check trims the field rather than only
        // testing it for emptiness.
        fill(form, "数学", "  ");
        tap(form.findViewById(R.id.btn_save));
        // settle runs any work still posted, so a request sent late would still fail the requested
        // check below.
        settle();
        assertTrue(ShadowToast.showedToast(form.getString(R.string.please_enter_homework_content)));
        assertFalse(requested("29", "2"));
    }

    @Test
    public void aRefusalKeepsTheFormOpen() throws Exception {
        answer("29", "2", "{\"code\":\"1\"}");
        Activity form = openForm();
        fill(form, "语文", "背诵古诗");
        tap(form.findViewById(R.id.btn_save));
        waitForRequest("29", "2");
        waitFor("the failure message", () -> ShadowToast.showedToast(form.getString(R.string.published_failed)));
        // Because the form stays open after the failure toast, the teacher can retry without
        // retyping.
        assertFalse(form.isFinishing());
    }
}
