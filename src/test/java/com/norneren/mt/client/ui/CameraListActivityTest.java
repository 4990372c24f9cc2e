/*
 * Opens home function 12 against a canned camera reply and checks the request, the listed name and
 * what tapping the first row starts. A second case gives an empty list and expects the empty text.
 * Each reply is registered with answer before the screen opens, and the test waits for the request
 * and the drawn text before asserting anything.
 */
package com.norneren.mt.client.ui;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;

import com.jf.client.camera.hk.HKCameraListActivity;

import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;

/** Home grid 12: the school's cameras, and opening one. */
public class CameraListActivityTest extends AppTestCase {

    @Test
    public void theGridListsTheSchoolsCamerasAndOpensOne() throws Exception {
        // The reply carries device id, credentials, address and type but no port; the assertions
        // later depend on that.
        answer("17", "1", "{\"code\":\"0\",\"monitordev\":[{\"devname\":\"校门口\",\"devid\":\"D01\",\"username\":\"admin\","
                + "\"password\":\"p1\",\"address\":\"cam.school.example\",\"type\":\"HK\"}]}");
        Activity cameras = openFunction("12");
        assertTrue(cameras instanceof CameraListActivity);
        waitForRequest("17", "1");
        waitFor("the cameras", () -> screenText(cameras).contains("校门口"));
        assertTrue(request("17", "1").contains("\"sid\":\"100\""));
        assertTrue(screenText(cameras).contains("校门口"));
        AbsListView list = (AbsListView) cameras.findViewById(R.id.listview);
        // getChildAt indexes visible children, so subtracting getFirstVisiblePosition turns
        // adapter position 0 into a child index; with no scrolling, that is child 0.
        tap(list.getChildAt(0 - list.getFirstVisiblePosition()));
        Intent next = nextStarted(cameras);
        assertEquals(HKCameraListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("D01", next.getStringExtra("devid"));
        // The reply has no port, so the 8001 seen here is supplied by the screen for this device.
        assertEquals("8001", next.getStringExtra("port"));
    }

    @Test
    public void noCamerasShowTheEmptyText() throws Exception {
        // An empty monitordev array must produce the empty text, not an empty list with no
        // message.
        answer("17", "1", "{\"code\":\"0\",\"monitordev\":[]}");
        Activity cameras = openFunction("12");
        waitForRequest("17", "1");
        waitFor("the empty text", () -> screenText(cameras).contains("没有查询到摄像头"));
    }
}
