package com.norneren.classbrand.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A notice to a class's parents, published from the screen that the class notices open (SchoolStudentNoticeActivity). */
public class AnnounceNewActivityTest extends AppTestCase {

    @Test
    public void aParentNoticeIsPublishedToItsClass() throws Exception {
        loggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnnounceNewActivity.class)
                .putExtra("classid", "301").putExtra("classname", "一年级(1)班");
        Activity form = open(AnnounceNewActivity.class, intent);
        ((EditText) form.findViewById(R.id.et_title)).setText("春游通知");
        ((EditText) form.findViewById(R.id.et_content)).setText("周五春游，请带好午餐");
        answer("28", "2", "{\"code\":\"0\"}");
        tap(form.findViewById(R.id.btn_save));
        waitForRequest("28", "2");
        String sent = request("28", "2");
        assertTrue(sent, sent.contains("\"classid\":\"301\"") && sent.contains("\"title\":\"春游通知\"")
                && sent.contains("\"content\":\"周五春游，请带好午餐\""));
        waitFor("the notice published", form::isFinishing);
    }
}
