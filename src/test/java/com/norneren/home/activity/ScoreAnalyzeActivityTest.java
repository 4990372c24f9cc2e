/*
 * Exercises the score analysis screen that function 76 opens. It asks 88/1 for the conditions
 * (years, exams, and grades with their classes), then sends 88/2 with the first year, exam and
 * grade and shows the grade section. Picking a class from the class menu sends 88/2 again with
 * that classid and swaps to the class section. An error code on 88/1 stops the screen before any
 * analysis request.
 */
package com.norneren.home.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;

public class ScoreAnalyzeActivityTest extends AppTestCase {

    /**
     * One year, one exam and one grade that holds two classes, ids 301 and 302.
     */
    private static final String CONDITIONS = "{\"code\":\"0\",\"school_year\":[{\"yearid\":\"26\",\"year\":\"2026学年\"}],"
            + "\"exam_info\":[{\"exam_id\":\"5\",\"exam_type\":\"期中考试\"}],"
            + "\"classInfo\":[{\"gradeid\":\"1\",\"gradename\":\"一年级\",\"classlist\":[{\"classid\":\"301\",\"classname\":\"一年级(1)班\"},"
            + "{\"classid\":\"302\",\"classname\":\"一年级(2)班\"}]}]}";
    /**
     * The same analysis answer serves both the grade and the class requests, so only the sent ids
     * and the visible section tell the two cases apart.
     */
    private static final String ANALYSIS = "{\"code\":\"0\",\"zjf\":[{\"classname\":\"一年级(1)班\",\"score\":\"85.5\"},"
            + "{\"classname\":\"一年级(2)班\",\"score\":\"82\"}],\"zjfljc\":[{\"classname\":\"一年级(1)班\",\"score_ljc\":\"1.7\"}],"
            + "\"StuNumber\":[{\"classname\":\"一年级(1)班\",\"total\":\"40\",\"canping\":\"39\",\"quekao\":\"1\"}],"
            + "\"gkljc\":[{\"course\":\"语文\",\"score_ljc\":\"2.1\"}],"
            + "\"ScoreLeavel\":[{\"course\":\"语文\",\"eq100\":\"2\",\"lt100\":\"10\",\"lt90\":\"15\",\"lt80\":\"8\",\"lt70\":\"3\",\"lt60\":\"1\"}]}";

    @Test
    public void homeGridOpensTheGradeAnalysisOfTheFirstYearExamAndGrade() throws Exception {
        answer("88", "1", CONDITIONS);
        answer("88", "2", ANALYSIS);
        Activity analysis = openFunction("76");
        assertTrue(analysis instanceof ScoreAnalyzeActivity);
        waitForRequest("88", "2");
        settle();
        String req = request("88", "2");
        // With no class chosen, the request has no classid key at all.
        assertTrue(req, req.contains("\"yearid\":\"26\"") && req.contains("\"gradeid\":\"1\"") && req.contains("\"examid\":\"5\"")
                && !req.contains("\"classid\""));
        String text = screenText(analysis);
        // Titles join the grade name, the year in parentheses and the exam type; 39 comes from the
        // canping count.
        assertTrue(text, text.contains("一年级(2026学年)期中考试总均分") && text.contains("一年级(2026学年)期中考试参加情况")
                && text.contains("39"));
        assertEquals(View.VISIBLE, analysis.findViewById(R.id.ly_grade_analyze).getVisibility());
        assertEquals(View.GONE, analysis.findViewById(R.id.ly_class_analyze).getVisibility());
    }

    @Test
    public void pickingAClassAsksForItsAnalysisAndShowsTheClassPart() throws Exception {
        answer("88", "1", CONDITIONS);
        answer("88", "2", ANALYSIS);
        Activity analysis = openFunction("76");
        waitForRequest("88", "2");
        settle();
        tap(findText(analysis, "班级"));
        // The drop-down is found by its no-limit entry.
        ListView classes = menu(analysis.getWindow().getDecorView(), "不限");
        assertNotNull(classes);
        // The request count is taken before the tap, so the wait ends only on the request the tap
        // sends and not on the earlier grade request.
        int before = requests().size();
        // Position 2 is the second class, 302; the no-limit entry is at position 0.
        tap(classes.getChildAt(2 - classes.getFirstVisiblePosition()));
        waitFor("the class analysis", () -> requests().size() > before);
        settle();
        String req = request("88", "2");
        assertTrue(req, req.contains("\"classid\":\"302\""));
        assertEquals(View.VISIBLE, analysis.findViewById(R.id.ly_class_analyze).getVisibility());
        assertEquals(View.GONE, analysis.findViewById(R.id.ly_grade_analyze).getVisibility());
        assertTrue(screenText(analysis).contains("一年级(2)班(2026学年)期中考试各科成绩分数段"));
    }

    @Test
    public void aSchoolWithoutExamsAsksForNoAnalysis() throws Exception {
        // A non-zero code with no condition arrays leaves nothing to ask for, so no 88/2 request
        // is sent.
        answer("88", "1", "{\"code\":\"1001\"}");
        Activity analysis = openFunction("76");
        waitForRequest("88", "1");
        settle();
        assertFalse(requested("88", "2"));
    }
}
