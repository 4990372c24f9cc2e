/*
 * Checks how the camera list treats a device whose address extra lists camera names separated by
 * commas. With several names it shows a grid, and the tapped cell starts the camera screen with
 * that cell's position and name. With a single name it starts the camera screen at once under the
 * device title, and it finishes when that screen comes back canceled.
 */
package com.jf.client.camera.hk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HKCameraListActivityTest extends AppTestCase {

    /** The intent that the camera list builds for a Hikvision device row. */
    private static Intent deviceRow(String address) {
        // Every extra is fixed except address. The tests fill address with comma-separated camera
        // names, and the list builds its cells from those names.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), HKCameraListActivity.class);
        in.putExtra("devname", "东校区监控");
        in.putExtra("devid", "");
        in.putExtra("username", "admin");
        in.putExtra("password", "hk12345");
        in.putExtra("address", address);
        in.putExtra("type", "HK");
        in.putExtra("port", "8000");
        in.putExtra("title", "东校区监控");
        return in;
    }

    @Test
    public void aDeviceWithSeveralCamerasListsThemAndOpensTheChosenOne() throws Exception {
        loggedIn();
        Activity list = open(HKCameraListActivity.class, deviceRow("校门口,操场"));
        settle();
        assertTrue(screenText(list).contains("东校区监控"));
        assertTrue(screenText(list).contains("校门口") && screenText(list).contains("操场"));
        GridView grid = (GridView) list.findViewById(R.id.listview);
        // The grid's children are only the cells on screen, so the wanted position 1 is offset by
        // the first visible position.
        tap(grid.getChildAt(1 - grid.getFirstVisiblePosition()));
        Intent next = nextStarted(list);
        // The second name, 操场, is expected with position 1, because positions count from 0.
        assertEquals(1, next.getIntExtra("position", -1));
        assertEquals("操场", next.getStringExtra("title"));
        Activity camera = open(HKCameraActivity.class, next);
        settle();
        assertTrue(screenText(camera).contains("操场"));
    }

    @Test
    public void aDeviceWithOneCameraOpensItDirectlyAndClosesWithIt() throws Exception {
        loggedIn();
        Activity list = open(HKCameraListActivity.class, deviceRow("校门口"));
        // No tap is needed here: with a single name, the list starts the camera screen during its
        // own start-up.
        Intent next = nextStarted(list);
        assertEquals(HKCameraActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("东校区监控", next.getStringExtra("title"));
        // A canceled return from the camera screen has to finish the list as well.
        shadowOf(list).receiveResult(next, Activity.RESULT_CANCELED, null);
        assertTrue(list.isFinishing());
    }
}
