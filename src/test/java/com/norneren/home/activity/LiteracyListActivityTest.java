/*
 * Tests the literacy rule list opened from home function 136, and provides helpers that other
 * grading tests reuse. answerLiteracy queues the semester, category, teacher-role and rule
 * replies. openLiteracy opens the screen and waits for the rule list, and tapRule taps a rule row
 * by its title. The tests check the filters in the list request and the switch to everyone's
 * rules. They also check that only a rule of a course the teacher manages opens its students as
 * editable.
 */
package com.norneren.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;

public class LiteracyListActivityTest extends AppTestCase {

    /** Two rules of the Chinese course (8, which the teacher manages) and one of music (9). */
    static void answerLiteracy() throws Exception {
        // Of the two semesters, the tests expect the screen to pick y2 (status "0") and to show it
        // as "2026-2027上学期".
        answer("82", "2", "{\"code\":\"0\",\"body\":[{\"id\":\"y1\",\"year\":\"2025-2026\",\"semesterNo\":\"上学期\",\"status\":\"1\"},"
                + "{\"id\":\"y2\",\"year\":\"2026-2027\",\"semesterNo\":\"上学期\",\"status\":\"0\"}]}");
        answer("88", "23", "{\"code\":\"0\",\"body\":[{\"id\":\"q1\",\"name\":\"学业水平\"},{\"id\":\"q2\",\"name\":\"艺术素养\"}]}");
        // Role 6, with class 302 as head-teacher class and a managed course 8 in it, is what makes
        // rule r1 (course 8) editable and r2 (course 9) read-only.
        answer("88", "22", "{\"code\":\"0\",\"body\":[{\"role\":\"6\",\"htClassIdArray\":[{\"classId\":\"302\",\"className\":\"一年级(2)班\"}],"
                + "\"managerCourses\":[{\"classId\":\"302\",\"className\":\"一年级(2)班\",\"courseId\":\"8\",\"courseName\":\"语文\"}]}]}");
        // r1 is scored out of 10 and takes a comment (qe3IsComment 1), which
        // LiteracyCommentActivityTest relies on; r2 has neither field.
        answer("88", "19", "{\"code\":\"0\",\"body\":["
                + "{\"qeId\":\"q1\",\"qe2Id\":\"a\",\"qe2Name\":\"语文学习\",\"qe2CourseId\":\"8\",\"qe3Id\":\"r1\",\"qe3Title\":\"朗读\",\"qe3Remark\":\"能流利朗读课文\","
                + "\"qe3Score\":\"10\",\"qe3IsComment\":\"1\",\"qe3Commenters\":\"4\",\"qe3Method\":\"1\",\"qe3Exam\":\"0\",\"status\":\"0\"},"
                + "{\"qeId\":\"q1\",\"qe2Id\":\"b\",\"qe2Name\":\"音乐欣赏\",\"qe2CourseId\":\"9\",\"qe3Id\":\"r2\",\"qe3Title\":\"识谱\",\"qe3Remark\":\"能识简谱\","
                + "\"qe3Commenters\":\"4\",\"qe3Method\":\"1\",\"qe3Exam\":\"0\",\"status\":\"0\"}]}");
    }

    /**
     * The replies must be queued before the screen opens, since it sends its requests on creation;
     * settling after 88/19 lets the list rows get built.
     */
    static Activity openLiteracy() throws Exception {
        answerLiteracy();
        Activity literacy = openFunction("136");
        assertTrue(literacy instanceof LiteracyListActivity);
        waitForRequest("88", "19");
        settle();
        return literacy;
    }

