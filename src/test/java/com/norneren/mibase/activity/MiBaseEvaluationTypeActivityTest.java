/*
 * Tests the evaluation type screen opened from the home grid. The first test checks that the load
 * request carries "cid" "13800138000" and that the big class is listed. The second opens a type's
 * edit screen as the class teacher and checks that trying to remove an item never sends the
 * "99"/"38" request.
 */
package com.norneren.mibase.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;

public class MiBaseEvaluationTypeActivityTest extends SchoolTestCase {

    @Test
    public void homeGridOpensItAndShowsWhatTheSchoolHolds() throws Exception {
        answer("96", "6", "{\"code\":\"0\",\"body\":[{\"id\":\"6\",\"bigClass\":\"文明礼仪\",\"picture\":\"\",\"smallClass\":[{\"id\":\"61\",\"content\":\"主动问好\"}]}]}");
        Activity screen = openFunction("134");
        assertTrue(screen instanceof MiBaseEvaluationTypeActivity);
        waitForRequest("96", "6");
        settle();
        String sent = request("96", "6");
        // This screen is keyed by "cid" rather than the "sid" the other school lists send.
        assertTrue(sent, sent.contains("\"cid\":\"13800138000\""));
        String text = screenText(screen);
        assertTrue(text, text.contains("文明礼仪"));
    }

    @Test
    public void aTeacherWhoDoesNotManageCannotDeleteAnItemOfAType() throws Exception {
        answer("96", "6", "{\"code\":\"0\",\"body\":[{\"id\":\"6\",\"bigClass\":\"文明礼仪\",\"picture\":\"\",\"smallClass\":[{\"id\":\"61\",\"content\":\"主动问好\"}]}]}");
        Activity screen = openFunction("134"); // the sample teacher is a class teacher (role 6)
        waitForRequest("96", "6");
        settle();
        tap(findText(screen, "文明礼仪"));
        Activity edit = openNext(screen);
        assertTrue(edit instanceof MiBaseEvaluationTypeEditActivity);
        settle();
        // shownView gives null when the remove icon is not visible. The test then skips the tap,
        // so hiding the icon and ignoring the tap both pass, as long as no delete request is sent.
        View remove = shownView(edit, R.id.iv_remove);
        if (remove != null) {
            tap(remove);
            settle();
        }
        // Printing all requests as the assertion message shows what was sent if the check fails.
        assertFalse(requests().toString(), requested("99", "38"));
    }
}
