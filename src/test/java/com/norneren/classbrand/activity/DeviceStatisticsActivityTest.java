/*
 * Checks the statistics screen that home-grid function 108 opens. The screen must send 91/1 with
 * sid 100 and show a class row with its three counts. The test then picks the show_morning_tv
 * entry of the filter popup, reached by reflection through the activity's
 * attendancePopupWindowAdapter field and that object's popupWindow field. That choice must resend
 * 91/1 with flag 2 and show 最近一月.
 */
package com.norneren.classbrand.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.PopupWindow;

import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class DeviceStatisticsActivityTest extends AppTestCase {

    @Test
    public void homeGridOpensTheClassBrandStatisticsAndTheFilterAsksForTheLastMonth() throws Exception {
        answer("91", "1", "{\"code\":\"0\",\"body\":[{\"cname\":\"一年级(1)班\",\"notice\":\"12\",\"picture\":\"30\",\"video\":\"4\"}]}");
        Activity stats = openFunction("108");
        assertTrue(stats instanceof DeviceStatisticsActivity);
        waitForRequest("91", "1");
        shows(stats, "一年级(1)班");
        assertTrue(request("91", "1").contains("\"sid\":\"100\""));
        String text = screenText(stats);
        // The class name is followed on separate lines by the notice, picture and video counts:
        // 12, 30 and 4.
        assertTrue(text, text.contains("一年级(1)班\n12\n30\n4"));

        tap(stats.findViewById(R.id.tv_right));
        // Both reflected field names must match the screen's code, or the popup cannot be reached.
        Object filter = ReflectionHelpers.getField(stats, "attendancePopupWindowAdapter");
        PopupWindow menu = ReflectionHelpers.getField(filter, "popupWindow");
        tap(menu.getContentView().findViewById(R.id.show_morning_tv));
        // The filter choice reuses pair 91/1; only the flag value 2 tells it apart from the first
        // load.
        waitFor("the month's statistics", () -> request("91", "1").contains("\"flag\":\"2\""));
        settle();
        assertTrue(screenText(stats).contains("最近一月"));
    }
}
