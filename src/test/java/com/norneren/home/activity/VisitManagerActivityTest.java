package com.norneren.home.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public class VisitManagerActivityTest extends AppTestCase {

    private static View shown(View v, int id) {
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void homeGridOpensTheVisitsAndTheTeacherAgreesToOne() throws Exception {
        answer("83", "1", "{\"code\":\"0\",\"body\":[{\"id\":\"71\",\"name\":\"周家长\",\"sex\":\"0\",\"mobile\":\"13900001111\","
                + "\"idcard\":\"440301198001011234\",\"reason\":\"商量孩子升学\",\"visitstarttime\":\"2026-12-16 09:00\","
                + "\"visitendtime\":\"2026-12-16 10:00\",\"state\":\"0\"}]}");
        Activity visits = openFunction("72");
        assertTrue(visits instanceof VisitManagerActivity);
        waitForRequest("83", "1");
        settle();
        String text = screenText(visits);
        assertTrue(text, text.contains("周家长") && text.contains("来访理由：商量孩子升学"));

        View agree = shown(visits.getWindow().getDecorView(), R.id.tv_agree);
        assertNotNull(agree);
        answer("83", "1", "{\"code\":\"0\",\"body\":[]}"); // once agreed, the visit has left the unchecked list
        tap(agree);
        waitForRequest("83", "6");
        settle();
        String sent = request("83", "6");
        assertTrue(sent, sent.contains("\"state\":\"1\"") && sent.contains("\"id\":\"71\""));
        assertTrue(ShadowToast.showedToast(visits.getString(R.string.operate_suceefully)));
        assertFalse(screenText(visits).contains("来访理由：商量孩子升学"));
    }

    @Test
    public void aScannedVisitCodeOpensTheVisitorAndOtherTextIsRefused() throws Exception {
        Activity visits = openFunction("72");
        settle();
        tap(visits.findViewById(R.id.tv_right));
        Intent scan = nextStarted(visits);
        assertTrue(scan.getComponent().getClassName().endsWith("CaptureActivity"));
        shadowOf(visits).receiveResult(scan, 111, new Intent().putExtra("content", "abc-1"));
        assertTrue(ShadowToast.showedToast("内容无效"));
        assertNull(shadowOf(visits).getNextStartedActivity());

        tap(visits.findViewById(R.id.tv_right));
        scan = nextStarted(visits);
        shadowOf(visits).receiveResult(scan, 111, new Intent().putExtra("content", "88001"));
        Intent next = nextStarted(visits);
        assertTrue(next.getComponent().getClassName().endsWith("ErWeiMaInfoActivity"));
        assertTrue("88001".equals(next.getStringExtra("id")));
    }
}
