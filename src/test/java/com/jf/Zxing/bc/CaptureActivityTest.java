/*
 * Drives the QR scanner without real camera hardware. openScanner opens it from the add-device
 * screen and calls surfaceCreated so the activity sets up its camera, and cameraOf reads that
 * camera out of the private field. frame paints a QR code into a preview buffer sized from the
 * camera's own preview size. Feeding that buffer to onPreviewFrame should finish the scanner with
 * RESULT_SCAN and the text under content, which the add-device screen then writes into
 * et_device_id. A blank frame must leave the scanner running.
 */
package com.jf.Zxing.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norneren.mt.client.AppTestCase;
import com.norneren.more.activity.AddDeviceActivity;
import com.teltaria.mxteacher.gardener.R;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CaptureActivityTest extends AppTestCase {

    /** Opens the scanner from the add-device screen, as the teacher taps 扫一扫, with its camera running. */
    private static Object[] openScanner() throws Exception {
        loggedIn();
        Activity add = open(AddDeviceActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddDeviceActivity.class));
        tap(findText(add, "扫一扫"));
        Intent started = nextStarted(add);
        CaptureActivity scan = open(CaptureActivity.class, started);
        // The test calls surfaceCreated itself so that the camera field is set before any frame is
        // fed in.
        scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.preview_view)).getHolder());
        // Returns the add screen, the intent it started and the scanner. The first test needs that
        // very intent to hand the scanner's result back to the add screen.
        return new Object[]{add, started, scan};
    }

    private static Camera cameraOf(CaptureActivity scan) throws Exception {
        // The field is private, so it is read through reflection. If it is renamed, this fails
        // with NoSuchFieldException.
        Field f = CaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        return (Camera) f.get(scan);
    }

    /** A preview frame (its luminance plane first) showing this text as a QR code, or a blank frame. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Sized as a luminance plane of width*height bytes followed by half as many chroma bytes.
        // For a 640x480 preview that is 307200 + 153600 = 460800 bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // 0xFF makes every luminance byte white, so only the dark modules of the code need to be
        // written.
        Arrays.fill(data, (byte) 0xFF);
        if (text != null) {
            // Leaves a 10-pixel margin on every side. For a 640x480 preview, side is 460 and the
            // code covers rows and columns 10 to 469, which stays inside the frame.
            int side = Math.min(size.width, size.height) - 20;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // The index is the row times the width plus the column, each shifted by
                        // 10. Only the luminance plane is written, and dark modules become 0.
                        data[(y + 10) * size.width + x + 10] = 0;
                    }
                }
            }
        }
        return data;
    }

    @Test
    public void aScannedDeviceCodeFillsTheDeviceNumber() throws Exception {
        Object[] o = openScanner();
        Activity add = (Activity) o[0];
        CaptureActivity scan = (CaptureActivity) o[2];
        Camera camera = cameraOf(scan);
        scan.onPreviewFrame(frame(camera, "BP20261215001"), camera);
        // The result is polled because the scanner is expected to finish only once decoding has
        // produced a result.
        waitFor("the scan result", scan::isFinishing);
        assertEquals(CaptureActivity.RESULT_SCAN, shadowOf(scan).getResultCode());
        // The test itself hands the scanner's result code and intent to the add screen, matched to
        // the intent that the add screen started.
        shadowOf(add).receiveResult((Intent) o[1], shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("BP20261215001", ((EditText) add.findViewById(R.id.et_device_id)).getText().toString());
    }

    @Test
    public void aFrameWithoutCodeKeepsScanning() throws Exception {
        CaptureActivity scan = (CaptureActivity) openScanner()[2];
        Camera camera = cameraOf(scan);
        scan.onPreviewFrame(frame(camera, null), camera);
        // settle lets any work started by the blank frame run out before the test checks that the
        // scanner did not finish.
        settle();
        assertFalse(scan.isFinishing());
        // The second frame still has to be decoded, which shows the scanner keeps taking frames
        // after a miss.
        scan.onPreviewFrame(frame(camera, "BP20261215002"), camera);
        waitFor("the scan result", scan::isFinishing);
        assertTrue(shadowOf(scan).getResultIntent().getStringExtra("content").equals("BP20261215002"));
    }
}
