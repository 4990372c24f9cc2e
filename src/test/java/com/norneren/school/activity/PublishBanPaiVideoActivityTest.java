/*
 * Covers the class brand video form for a logged-in teacher. The form starts with the teacher's
 * class already shown and rejects publishing first without content and then without a video. In
 * that state it never sends request "70"/"18", and its location label opens the location picker.
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.norneren.school.SchoolTestCase;
import com.teltaria.mt.circle.activity.GrowupLogSelLocationActivity;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PublishBanPaiVideoActivityTest extends SchoolTestCase {

    @Test
    public void theClassBrandVideoFormStartsWithTheTeachersClassAndAsksForTextAndAVideo() throws Exception {
        loggedIn();
        PublishBanPaiVideoActivity screen = open(PublishBanPaiVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublishBanPaiVideoActivity.class));
        // The intent carries no extras, so the class name shown here is chosen by the screen on
        // its own.
        assertTrue(screenText(screen).contains("一年级(1)班"));
        tap(screen.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("请输入内容"));
        ((EditText) screen.findViewById(R.id.et_content)).setText("合唱比赛");
        tap(screen.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("请选择视频"));
        settle();
        assertFalse(requested("70", "18"));
        tap(screen.findViewById(R.id.tv_label_location));
        // nextStarted reads the intent the screen launched; only its target class is checked, and
        // the picker itself is never created.
        assertEquals(GrowupLogSelLocationActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }
}
