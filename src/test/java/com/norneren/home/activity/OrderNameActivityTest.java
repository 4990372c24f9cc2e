/*
 * Checks the roll-call screen opened by home grid function 74: its load request 74/3, the order in
 * which students are shown, marking a selection late with 74/4, and the empty state. ROLL holds
 * one student with state 3 and one with state 1. The student helper finds a student's tag by name
 * so a test can tap it.
 */
package com.norneren.home.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OrderNameActivityTest extends AppTestCase {

    private static final String ROLL = "{\"code\":\"0\",\"body\":[{\"tid\":\"501\",\"studentName\":\"赵一\",\"state\":\"3\"},"
            + "{\"tid\":\"502\",\"studentName\":\"钱二\",\"state\":\"1\"}]}";

    /**
     * The whole name is compared with contentEquals, so a name that is only part of another does
     * not match. A missing student fails the test with an AssertionError rather than a null tap.
     */
    private static View student(Activity roll, String name) {
        ViewGroup tags = (ViewGroup) roll.findViewById(R.id.order_flowlayout);
        for (int i = 0; i < tags.getChildCount(); i++) {
            View tag = tags.getChildAt(i);
            if (name.contentEquals(((TextView) tag.findViewById(R.id.tv_student_name)).getText())) {
                return tag;
            }
        }
        throw new AssertionError("no student " + name);
    }

    @Test
    public void homeGridOpensTheRollCallWithTheLeaveTakersFirst() throws Exception {
        answer("74", "3", ROLL);
        Activity roll = openFunction("74");
        assertTrue(roll instanceof OrderNameActivity);
        waitForRequest("74", "3");
        settle();
        // The load request names class 301 although the test never sets it.
        assertTrue(request("74", "3").contains("\"classid\":\"301\""));
        String text = screenText(roll);
        // The state 1 student is shown before the state 3 one, although the reply lists them the
        // other way round.
        assertTrue(text, text.indexOf("钱二") >= 0 && text.indexOf("钱二") < text.indexOf("赵一"));
    }

    @Test
    public void markingAStudentLateSendsThem() throws Exception {
        answer("74", "3", ROLL);
        Activity roll = openFunction("74");
        waitForRequest("74", "3");
        settle();
        tap(roll.findViewById(R.id.tv_late));
        // Marking late with nobody selected only shows a toast, and 74/4 must not be sent.
        assertTrue(ShadowToast.showedToast(roll.getString(R.string.select_student)));
        assertFalse(requested("74", "4"));

        tap(student(roll, "赵一"));
        tap(roll.findViewById(R.id.tv_late));
        waitForRequest("74", "4");
        settle();
        String sent = request("74", "4");
        // Only the tapped student goes out, with attendtype 4 for late.
        assertTrue(sent, sent.contains("\"attendtype\":\"4\"") && sent.contains("\"tid\":\"501\"") && !sent.contains("\"tid\":\"502\""));
        assertTrue(ShadowToast.showedToast(roll.getString(R.string.ok_save_success)));
    }

    @Test
    public void anEmptyClassShowsTheEmptyView() throws Exception {
        answer("74", "3", "{\"code\":\"0\",\"body\":[]}");
        Activity roll = openFunction("74");
        waitForRequest("74", "3");
        settle();
        // An empty body shows the empty view and hides the scroll view holding the tags.
        assertEquals(View.VISIBLE, roll.findViewById(R.id.empty_order_name).getVisibility());
        assertEquals(View.GONE, roll.findViewById(R.id.scrollview_order_name).getVisibility());
    }
}
