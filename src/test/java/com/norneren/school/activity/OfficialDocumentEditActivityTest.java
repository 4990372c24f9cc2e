package com.norneren.school.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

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
        tap(form.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast(form.getString(R.string.please_enter_title)));
        ((EditText) form.findViewById(R.id.et_title)).setText("关于寒假安排的通知");
        tap(form.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast(form.getString(R.string.please_enter_context)));
        ((EditText) form.findViewById(R.id.et_content)).setText("各位老师请注意");
        tap(form.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("请选择接收人"));
        settle();
        assertFalse(requested("114", "2"));
    }
}
