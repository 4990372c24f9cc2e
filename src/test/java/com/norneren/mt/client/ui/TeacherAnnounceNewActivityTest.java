/*
 * Tests publishing a teacher notice with a picture attached. The album screen itself is never run.
 * The test writes a real JPEG, puts it in Bimp's shared selection list and hands the notice screen
 * an OK album result. It then fills the title and content, saves, and checks that the sent request
 * holds the title and an uploaded picture URL.
 */
package com.norneren.mt.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cc.leme.jf.photo.AlbumActivity;
import cc.leme.jf.photo.util.Bimp;
import cc.leme.jf.photo.util.ImageItem;

import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Publishing a notice to the school's teachers. */
public class TeacherAnnounceNewActivityTest extends AppTestCase {

    @Test
    public void aNoticeWithAPictureGoesOutWithThePicture() throws Exception {
        loggedIn();
        Activity notice = open(TeacherAnnounceNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeacherAnnounceNewActivity.class));
        tap(notice.findViewById(R.id.iv_camera));
        // The camera icon opens a dialog whose select-photo button starts the album.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.select_photo_button));
        Intent album = nextStarted(notice);
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sports.jpg");
        // An 8×8 RGB JPEG is written so the path points at a real, decodable image.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ImageItem item = new ImageItem();
        item.setImagePath(photo.getPath());
        // The notice screen reads picked images from this static list once the album result
        // arrives, so the list must be filled before receiveResult.
        Bimp.tempSelectBitmapList.add(item);
        shadowOf(notice).receiveResult(album, Activity.RESULT_OK, new Intent());

        ((EditText) notice.findViewById(R.id.et_title)).setText("运动会安排");
        ((EditText) notice.findViewById(R.id.et_content)).setText("周五下午全体教师到操场集合");
        tap(notice.findViewById(R.id.btn_save));
        waitForRequest("65", "5");
        // JSON may escape slashes as "\/". Undoing this lets the pattern below match a plain URL.
        String sent = request("65", "5").replace("\\/", "/");
        // The picture must be an upload URL ending in a hex prefix, a hyphen and the original file
        // name, sports.jpg.
        assertTrue(sent, sent.contains("\"opertitle\":\"运动会安排\"")
                && sent.matches(".*\"picture\":\"http://www.server.example/upload/[0-9a-f]+-sports.jpg\".*"));
    }
}
