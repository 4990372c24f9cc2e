/*
 * Checks that destroying the local video picker during its background scan does not lead to reads
 * from a closed cursor. A content provider registered under the media authority returns a prepared
 * cursor. That cursor blocks the scanning thread on its second row until the test has torn the
 * screen down, then lets it continue. The test then waits for one of two signals: a read after
 * close, or the scan thread closing the cursor itself.
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.StaleDataException;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.norneren.mt.client.AppTestCase;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The local video picker, which scans the phone's videos as it opens. */
public class LocalVideoSelectActivityTest extends AppTestCase {

    /** The phone's videos, as a database cursor gives them: none can be read once the cursor is closed. */
    static class Videos extends MatrixCursor {
        /**
         * Set before the activity is built; the provider returns this same cursor to every query.
         */
        static Videos shown;
        /**
         * Counted down once, when the scan first reads row 1. The test waits on it to know that
         * the scan is mid-way.
         */
        final CountDownLatch onSecond = new CountDownLatch(1);
        final CountDownLatch goOn = new CountDownLatch(1);
        /**
         * volatile because the scan thread writes these and the test thread reads them.
         */
        volatile boolean readAfterClose;
        volatile boolean closedByScan;

        Videos(File... files) {
            // Three columns: path, MIME type and title. Each file becomes one row.
            super(new String[] {MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.TITLE});
            for (File f : files) {
                addRow(new Object[] {f.getPath(), "video/mp4", f.getName()});
            }
        }

        /** The scan stops on the second video until the test lets it go on. */
        @Override
        public String getString(int column) {
            // Mimics a real closed cursor window: records the read, then throws.
            if (isClosed()) {
                readAfterClose = true;
                throw new StaleDataException("Attempting to access a closed CursorWindow.");
            }
            // Position 1 is the second row. The count check makes the pause happen only once. The
            // 10-second cap on await keeps the scan from blocking forever if the test never
            // releases it.
            if (getPosition() == 1 && onSecond.getCount() > 0) {
                onSecond.countDown();
                try {
                    goOn.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            return super.getString(column);
        }

        @Override
        public void close() {
            // True only when close runs off the main looper, meaning the scan thread closed the
            // cursor rather than the screen's teardown.
            closedByScan = Looper.myLooper() != Looper.getMainLooper();
            super.close();
        }
    }

    /**
     * Only query matters; every query returns Videos.shown.
     */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return Videos.shown; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    @Test
    public void leavingWhileTheVideosAreScannedReadsNoClosedCursor() throws Exception {
        File dir = Files.createTempDirectory("videos").toFile();
        File first = new File(dir, "sports_day.mp4");
        File second = new File(dir, "class_song.mp4");
        // Both files are written with content, so the paths in the rows point at existing
        // non-empty files.
        Files.write(first.toPath(), new byte[2048]);
        Files.write(second.toPath(), new byte[4096]);
        Videos videos = Videos.shown = new Videos(first, second);
        // Registering under MediaStore.AUTHORITY routes the screen's media query to this provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);

        ActivityController<LocalVideoSelectActivity> screen = Robolectric.buildActivity(LocalVideoSelectActivity.class).setup();
        // Fails if the scan does not reach the second video within 10 seconds.
        assertTrue(videos.onSecond.await(10, TimeUnit.SECONDS));
        screen.pause().stop().destroy(); // the teacher leaves and the system ends the screen, mid-scan
        videos.goOn.countDown();
        // Whichever happens first ends the wait: a read after close, or the scan closing its
        // cursor on its own thread.
        waitFor("the scan to end", () -> videos.readAfterClose || videos.closedByScan);
        assertFalse(videos.readAfterClose);
    }
}
