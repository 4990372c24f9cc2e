/*
 * Tests the document form opened by the list's right title button from entry "154". Sending asks
 * for the title, the content and the receivers, in that order, and nothing goes out as "114"/"2"
 * until all are given. Picking the same teacher twice removes that teacher again.
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OfficialDocumentEditActivityTest extends SchoolTestCase {

    @Test
    public void aDocumentNeedsATitleContentAndReceivers() throws Exception {
        Activity documents = openFunction("154");
        settle();
        tap(documents.findViewById(R.id.tv_right));
        Activity form = openNext(documents);
        assertTrue(form instanceof OfficialDocumentEditActivity);
        settle();
        // The fields are filled one at a time, so each tap on send hits the next missing field and
        // its own toast.
        tap(form.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast(form.getString(R.string.please_enter_title)));
        ((EditText) form.findViewById(R.id.et_title)).setText("关于寒假安排的通知");
        tap(form.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast(form.getString(R.string.please_enter_context)));
        ((EditText) form.findViewById(R.id.et_content)).setText("各位老师请注意");
        tap(form.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("请选择接收人"));
        settle();
        // Settling lets any queued work run before checking that "114"/"2" was never sent.
        assertFalse(requested("114", "2"));
    }

    @Test
    public void aReceiverTakenBackIsNoLongerShownOrAccepted() throws Exception {
        answer("65", "7", "{\"code\":\"0\",\"body\":[{\"id\":\"7\",\"name\":\"语文组\",\"teacherInfo\":["
                + "{\"id\":\"20003\",\"name\":\"赵老师\",\"mobile\":\"13800138003\",\"icon\":\"\"}]}]}");
        Activity documents = openFunction("154");
        settle();
        tap(documents.findViewById(R.id.tv_right));
        Activity form = openNext(documents);
        // The form loads the teacher groups through "65"/"7", which the picker then lists; they
        // are awaited before picking.
        waitForRequest("65", "7");
        settle();
        pickZhao(form, R.id.ll_select_teacher);
        assertEquals("赵老师", ((TextView) form.findViewById(R.id.tv_teacher_name)).getText().toString());
        // A second pick of the same teacher takes the pick back: the name is cleared and sending
        // still asks for receivers.
        pickZhao(form, R.id.ll_select_teacher);
        assertEquals("", ((TextView) form.findViewById(R.id.tv_teacher_name)).getText().toString());
        ((EditText) form.findViewById(R.id.et_title)).setText("关于寒假安排的通知");
        ((EditText) form.findViewById(R.id.et_content)).setText("各位老师请注意");
        tap(form.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("请选择接收人"));
    }
}
