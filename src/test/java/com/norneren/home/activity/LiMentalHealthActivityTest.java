package com.norneren.home.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;

public class LiMentalHealthActivityTest extends AppTestCase {

    @Test
    public void homeGridOpensTheMentalHealthProjectsAndTheirGrades() throws Exception {
        answer("82", "2", LiExerciseConstitutionActivityTest.TERMS);
        answer("88", "12", "{\"code\":\"0\",\"body\":[{\"id\":\"m1\",\"name\":\"情绪管理\",\"score\":\"100\",\"range\":\"全校\"}]}");
        answer("88", "13", LiExerciseConstitutionActivityTest.GRADES);
        Activity mental = openFunction("138");
        assertTrue(mental instanceof LiMentalHealthActivity);
        waitForRequest("88", "12");
        settle();
        assertTrue(request("88", "12").contains("\"type\":\"4\""));
        assertTrue(request("88", "12").contains("\"yearId\":\"y2\""));
        assertTrue(screenText(mental).contains("情绪管理"));

        ListView rows = ((PullToRefreshListView) mental.findViewById(R.id.listview)).getRefreshableView();
        int first = rows.getHeaderViewsCount();
        rows.performItemClick(null, first, first);
        Activity detail = openNext(mental);
        waitForRequest("88", "13");
        settle();
        assertTrue(request("88", "13").contains("\"type\":\"4\""));
        String text = screenText(detail);
        assertTrue(text, text.contains("心理健康"));
        assertTrue(text, text.contains("张小雨\n合格"));
    }
}
