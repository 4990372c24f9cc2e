package com.norneren.home.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;

public class LiSpecialityInArtsActivityTest extends AppTestCase {

    @Test
    public void homeGridOpensTheArtsProjectsAndTheirGrades() throws Exception {
        answer("82", "2", LiExerciseConstitutionActivityTest.TERMS);
        answer("88", "12", "{\"code\":\"0\",\"body\":[{\"id\":\"a1\",\"name\":\"器乐演奏\",\"score\":\"100\",\"range\":\"全校\"}]}");
        answer("88", "13", LiExerciseConstitutionActivityTest.GRADES);
        Activity arts = openFunction("139");
        assertTrue(arts instanceof LiSpecialityInArtsActivity);
        waitForRequest("88", "12");
        settle();
        assertTrue(request("88", "12").contains("\"type\":\"3\""));
        assertTrue(request("88", "12").contains("\"yearId\":\"y2\""));
        assertTrue(screenText(arts).contains("器乐演奏"));

        ListView rows = ((PullToRefreshListView) arts.findViewById(R.id.listview)).getRefreshableView();
        int first = rows.getHeaderViewsCount();
        rows.performItemClick(null, first, first);
        Activity detail = openNext(arts);
        waitForRequest("88", "13");
        settle();
        assertTrue(request("88", "13").contains("\"type\":\"3\""));
        String text = screenText(detail);
        assertTrue(text, text.contains("艺术特长"));
        assertTrue(text, text.contains("张小雨\n合格"));
    }
}
