/*
 * Tests the homework list from home grid entry "2". The class's homework comes from request
 * "29"/"1". A day tapped in the calendar right after swiping to the next month must still load
 * that day's homework, even before the month's counts from "29"/"6" have come back. swipeLeft
 * sends a raw horizontal drag through the root view.
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;

public class HomeWorkListActivityTest extends SchoolTestCase {

    @Test
    public void homeGridOpensTheClassHomeworkAndShowsIt() throws Exception {
        answer("29", "1", "{\"code\":\"0\",\"homeworks\":[{\"id\":\"12\",\"title\":\"语文作业\",\"content\":\"背诵第三课\",\"viewtotal\":\"5\","
                + "\"opermobile\":\"13800138000\",\"replytotal\":\"0\",\"opertime\":\"2026-12-14 16:00:00\",\"cname\":\"一年级(1)班\","
                + "\"classid\":\"301\",\"opername\":\"王晓梅\",\"receivedNum\":\"20\",\"totalNum\":\"40\"}]}");
        Activity homework = openFunction("2");
        assertTrue(homework instanceof HomeWorkListActivity);
        waitForRequest("29", "1");
        settle();
        // The first homework request is for class 301.
        assertTrue(request("29", "1").contains("\"classid\":\"301\""));
        String text = screenText(homework);
        assertTrue(text, text.contains("背诵第三课"));
    }

    /**
     * Sends down, move and up events at the view's centre, 20 ms apart, moving 100 then 200 pixels
     * left. Window coordinates are used because the events enter at the root view.
     */
    private static void swipeLeft(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x - 200, y, 0));
    }

    @Test
    public void aDayTappedWhileTheMonthCountsLoadShowsThatDay() throws Exception {
        Activity homework = openFunction("2");
        // The first month's counts are awaited, so only the swiped-to month's counts are still
        // outstanding when the day is tapped.
        waitForRequest("29", "6");
        settle();
        tap(homework.findViewById(R.id.iv_select_time));
        // A swipe to the next month, and at once a day of it, while that month's counts are still
        // on their way: neither waits for the main looper, which alone takes their answer.
        swipeLeft(findText(homework, "15"));
        // Measure and layout are run by hand because the looper is not turned after the swipe.
        // Without this, the new month's cells would have no size or position to find and click.
        View screen = homework.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        View day = findText(homework, "15");
        // The day text lies inside a grid cell, so its parent is the cell and the cell's parent is
        // the month grid.
        GridView grid = (GridView) day.getParent().getParent();
        View cell = (View) day.getParent();
        int position = grid.getPositionForView(cell);
        // Clicking through the grid with the cell's own position and id does what a tap on that
        // cell would do.
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        settle();
        String sent = request("29", "1");
        // The latest "29"/"1" body must ask for an opertime ending in -15, the day tapped.
        assertTrue(sent, sent.contains("\"opertime\":\"") && sent.contains("-15\""));
    }
}
