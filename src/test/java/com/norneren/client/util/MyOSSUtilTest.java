/*
 * Uploads a file through MyOSSUtil, reads it back both over plain HTTP and through
 * downLoadFormOSS, then uploads the same file under another key. The callback list collects each
 * upload's outcome in order. puts counts recorded requests whose line begins with PUT, which tells
 * a real upload apart from a reuse of the earlier result.
 */
package com.norneren.client.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.norneren.mt.client.AppTestCase;
import com.norneren.mt.client.LemiApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Photos go to object storage and are read back from it; a file already uploaded is not sent again. */
public class MyOSSUtilTest extends AppTestCase {

    private static final String KEY = "gardener/photo/13800138000_notice.jpg";
    private static final String URL_OF_KEY = "https://mixin.oss-cn-shenzhen.aliyuncs.com/" + KEY;

    /**
     * Filtering on the method prefix keeps the GET reads made during the test out of the upload
     * count.
     */
    private static long puts() {
        return requests().stream().filter(r -> r.startsWith("PUT ")).count();
    }

    @Test
    public void aPhotoIsStoredOnceReadBackAndItsAddressReused() throws Exception {
        loggedIn();
        byte[] photo = "JPEG-bytes-of-a-class-photo".getBytes(StandardCharsets.UTF_8);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notice.jpg");
        Files.write(file.toPath(), photo);

        List<String> done = new ArrayList<>();
        MyOSSUtil oss = new MyOSSUtil(LemiApp.getInstance());
        oss.setCallBack(new MyOSSUtil.UploadCallBack() {
            public void onSuccess(String url) { done.add(url); }
            public void onFailure() { done.add("failed"); }
            public void onProgress(long currentSize, long totalSize) { }
        });
        // The callback may arrive later than the call returns, hence the wait until done has an
        // entry.
        oss.uploadToOSS(KEY, URL_OF_KEY, file.getPath());
        waitFor("the upload", () -> !done.isEmpty());
        assertEquals(URL_OF_KEY, done.get(0));
        assertEquals(1, puts());

        HttpURLConnection get = (HttpURLConnection) new URL(URL_OF_KEY).openConnection();
        try (InputStream in = get.getInputStream()) {
            ByteArrayOutputStream kept = new ByteArrayOutputStream();
            in.transferTo(kept);
            assertArrayEquals(photo, kept.toByteArray());
        }
        assertArrayEquals(photo, oss.downLoadFormOSS(KEY));

        settle(); // the history row is written on the main thread
        // Same local file, different key and address: the callback must report the first address.
        // done.get(1) is read right after the call without waiting, so the reused address has to
        // come back at once. The settle after it lets any upload that might still be queued run
        // before the PUT count is checked again.
        oss.uploadToOSS("gardener/photo/other.jpg", "https://mixin.oss-cn-shenzhen.aliyuncs.com/gardener/photo/other.jpg", file.getPath());
        assertEquals(URL_OF_KEY, done.get(1));
        settle();
        assertEquals(1, puts());
    }
}
