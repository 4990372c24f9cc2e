package com.norneren.school.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;

public class ExpressionActivityTest extends SchoolTestCase {

    @Test
    public void homeGridOpensTodaysPraiseRankingOfTheClass() throws Exception {
        answer("72", "1", "{\"code\":\"0\",\"body\":[{\"tid\":\"5\",\"nickname\":\"张小花\",\"photourl\":\"\",\"praise\":\"12\",\"state\":\"0\"}]}");
        Activity expression = openFunction("60");
        assertTrue(expression instanceof ExpressionActivity);
        waitForRequest("72", "1");
        settle();
        String sent = request("72", "1");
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
        ListView list = ((PullToRefreshListView) shownView(expression, R.id.listview)).getRefreshableView();
        int row = list.getHeaderViewsCount();
        tap(list.getChildAt(row - list.getFirstVisiblePosition()));
        Activity detail = openNext(expression);
        assertTrue(detail instanceof ExpressionDetailActivity);
        waitForRequest("72", "7");
        settle();
        String sent = request("72", "7");
        assertTrue(sent, sent.contains("\"tid\":\"5\"") && sent.contains("\"dt\":\"d\""));
        String text = screenText(detail);
        assertTrue(text, text.contains("张小花") && text.contains("刘建国"));
    }
}
