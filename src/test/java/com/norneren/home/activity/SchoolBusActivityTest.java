/*
 * Opens the school bus map through function 28. Before any route is found the line selector only
 * toasts that no line is available. The messages row opens SchoolBusLineActivity, which sends the
 * teacher's id as tid in 41/15; with no canned answer registered, the line it lists comes from the
 * test server's own data.
 */
package com.norneren.home.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SchoolBusActivityTest extends AppTestCase {

    @Test
    public void homeGridOpensTheBusMapWhichHasNoLineBeforeARouteIsFound() throws Exception {
        Activity bus = openFunction("28");
        assertTrue(bus instanceof SchoolBusActivity);
        settle();
        assertTrue(screenText(bus).contains("校车"));
        // No route lookup has run at this point, so the screen has no lines to offer when
        // btn_sel_line is tapped.
        tap(bus.findViewById(R.id.btn_sel_line));
        assertTrue(ShadowToast.showedToast(bus.getString(R.string.no_optional_lines)));
    }

    @Test
    public void theBusMessagesListTheLines() throws Exception {
        Activity bus = openFunction("28");
        settle();
        tap(bus.findViewById(R.id.rl_school_bus_message));
        Activity lines = openNext(bus);
        assertTrue(lines instanceof SchoolBusLineActivity);
        waitForRequest("41", "15");
        settle();
        assertTrue(request("41", "15").contains("\"tid\":\"20001\""));
        assertTrue(screenText(lines), screenText(lines).contains("TCL国际E城-1"));
    }
}
