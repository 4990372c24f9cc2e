/*
 * Tests the praise ranking from home grid entry "60". It checks the class ranking from request
 * "72"/"1", and the list of praising teachers from "72"/"7" after a student is tapped. It also
 * checks that a class picked after the activity is recreated is still loaded and shown. The last
 * test goes through the home screen and builds the activity with an ActivityController so that it
 * can call recreate.
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.home.QuickFunctionProvider;
import com.norneren.home.activity.NewHomeActivity3;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ExpressionActivityTest extends SchoolTestCase {

    @Test
    public void homeGridOpensTodaysPraiseRankingOfTheClass() throws Exception {
        answer("72", "1", "{\"code\":\"0\",\"body\":[{\"tid\":\"5\",\"nickname\":\"张小花\",\"photourl\":\"\",\"praise\":\"12\",\"state\":\"0\"}]}");
        Activity expression = openFunction("60");
        assertTrue(expression instanceof ExpressionActivity);
        waitForRequest("72", "1");
        settle();
        String sent = request("72", "1");
        // The first ranking is requested for class 301.
        assertTrue(sent, sent.contains("\"classid\":\"301\""));
        String text = screenText(expression);
        assertTrue(text, text.contains("张小花") && text.contains("12"));
    }

    @Test
    public void tappingAStudentShowsWhoPraisedThem() throws Exception {
        answer("72", "1", "{\"code\":\"0\",\"body\":[{\"tid\":\"5\",\"nickname\":\"张小花\",\"photourl\":\"\",\"praise\":\"12\",\"state\":\"0\"}]}");
        answer("72", "7", "{\"code\":\"0\",\"body\":[{\"icon\":\"\",\"teachername\":\"刘建国\",\"opertime\":\"2026-12-15 09:10:00\"}]}");
        Activity expression = openFunction("60");
        waitForRequest("72", "1");
        settle();
        // The screen holds more than one view with R.id.listview, so shownView picks the visible
        // one.
        ListView list = ((PullToRefreshListView) shownView(expression, R.id.listview)).getRefreshableView();
        // The first data row sits after the header rows; subtracting the first visible position
        // turns that adapter position into a child index.
        int row = list.getHeaderViewsCount();
        tap(list.getChildAt(row - list.getFirstVisiblePosition()));
        Activity detail = openNext(expression);
        assertTrue(detail instanceof ExpressionDetailActivity);
        waitForRequest("72", "7");
        settle();
        String sent = request("72", "7");
        // The detail request must carry the tapped student's tid "5" and dt "d".
        assertTrue(sent, sent.contains("\"tid\":\"5\"") && sent.contains("\"dt\":\"d\""));
        String text = screenText(detail);
        assertTrue(text, text.contains("张小花") && text.contains("刘建国"));
    }

    @Test
    public void aClassChosenAfterTheScreenTurnsIsShown() throws Exception {
        answer("72", "1", "{\"code\":\"0\",\"body\":[{\"tid\":\"5\",\"nickname\":\"张小花\",\"photourl\":\"\",\"praise\":\"12\",\"state\":\"0\"}]}");
        loggedIn();
        // The home screen is opened directly and its "74"/"1" reply awaited, so the function tile
        // is on screen before it is tapped.
        NewHomeActivity3 home = open(NewHomeActivity3.class, new Intent(RuntimeEnvironment.getApplication(), NewHomeActivity3.class));
        waitForRequest("74", "1");
        settle();
        // The tile is found by the name QuickFunctionProvider gives entry "60", so the test
        // follows that name wherever it comes from.
        tap(findText(home, QuickFunctionProvider.getMyFunctionItem("60").getName()));
        // Built from the intent the home screen started, with setup running it up to resumed. The
        // controller is kept for the recreate below.
        ActivityController<ExpressionActivity> screen = Robolectric.buildActivity(ExpressionActivity.class, nextStarted(home)).setup();
        waitForRequest("72", "1");
        settle();
        // recreate replaces the activity as a configuration change would. screen.get() afterwards
        // returns the new instance, which is the one every later step must use.
        screen.recreate();
        settle();
        Activity expression = screen.get();
        assertTrue(screenText(expression).contains("张小花"));
        tap(expression.findViewById(R.id.ll_show_class));
        Intent pick = nextStarted(expression);
        // A different student is queued before the result arrives, so seeing that student proves
        // the list was fetched again for the new class.
        answer("72", "1", "{\"code\":\"0\",\"body\":[{\"tid\":\"6\",\"nickname\":\"陈思远\",\"photourl\":\"\",\"praise\":\"9\",\"state\":\"0\"}]}");
        Intent chosen = new Intent().putExtra("classid", "302").putExtra("classname", "一年级(2)班");
        // The result goes to the recreated instance, together with the intent it started, so the
        // class change is handled after the rebuild.
        shadowOf(expression).receiveResult(pick, LemiActivity.SELECT_CLASS, chosen);
        waitFor("the second class's ranking", () -> request("72", "1").contains("\"classid\":\"302\""));
        settle();
        String text = screenText(expression);
        assertTrue(text, text.contains("一年级(2)班") && text.contains("陈思远"));
    }
}
