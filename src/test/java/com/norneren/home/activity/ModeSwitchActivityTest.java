/*
 * Tests the class brand mode screen (home function 103) for class 301. On opening it asks for the
 * current mode (70/29) and marks that mode's label red, with the others in way_text. Tapping a
 * mode sends it (70/28) and closes the screen on success. Code 1057 produces the not-bound toasts,
 * and the screen then stays open with nothing marked.
 */
package com.norneren.home.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ModeSwitchActivityTest extends AppTestCase {

    /**
     * Reads a label's current text colour, which is how the screen marks the active mode.
     */
    private static int color(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void homeGridOpensTheClassBrandWithItsModeMarked() throws Exception {
        // Type 3 is the mode behind tv_mode_test, the label expected to turn red.
        answer("70", "29", "{\"code\":\"0\",\"type\":\"3\"}");
        Activity modes = openFunction("103");
        assertTrue(modes instanceof ModeSwitchActivity);
        waitForRequest("70", "29");
        settle();
        assertTrue(request("70", "29").contains("\"classid\":\"301\""));
        int red = modes.getResources().getColor(R.color.red_light);
        assertEquals(red, color(modes, R.id.tv_mode_test));
        assertEquals(modes.getResources().getColor(R.color.way_text), color(modes, R.id.tv_mode_announce));
    }

    @Test
    public void switchingTheModeSendsItAndCloses() throws Exception {
        answer("70", "29", "{\"code\":\"0\",\"type\":\"3\"}");
        answer("70", "28", "{\"code\":\"0\"}");
        Activity modes = openFunction("103");
        waitForRequest("70", "29");
        settle();
        tap(modes.findViewById(R.id.tv_mode_announce));
        waitForRequest("70", "28");
        settle();
        String sent = request("70", "28");
        // Tapping the announce label sends type 4 for the same class 301.
        assertTrue(sent, sent.contains("\"type\":\"4\"") && sent.contains("\"classid\":\"301\""));
        assertTrue(ShadowToast.showedToast(modes.getString(R.string.modify_success_5_minutes_to_take_effect)));
        assertTrue(modes.isFinishing());
    }

    @Test
    public void aClassWithoutABrandMarksNoModeAndARefusedSwitchStaysOpen() throws Exception {
        // Code 1057 on both the query and the switch produces the not-bound messages.
        answer("70", "29", "{\"code\":\"1057\"}");
        answer("70", "28", "{\"code\":\"1057\"}");
        Activity modes = openFunction("103");
        waitForRequest("70", "29");
        settle();
        assertTrue(ShadowToast.showedToast(modes.getString(R.string.query_class_brand_failed_because_not_bind)));
        tap(modes.findViewById(R.id.tv_mode_ablum));
        waitForRequest("70", "28");
        settle();
        assertTrue(ShadowToast.showedToast(modes.getString(R.string.failed_to_modify_and_meke_sure_to_bind)));
        // A refused switch leaves the tapped label in the normal colour.
        assertEquals(modes.getResources().getColor(R.color.way_text), color(modes, R.id.tv_mode_ablum));
        assertFalse(modes.isFinishing());
    }
}
