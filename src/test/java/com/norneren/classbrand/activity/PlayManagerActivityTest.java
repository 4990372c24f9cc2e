/*
 * Checks the play manager screen that home-grid function 82 opens. Class brands, school brands and
 * the state filter all use the single request pair 90/1. Flag 0 asks for class brands, and tab
 * rb_play_1 switches to flag 1. The state menu, reached by reflection through timeTypePopupWindow,
 * adds a status value. Each row shows its name, a mode label taken from model, and an online state
 * taken from status.
 */
package com.norneren.classbrand.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.PopupWindow;

import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class PlayManagerActivityTest extends AppTestCase {

    @Test
    public void homeGridOpensTheClassBrandsWithTheirModeStateAndCounts() throws Exception {
        // zxNum 3 and lxNum 1 become the summary 在线3台，离线1台. Model 2 shows 德育风采 with status 1 as
        // 离线; model 4 shows 教师风采 with status 0 as 在线.
        answer("90", "1", "{\"code\":\"0\",\"zxNum\":\"3\",\"lxNum\":\"1\",\"body\":["
                + "{\"deviceid\":\"D1\",\"cname\":\"一年级(1)班\",\"model\":\"2\",\"status\":\"1\",\"heartbeat\":\"2026-12-14 08:00:00\"},"
                + "{\"deviceid\":\"D2\",\"cname\":\"一年级(2)班\",\"model\":\"4\",\"status\":\"0\",\"heartbeat\":\"2026-12-14 08:05:00\"}]}");
        Activity play = openFunction("82");
        assertTrue(play instanceof PlayManagerActivity);
        waitForRequest("90", "1");
        waitFor("the class brands", () -> screenText(play).contains("一年级(2)班"));
        String sent = request("90", "1");
        // The first query carries flag 0 and sid 100 but no status, because no state filter has
        // been picked yet.
        assertTrue(sent, sent.contains("\"flag\":\"0\"") && sent.contains("\"sid\":\"100\"") && !sent.contains("\"status\""));
        String text = screenText(play);
        assertTrue(text, text.contains("在线3台，离线1台"));
        assertTrue(text, text.contains("一年级(1)班\n德育风采\n离线"));
        assertTrue(text, text.contains("一年级(2)班\n教师风采\n在线"));
    }

    @Test
    public void theSchoolBrandTabAndTheStateFilterQueryAgain() throws Exception {
        // A school-brand row has an empty cname, so the name on screen comes from sname. Here
        // model 2 reads 通知模式, unlike the class tab.
        answer("90", "1", "{\"code\":\"0\",\"body\":[{\"deviceid\":\"S1\",\"sname\":\"南门校牌\",\"cname\":\"\",\"model\":\"2\",\"status\":\"0\"}]}");
        Activity play = openFunction("82");
        waitForRequest("90", "1");
        shows(play, "南门校牌");
        tap(play.findViewById(R.id.rb_play_1));
        waitFor("the school brands", () -> request("90", "1").contains("\"flag\":\"1\"")
                && screenText(play).contains("南门校牌"));
        String text = screenText(play);
        assertTrue(text, text.contains("南门校牌\n通知模式\n在线"));
        // This answer has no zxNum or lxNum, and the online/offline summary must not appear.
        assertFalse(text, text.contains("台，"));

        tap(play.findViewById(R.id.tv_state_name));
        PopupWindow menu = (PopupWindow) ReflectionHelpers.getField(play, "timeTypePopupWindow");
        tap(menu.getContentView().findViewById(R.id.tv_menu_1));
        // Menu entry tv_menu_1 adds status 1, and the tab's flag 1 must be kept in the same
        // request.
        waitFor("the offline query", () -> request("90", "1").contains("\"status\":\"1\""));
        assertTrue(request("90", "1").contains("\"flag\":\"1\""));
    }
}
