/*
 * Goes from the More tab's tv_more_order_repast entry to the full function list and checks that a
 * few function names are shown. It then taps the first grid cell and checks that it opens
 * WeekWorkActivity. That screen's name must be passed as the title extra and shown on screen after
 * request "115"/"1".
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.norneren.more.activity.MoreActivity;
import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TestMainActivityTest extends SchoolTestCase {

    @Test
    public void theMoreTabsFunctionListOpensTheWeeksWorkPlanUnderItsName() throws Exception {
        loggedIn();
        MoreActivity more = open(MoreActivity.class, new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class));
        tap(more.findViewById(R.id.tv_more_order_repast));
        Activity functions = openNext(more);
        String text = screenText(functions);
        assertTrue(text, text.contains("全部功能") && text.contains("功能室预约") && text.contains("公文管理"));

        GridView grid = (GridView) functions.findViewById(R.id.gridView);
        // Cell 0 is the first function; subtracting the first visible position turns it into a
        // child index of the GridView.
        tap(grid.getChildAt(0 - grid.getFirstVisiblePosition()));
        Activity work = openNext(functions);
        assertTrue(work instanceof WeekWorkActivity);
        assertEquals("周工作安排", work.getIntent().getStringExtra("title"));
        waitForRequest("115", "1");
        assertTrue(screenText(work).contains("周工作安排"));
    }
}
