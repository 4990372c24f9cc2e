/*
 * Checks the parent-notice form, opened with classid and classname extras. One test fills in title
 * and content and taps save; it expects request 28/2 to carry the class, title and content, and
 * the form to close after code 0. The other test takes a photo while external storage is reported
 * removed, and expects the camera's small picture from the data extra to appear in
 * iv_head_picture.
 */
package com.norneren.classbrand.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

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
        // The reply is set up before save is tapped, so the request that the tap sends finds it.
        answer("28", "2", "{\"code\":\"0\"}");
        tap(form.findViewById(R.id.btn_save));
        waitForRequest("28", "2");
        String sent = request("28", "2");
        assertTrue(sent, sent.contains("\"classid\":\"301\"") && sent.contains("\"title\":\"春游通知\"")
                && sent.contains("\"content\":\"周五春游，请带好午餐\""));
        waitFor("the notice published", form::isFinishing);
    }

    @Test
    public void aPhotoTakenOnAPhoneWithoutAStorageCardIsShownOnTheNotice() throws Exception {
        loggedIn();
        // Set before the form opens, so every storage check the form makes sees no card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnnounceNewActivity.class)
                .putExtra("classid", "301").putExtra("classname", "一年级(1)班");
        Activity form = open(AnnounceNewActivity.class, intent);
        tap(form.findViewById(R.id.iv_camera));
        // The camera icon only opens a choice dialog, and its photograph button is what starts the
        // capture intent.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.photograph_button));
        Intent camera = nextStarted(form);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // without a storage card the camera hands back its small picture in "data"
        Bitmap thumbnail = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        // The result comes back as RESULT_OK with a 160x120 ARGB bitmap under data, answering the
        // capture intent captured above.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        settle();
        // Only a non-null drawable is checked, not the picture's size or pixels.
        assertNotNull(((ImageView) form.findViewById(R.id.iv_head_picture)).getDrawable());
    }
}
