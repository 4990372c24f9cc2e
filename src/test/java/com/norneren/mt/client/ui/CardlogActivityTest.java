/*
 * Drives home function 8 against two canned swipe records: one with a mobile and opertype 0, one
 * with an empty mobile and opertype 1. openSwipes registers the reply, opens the function, checks
 * the screen type and waits until the second name is drawn, so every test starts from a filled
 * list. The tests then check the class and type in the query, that choosing a direction sends a
 * new query, and that the reminder shows only for the row with a mobile. rowOf finds a row by
 * walking the view tree.
 */
package com.norneren.mt.client.ui;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home grid 8: today's card swipes of the class, filtered by direction, and reminding a parent. */
public class CardlogActivityTest extends AppTestCase {

    /**
     * Two rows cover both directions and both mobile cases; the reminder test needs one row of
     * each kind.
     */
    private static final String SWIPES = "{\"code\":\"0\",\"cardLog\":["
            + "{\"stuname\":\"李明\",\"mobile\":\"13900000001\",\"OPERNTIME\":\"2026-12-15 07:50:00\",\"opertype\":\"0\"},"
            + "{\"stuname\":\"张小红\",\"mobile\":\"\",\"OPERNTIME\":\"2026-12-15 16:30:00\",\"opertype\":\"1\"}]}";

    private static Activity openSwipes() throws Exception {
        answer("13", "1", SWIPES);
        Activity cardlog = openFunction("8");
        assertTrue(cardlog instanceof CardlogActivity);
        waitForRequest("13", "1");
        // The wait is on the name from the last record, so both rows are drawn before any test
        // goes on.
        waitFor("the swipes", () -> screenText(cardlog).contains("张小红"));
        return cardlog;
    }

    @Test
    public void theGridOpensTodaysSwipesOfTheClass() throws Exception {
        Activity cardlog = openSwipes();
        String sent = request("13", "1");
        assertTrue(sent, sent.contains("\"classid\":\"301\"") && sent.contains("\"ctype\":\"4\""));
        assertTrue(screenText(cardlog).contains("李明"));
    }

    @Test
    public void choosingADirectionQueriesItsSwipes() throws Exception {
        Activity cardlog = openSwipes();
        // The request count is read before the tap, so the wait below ends only when a new request
        // appears; that request is taken as the last one in the list.
        int before = requests().size();
        tap(cardlog.findViewById(R.id.rb_cardlog_in));
        waitFor("the query of the entries", () -> requests().size() > before);
        String sent = requests().get(requests().size() - 1);
        // The entry-direction button must send command 13 with opertype 0.
        assertTrue(sent, sent.contains("\"cmd\":\"13\"") && sent.contains("\"opertype\":\"0\""));
    }

    @Test
    public void aParentWithAMobileCanBeReminded() throws Exception {
        // The reply for 13/2 is registered before anything else, so the reminder gets code 0,
        // which leads to the success toast awaited at the end.
        answer("13", "2", "{\"code\":\"0\"}");
        Activity cardlog = openSwipes();
        View liMing = rowOf(cardlog.getWindow().getDecorView(), "李明");
        View push = liMing.findViewById(R.id.tv_push);
        assertTrue(push.isShown());
        // The row without a mobile still has its tv_push view, but the view is hidden.
        assertTrue("no reminder without a mobile", !rowOf(cardlog.getWindow().getDecorView(), "张小红").findViewById(R.id.tv_push).isShown());
        tap(push);
        // The reminder request is sent only after the dialog's button is tapped; tapping the row's
        // button alone sends nothing.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("13", "2");
        String sent = request("13", "2");
        assertTrue(sent, sent.contains("\"name\":\"李明\"") && sent.contains("\"mobile\":\"13900000001\""));
        waitFor("the confirmation", () -> ShadowToast.showedToast("成功发送推送消息"));
    }

    /** The list row that shows this name. */
    private static View rowOf(View v, String name) {
        // findViewById also searches descendants, so an outer container would find both ids too. A
        // group counts as a row only when it holds a nickname and a tv_push and is the nickname's
        // direct parent. Outer containers fail that test and the search goes deeper.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            View nick = g.findViewById(R.id.nickname);
            if (nick != null && g.findViewById(R.id.tv_push) != null && nick.getParent() == g
                    && name.contentEquals(((TextView) nick).getText())) {
                return g;
            }
            // Children are searched depth-first in order and the first match is returned. If two
            // rows show the same name, the upper one wins; if none does, the result is null.
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = rowOf(g.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
