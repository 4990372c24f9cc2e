/*
 * Drives the class results screen from home grid entry 3 against a scripted server. Each test
 * queues an answer for a command and action pair, opens the screen, waits for that request, and
 * then checks both the request body and the screen text. The class-switch test chains three
 * things: the results screen, the class picker it starts, and the application's selected class.
 * The picker's result is handed back by hand, because the picker activity is built separately from
 * the intent the results screen started.
 */
package cc.leme.jf.mt.client.ui;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Home grid 3: the class's test results. */
public class FindGradeActivityTest extends AppTestCase {

    @Test
    public void theGridOpensTheSelectedClasssResults() throws Exception {
        // The answer has to be queued before the screen opens, because the screen sends its
        // request as soon as it starts.
        answer("32", "1", "{\"code\":\"0\",\"achieve\":[{\"stuname\":\"李明\",\"course\":\"数学\",\"score\":\"96\",\"testname\":\"期中考试\"}]}");
        Activity grades = openFunction("3");
        assertTrue(grades instanceof FindGradeActivity);
        waitForRequest("32", "1");
        waitFor("the results", () -> screenText(grades).contains("李明"));
        // The request must name class 301, which is the selected class this suite starts with.
        assertTrue(request("32", "1").contains("\"classid\":\"301\""));
        String shown = screenText(grades);
        assertTrue(shown, shown.contains("李明"));
        assertTrue(shown, shown.contains("96"));
    }

    @Test
    public void anErrorCodeTellsTheTeacher() throws Exception {
        // Any code other than "0" counts as a failure; here 1001 has to end in the generic
        // request-failed toast.
        answer("32", "1", "{\"code\":\"1001\"}");
        Activity grades = openFunction("3");
        waitForRequest("32", "1");
        waitFor("the error message", () -> ShadowToast.showedToast(grades.getString(R.string.request_data_failed)));
    }

    @Test
    public void choosingAnotherClassShowsItsResults() throws Exception {
        answer("32", "1", "{\"code\":\"0\",\"achieve\":[{\"stuname\":\"李明\",\"course\":\"数学\",\"score\":\"96\",\"testname\":\"期中考试\"}]}");
        answer("97", "5", "{\"code\":\"0\",\"body\":[{\"id\":\"1\",\"division\":\"小学\",\"gradename\":\"一年级\",\"classinfo\":["
                + "{\"classid\":\"301\",\"cname\":\"一年级(1)班\"},{\"classid\":\"302\",\"cname\":\"一年级(2)班\"}]}]}");
        Activity grades = openFunction("3");
        waitFor("the results", () -> screenText(grades).contains("李明"));
        tap(grades.findViewById(R.id.tv_class_name));
        Intent pick = nextStarted(grades);
        // The picker is built from the intent the results screen started, so it loads its grades
        // and classes from the answer queued for command 97, action 5.
        Activity picker = open(SelClassesByGradeActivity.class, pick);
        waitFor("the classes", () -> screenText(picker).contains("一年级(2)班"));
        tap(findText(picker, "一年级(2)班"));
        assertTrue(picker.isFinishing());
        // Tapping a class stores it as the application's selected class before the results screen
        // receives anything.
        assertEquals("302", LemiApp.getInstance().getSelClass().getClassid());
        // The answer is swapped before the result is delivered, so the reload shows a different
        // student and the wait can tell the new list from the old one.
        answer("32", "1", "{\"code\":\"0\",\"achieve\":[{\"stuname\":\"周杰\",\"course\":\"语文\",\"score\":\"88\",\"testname\":\"期中考试\"}]}");
        // The requests recorded so far are counted, so that only the requests sent after the
        // result are searched for class 302.
        int before = requests().size();
        shadowOf(grades).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor("the other class's results", () -> screenText(grades).contains("周杰"));
        assertTrue(requests().subList(before, requests().size()).toString().contains("\"classid\":\"302\""));
        assertEquals("一年级(2)班", ((TextView) grades.findViewById(R.id.tv_class_name)).getText().toString());
    }
}
