/*
 * Tests the screen that adds a chosen photo to album 7. pickAPhoto opens the screen, expects it to
 * launch AlbumActivity, writes a small file into the cache and makes it the only item of
 * Bimp.tempSelectBitmapList. It then returns RESULT_OK to the screen. The screen must then send a
 * file upload POST, followed by 109/9 with the album id and the uploaded photo URL. On success it
 * shows a toast, sets RESULT_OK and finishes; when 109/9 is refused with code 1, it shows the
 * failure toast, does not set RESULT_OK, and still finishes.
 */
package com.norneren.client.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cc.leme.jf.photo.AlbumActivity;
import cc.leme.jf.photo.util.Bimp;
import cc.leme.jf.photo.util.ImageItem;

import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class GroupAlbumSelectPhotoActivityTest extends AppTestCase {

    /** Picks a photo in the album picker that the screen opens; returns the screen. */
    private Activity pickAPhoto() throws Exception {
        loggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupAlbumSelectPhotoActivity.class);
        intent.putExtra("albumid", "7");
        Activity select = open(GroupAlbumSelectPhotoActivity.class, intent);
        Intent picker = nextStarted(select);
        // Opening the select screen must immediately start the album picker, and that intent is
        // needed to return the result.
        assertEquals(AlbumActivity.class.getName(), picker.getComponent().getClassName());

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "autumn.jpg");
        // The file only needs to exist at the path the selected item names.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        ImageItem item = new ImageItem();
        item.setImagePath(photo.getPath());
        // The selection list is static, so it is cleared first to keep items from an earlier test
        // out of this upload.
        Bimp.tempSelectBitmapList.clear();
        Bimp.tempSelectBitmapList.add(item);
        // The result intent carries nothing, so the photo reaches the screen only through the list
        // filled above.
        shadowOf(select).receiveResult(picker, Activity.RESULT_OK, new Intent());
        return select;
    }

    @Test
    public void aChosenPhotoIsUploadedAndAddedToTheAlbum() throws Exception {
        Activity select = pickAPhoto();
        waitForRequest("109", "9");
        // The upload is a POST to the FileUpload servlet with mtype m and the logged-in MOBILE as
        // cid.
        assertTrue(requests().stream().anyMatch(r -> r.startsWith("POST ") && r.contains("servlet/FileUpload?mtype=m&cid=" + MOBILE)));
        assertTrue(request("109", "9").contains("\"albumid\":\"7\""));
        // JSON-escaped slashes are undone before matching. The photourl is the server's upload
        // path, a hexadecimal prefix, a dash and the file name, ending with a semicolon.
        assertTrue(request("109", "9").replace("\\/", "/").matches(".*\"photourl\":\"http://www.server.example/upload/[0-9a-f]+-autumn.jpg;\".*"));
        String done = select.getString(R.string.upload_picture_successfully);
        waitFor("the album to take the photo", () -> ShadowToast.showedToast(done));
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertTrue(select.isFinishing());
    }

    @Test
    public void aPhotoTheAlbumRefusesIsReportedAsFailed() throws Exception {
        answer("109", "9", "{\"code\":\"1\"}");
        Activity select = pickAPhoto();
        String failed = select.getString(R.string.upload_picture_failed);
        waitFor("the refusal", () -> ShadowToast.showedToast(failed));
        // A refused add leaves the result code at something other than RESULT_OK, but the screen
        // still finishes.
        assertFalse(shadowOf(select).getResultCode() == Activity.RESULT_OK);
        assertTrue(select.isFinishing());
    }
}
