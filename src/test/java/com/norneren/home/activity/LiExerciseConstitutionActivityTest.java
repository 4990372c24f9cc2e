/*
 * Tests the exercise-and-constitution literacy screen of function 137 and shares its helpers with
 * other literacy screens. Terms load from 82/2, then the projects for one type and term load from
 * 88/12 using the second term, y2. Tapping a project opens its grades from 88/13; a term popup
 * reloads the projects; publishing sends 88/14 after a confirm dialog. projectsAndTheirGradesShow
 * runs that list-and-grades path for any function, type and title, while openExercise stops once
 * this screen's project list has loaded.
 */
package com.norneren.home.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LiExerciseConstitutionActivityTest extends AppTestCase {

    static final String TERMS = "{\"code\":\"0\",\"body\":[{\"id\":\"y1\",\"year\":\"2025-2026\",\"semesterNo\":\"下学期\",\"status\":\"1\"},"
            + "{\"id\":\"y2\",\"year\":\"2026-2027\",\"semesterNo\":\"上学期\",\"status\":\"0\"}]}";
    static final String PROJECTS = "{\"code\":\"0\",\"body\":[{\"id\":\"p1\",\"name\":\"一分钟跳绳\",\"score\":\"100\",\"range\":\"一年级\"}]}";
    /**
     * The three grade rows cover a pass at 100, a fail at 80 whose empty studentName falls back to
     * the nickname, and -1 for not taking part.
     */
    static final String GRADES = "{\"code\":\"0\",\"body\":[{\"id\":\"5001\",\"studentName\":\"张小雨\",\"score\":\"100\"},"
            + "{\"id\":\"5002\",\"studentName\":\"\",\"nickname\":\"鸣鸣\",\"score\":\"80\"},{\"id\":\"5003\",\"studentName\":\"陈思远\",\"score\":\"-1\"}]}";

    /**
     * Opens a literacy function of the home grid: its projects of this type for the current term show, and the first
     * opens the grades of its students under the project kind's title.
     */
    static void projectsAndTheirGradesShow(String function, Class<? extends Activity> screen, String type, String project,
            String title) throws Exception {
        answer("82", "2", TERMS);
        // The project name is spliced into the reply so the helper can find it on the list screen.
        answer("88", "12", "{\"code\":\"0\",\"body\":[{\"id\":\"q1\",\"name\":\"" + project + "\",\"score\":\"100\",\"range\":\"全校\"}]}");
        answer("88", "13", GRADES);
        Activity projects = openFunction(function);
        assertTrue(screen.isInstance(projects));
        waitForRequest("88", "12");
        settle();
        // The list query must carry the type of the function under test, together with the term
        // y2.
        assertTrue(request("88", "12").contains("\"type\":\"" + type + "\""));
        assertTrue(request("88", "12").contains("\"yearId\":\"y2\""));
        assertTrue(screenText(projects).contains(project));

        ListView rows = ((PullToRefreshListView) projects.findViewById(R.id.listview)).getRefreshableView();
        int first = rows.getHeaderViewsCount();
        // The header count is subtracted so the first project is tapped, not the pull header.
        tap(rows.getChildAt(first - rows.getFirstVisiblePosition()));
        Activity detail = openNext(projects);
        waitForRequest("88", "13");
        settle();
        // The grade query repeats the same type, so the detail screen knows which kind of project
        // it shows.
        assertTrue(request("88", "13").contains("\"type\":\"" + type + "\""));
        String text = screenText(detail);
        assertTrue(text, text.contains(title));
        // Student 5001, with a score of 100, must show as passed on the line after the name.
        assertTrue(text, text.contains("张小雨\n合格"));
    }

    static Activity openExercise() throws Exception {
        answer("82", "2", TERMS);
        answer("88", "12", PROJECTS);
        Activity exercise = openFunction("137");
        assertTrue(exercise instanceof LiExerciseConstitutionActivity);
        waitForRequest("88", "12");
        settle();
        return exercise;
    }

    @Test
    public void homeGridOpensTheProjectsOfTheCurrentTerm() throws Exception {
        Activity exercise = openExercise();
        String list = request("88", "12");
        assertTrue(list, list.contains("\"yearId\":\"y2\""));
        // This screen asks for type 2.
        assertTrue(list, list.contains("\"type\":\"2\""));
        String text = screenText(exercise);
        assertTrue(text, text.contains("2026-2027上学期"));
        assertTrue(text, text.contains("一分钟跳绳"));
    }

    @Test
    public void pickingAnotherTermReloadsItsProjects() throws Exception {
        Activity exercise = openExercise();
        tap(exercise.findViewById(R.id.tv_current_year));
        // The term picker is a PopupWindow, not an activity, so it is fetched from the
        // application's shadow.
        PopupWindow terms = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        int before = requests().size();
        // Child 0 of the popup's list is the first term, y1.
        tap(((ListView) terms.getContentView()).getChildAt(0 - ((ListView) terms.getContentView()).getFirstVisiblePosition()));
        waitFor("the first term's projects", () -> requests().size() > before);
        // The request count only shows that something was sent; the body must name y1 to prove the
        // projects were reloaded for the picked term.
        assertTrue(request("88", "12").contains("\"yearId\":\"y1\""));
        assertTrue(screenText(exercise).contains("2025-2026下学期"));
    }

    @Test
    public void generatingTheEvaluationAsksForTheCurrentTerm() throws Exception {
        Activity exercise = openExercise();
        tap(exercise.findViewById(R.id.tv_publish));
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(confirm.findViewById(R.id.delete_button));
        waitForRequest("88", "14");
        settle();
        // Generation is requested for the term on screen, y2.
        assertTrue(request("88", "14").contains("\"yearId\":\"y2\""));
        assertTrue(ShadowToast.showedToast("生成成功"));
    }

    @Test
    public void aFailedGenerationSaysSo() throws Exception {
        Activity exercise = openExercise();
        // This reply replaces the default one before the confirm, so the failure toast must
        // appear.
        answer("88", "14", "{\"code\":\"1\"}");
        tap(exercise.findViewById(R.id.tv_publish));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("88", "14");
        settle();
        assertTrue(ShadowToast.showedToast("生成失败"));
    }

    @Test
    public void aProjectShowsWhoPassedInTheSelectedClass() throws Exception {
        // The grade reply is queued before openExercise, which answers only 82/2 and 88/12, so it
        // stays in place.
        answer("88", "13", GRADES);
        Activity exercise = openExercise();
        ListView rows = ((PullToRefreshListView) exercise.findViewById(R.id.listview)).getRefreshableView();
        int first = rows.getHeaderViewsCount();
        tap(rows.getChildAt(first - rows.getFirstVisiblePosition()));
        Activity detail = openNext(exercise);
        assertTrue(detail instanceof LiteracyProjectDetailActivity);
        waitForRequest("88", "13");
        settle();
        String grades = request("88", "13");
        // The project's id p1 is sent as level, and the class as classId 301.
        assertTrue(grades, grades.contains("\"level\":\"p1\""));
        assertTrue(grades, grades.contains("\"classId\":\"301\""));
        String text = screenText(detail);
        assertTrue(text, text.contains("运动体质"));
        // The header shows the project name with its score followed by 学分.
        assertTrue(text, text.contains("一分钟跳绳（100学分）"));
        assertTrue(text, text.contains("张小雨\n合格"));
        assertTrue(text, text.contains("鸣鸣\n不合格"));
        assertTrue(text, text.contains("陈思远\n没参加"));
        // No text may read null, which would happen if the row with an empty studentName did not
        // fall back to its nickname.
        assertFalse(text, text.contains("null"));
    }
}
