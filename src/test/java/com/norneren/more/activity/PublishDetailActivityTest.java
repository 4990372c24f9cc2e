/*
 * Tests editing a stored activity. The list asks for cmd 41 action 11, a picked entry opens its
 * manage screen, and the modify button opens a form that loads the details with cmd 41 action 5.
 * Sending the form saves with cmd 41 action 10. Each save is counted among this test's requests,
 * so the photo sent on a repeated send can be checked against the first.
 */
package com.norneren.more.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PublishDetailActivityTest extends SchoolTestCase {

    private static final String PHOTO = "https://img.example/activity/9/a1.jpg";

    private static final String ACTIVITY = "{\"id\":\"9\",\"name\":\"秋游\",\"content\":\"去植物园秋游\",\"time\":\"2026-12-20 09:00\","
            + "\"endtime\":\"2026-12-20 17:00\",\"apply_time\":\"2026-12-18 18:00\",\"reality_num\":\"0\",\"logo\":\"" + PHOTO + "\","
            + "\"price\":\"0\",\"address\":\"植物园南门\",\"provinceid\":\"19\",\"cityid\":\"200\",\"ptid\":\"1\",\"enter_num\":\"\","
            + "\"state\":\"1\",\"opertime\":\"2026-12-14 10:00:00\"}";

    /**
     * Counts every save this test has sent. requested only says whether one was sent, which cannot
     * tell the second save from the first.
     */
    private static int saves() {
        int n = 0;
        for (String r : requests()) {
            if (r.contains("\"cmd\":\"41\"") && r.contains("\"action\":\"10\"")) {
                n++;
            }
        }
        return n;
    }

    /**
     * A logged request is "METHOD URL BODY", so the JSON body starts at the first '{'; this relies
     * on the method and URL containing no '{'.
     */
    private static String sentPhotos() throws Exception {
        String save = request("41", "10");
        return new JSONObject(save.substring(save.indexOf('{'))).getString("photourl");
    }

    /** A stored activity with one photo (as this form saves it) keeps that photo when edited, also on a retry. */
    @Test
    public void editingAnActivityWithOnePhotoSendsThatPhotoOnceAlsoOnARetry() throws Exception {
        loggedIn();
        answer("41", "11", "{\"code\":\"0\",\"body\":[" + ACTIVITY + "]}");
        // The replace adds pname and cname before the key "time". Its leading quote keeps it from
        // matching inside "endtime" or "apply_time", so exactly one place changes.
        answer("41", "5", "{\"code\":\"0\",\"body\":[" + ACTIVITY.replace("\"time\"", "\"pname\":\"广东\",\"cname\":\"深圳\",\"time\"") + "]}");
        // Every save is answered with code "1", and the test then sends the same form a second
        // time.
        answer("41", "10", "{\"code\":\"1\"}");
        Activity main = open(MorePulishMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MorePulishMainActivity.class));
        waitForRequest("41", "11");
        settle();
        tap(findText(main, "秋游"));
        Activity manage = openNext(main);
        settle();
        tap(shownView(manage, R.id.tv_modify));
        Activity edit = openNext(manage);
        waitForRequest("41", "5");
        settle();

        tap(edit.findViewById(R.id.tv_send));
        // Waits by count and not with waitForRequest, because after the first save the second must
        // be seen as a new request.
        waitFor("the save", () -> saves() == 1);
        assertEquals(PHOTO, sentPhotos());

        // Lets the first save's answer reach the form before the second send, so the retry starts
        // from the state that the answer leaves.
        settle();
        tap(edit.findViewById(R.id.tv_send));
        waitFor("the second save", () -> saves() == 2);
        assertEquals(PHOTO, sentPhotos());
        // The id of the stored activity must go with the save, so the retry still edits that
        // record.
        assertTrue(request("41", "10").contains("\"id\":\"9\""));
    }
}
