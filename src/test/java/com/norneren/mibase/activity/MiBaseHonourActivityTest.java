/*
 * Tests the honour screen opened from the home grid. One test checks that the load request sends
 * "cid" "13800138000" and that the honour's name is shown. The other taps the first honour and
 * checks that the edit screen shows 修改荣誉 with the honour's name and detail. gridWithRows finds the
 * grid to tap among the pager's tabs.
 */
package com.norneren.mibase.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.norneren.school.SchoolTestCase;

import org.junit.Test;

public class MiBaseHonourActivityTest extends SchoolTestCase {

    @Test
    public void homeGridOpensItAndShowsWhatTheSchoolHolds() throws Exception {
        answer("99", "30", "{\"code\":\"0\",\"body\":[{\"id\":\"4\",\"name\":\"文明班级\",\"icon\":\"\",\"type\":\"1\"}]}");
        Activity screen = openFunction("129");
        assertTrue(screen instanceof MiBaseHonourActivity);
        waitForRequest("99", "30");
        settle();
        String sent = request("99", "30");
        assertTrue(sent, sent.contains("\"cid\":\"13800138000\""));
        String text = screenText(screen);
        assertTrue(text, text.contains("文明班级"));
    }

    @Test
    public void tappingAnHonourOpensItForEditing() throws Exception {
        answer("99", "30", "{\"code\":\"0\",\"body\":[{\"id\":\"4\",\"name\":\"文明班级\",\"detail\":\"连续三周流动红旗\",\"icon\":\"\",\"type\":\"1\"}]}");
        Activity screen = openFunction("129");
        waitForRequest("99", "30");
        settle();
        // Tapping the wrong tab's grid would open nothing, so the grid is chosen by both row count
        // and position.
        GridView grid = gridWithRows(screen.getWindow().getDecorView());
        assertNotNull("no honour shown on the tab in view", grid);
        // Position 0 is the first honour. Subtracting the first visible position turns it into an
        // index among the laid-out children.
        tap(grid.getChildAt(0 - grid.getFirstVisiblePosition()));
        Activity edit = openNext(screen);
        assertTrue(edit instanceof MiBaseHonourEditActivity);
        String text = screenText(edit);
        assertTrue(text, text.contains("修改荣誉") && text.contains("文明班级") && text.contains("连续三周流动红旗"));
    }

    /**
     * The honour grid that holds rows on the tab in view (the pager keeps the grids of both tabs in the window, the
     * other tab's beside the screen).
     */
    private static GridView gridWithRows(View v) {
        // The view's window position decides whether it lies on the visible tab. A left edge below
        // zero or at or past the root width is off screen.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // A grid qualifies only if it has at least one item and its left edge falls inside the
        // window. Otherwise the search goes on into children, depth first, and returns null if
        // nothing qualifies.
        if (v instanceof GridView && ((GridView) v).getCount() > 0 && at[0] >= 0 && at[0] < v.getRootView().getWidth()) {
            return (GridView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridView found = gridWithRows(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
