/*
 * Checks that grid 5 opens the timetable, which asks request 31/1 for class 301's table and lays
 * out its comma-separated cells six to a row. It also checks that an empty classtab array shows
 * the empty view instead.
 */
package cc.leme.jf.mt.client.ui;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;

/** Home grid 5: the class's timetable. */
public class SyllabusActivityTest extends AppTestCase {

    @Test
    public void theGridOpensTheClasssTimetable() throws Exception {
        // six cells a row: the header row, then lesson 1 and lesson 2
        answer("31", "1", "{\"code\":\"0\",\"classtab\":[{\"course\":\"节次,周一,周二,周三,周四,周五,1,语文,数学,英语,科学,音乐,2,数学,语文,体育,美术,英语\"}]}");
        Activity timetable = openFunction("5");
        assertTrue(timetable instanceof SyllabusActivity);
        waitForRequest("31", "1");
        // 科学 appears only in lesson 1's row and 美术 only in lesson 2's row, so finding both shows
        // that both lesson rows were laid out.
        waitFor("the timetable", () -> screenText(timetable).contains("科学"));
        assertTrue(request("31", "1").contains("\"classid\":\"301\""));
        String shown = screenText(timetable);
        assertTrue(shown, shown.contains("科学"));
        assertTrue(shown, shown.contains("美术"));
    }

    @Test
    public void anEmptyTimetableShowsTheEmptyView() throws Exception {
        answer("31", "1", "{\"code\":\"0\",\"classtab\":[]}");
        Activity timetable = openFunction("5");
        waitForRequest("31", "1");
        // The empty view only becomes visible after the reply arrives, so its visibility is polled
        // rather than checked once.
        waitFor("the empty view", () -> timetable.findViewById(R.id.empty_list_item).getVisibility() == View.VISIBLE);
    }
}