    /** Taps the rule of this title in the list. */
    static void tapRule(Activity literacy, String title) throws Exception {
        // The pull-to-refresh widget wraps the ListView that actually holds the rows, so rows are
        // read from its refreshable view.
        ListView list = ((PullToRefreshListView) literacy.findViewById(R.id.listview)).getRefreshableView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows without an ll_qe3 container (such as headers) hold no rules and are skipped.
            ViewGroup rules = (ViewGroup) row.findViewById(R.id.ll_qe3);
            if (rules == null) {
                continue;
            }
            for (int j = 0; j < rules.getChildCount(); j++) {
                View rule = rules.getChildAt(j);
                // The match is a substring test on all text in the rule view, so the first rule
                // whose text contains the title wins.
                if (screenTextOf(rule).contains(title)) {
                    tap(rule.findViewById(R.id.tv_title));
                    return;
                }
            }
        }
        // Reaching this point means no visible row had the rule, so the test fails with its title.
        throw new AssertionError("no rule " + title);
    }

    /**
     * Collects text depth-first, with one newline after each TextView, so that a match can be made
     * against everything a rule row shows.
     */
    private static String screenTextOf(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.widget.TextView) {
            sb.append(((android.widget.TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(screenTextOf(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void homeGridOpensMyRulesOfTheCurrentSemesterAndMyClass() throws Exception {
        Activity literacy = openLiteracy();
        String list = request("88", "19");
        // The first load asks for the chosen semester y2, the teacher's class 302 and type 1, the
        // teacher's own rules.
        assertTrue(list, list.contains("\"yearId\":\"y2\""));
        assertTrue(list, list.contains("\"classId\":\"302\""));
        assertTrue(list, list.contains("\"type\":\"1\""));
        String text = screenText(literacy);
        assertTrue(text, text.contains("我的素养管理"));
        assertTrue(text, text.contains("2026-2027上学期"));
        assertTrue(text, text.contains("一年级(2)班"));
        assertTrue(text, text.contains("语文学习"));
        assertTrue(text, text.contains("能流利朗读课文"));
        assertTrue(text, text.contains("学业水平"));
    }

    @Test
    public void switchingToAllAsksForEveryonesRules() throws Exception {
        Activity literacy = openLiteracy();
        int before = requests().size();
        // tv_right switches to all rules; 88/19 was already sent once, so the wait is on the
        // request count growing rather than on the key.
        tap(literacy.findViewById(R.id.tv_right));
        waitFor("the list of all", () -> requests().size() > before);
        settle();
        assertTrue(request("88", "19").contains("\"type\":\"2\""));
        // The all-rules request drops the qeId filter along with changing type to 2.
        assertFalse(request("88", "19").contains("qeId"));
        assertTrue(screenText(literacy).contains("素养管理"));
        assertFalse(screenText(literacy).contains("我的素养管理"));
    }

    @Test
    public void aRuleOfMyCourseOpensItsStudentsForGrading() throws Exception {
        // A score of -1 means the student has no grade yet, and the list shows it as 未评价.
        answer("88", "21", "{\"code\":\"0\",\"body\":[{\"stuId\":\"5001\",\"stuNo\":\"20260101\",\"stuName\":\"张小雨\",\"score\":\"-1\"}]}");
        Activity literacy = openLiteracy();
        tapRule(literacy, "朗读");
        Intent next = nextStarted(literacy);
        // r1 belongs to managed course 8, so the student screen is started with editable true.
        assertTrue(next.getBooleanExtra("editable", false));
        Activity students = open(LiteracyStudentActivity.class, next);
        waitForRequest("88", "21");
        settle();
        String grades = request("88", "21");
        assertTrue(grades, grades.contains("\"qe3Id\":\"r1\""));
        assertTrue(grades, grades.contains("\"classId\":\"302\""));
        String text = screenText(students);
        assertTrue(text, text.contains("张小雨"));
        assertTrue(text, text.contains("未评价"));
    }

    @Test
    public void aRuleOfAnotherCourseOpensReadOnly() throws Exception {
        Activity literacy = openLiteracy();
        tapRule(literacy, "识谱");
        Intent next = nextStarted(literacy);
        assertEquals(LiteracyStudentActivity.class.getName(), next.getComponent().getClassName());
        // The default here is true, so a false result proves the extra was sent as false and not
        // simply left out.
        assertFalse(next.getBooleanExtra("editable", true));
    }
}
