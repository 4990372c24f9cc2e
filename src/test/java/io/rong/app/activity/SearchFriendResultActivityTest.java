/*
 * Tests the results screen, opened straight with a "keyword" extra, against the canned reply FOUND
 * or a failure code. openResults waits for the screen's request and then for either result rows or
 * a dialog. row() and dialogText() read what the screen shows, and teachersFound() adds the filter
 * step. A tapped row is checked through the intent that starts next, whose friendid holds the
 * person's mobile field, prefix included, not the id.
 */
package io.rong.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The people a friend search found: who is a friend already, the parent/teacher filter, failures. */
public class SearchFriendResultActivityTest extends AppTestCase {

    /**
     * One parent (type "1") and one teacher (type "2"). Each mobile starts with a letter, p or t,
     * and the tests expect that letter unchanged in friendid.
     */
    private static final String FOUND = "{\"code\":\"0\",\"body\":["
            + "{\"id\":\"6611\",\"type\":\"1\",\"photourl\":\"\",\"mobile\":\"p13900000031\",\"name\":\"孙悦妈妈\",\"address\":\"\"},"
            + "{\"id\":\"6612\",\"type\":\"2\",\"photourl\":\"\",\"mobile\":\"t13900000032\",\"name\":\"钱老师\",\"address\":\"\"}]}";

    /** The search screen's intent. */
    private static SearchFriendResultActivity openResults(String keyword) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchFriendResultActivity.class);
        intent.putExtra("keyword", keyword);
        SearchFriendResultActivity result = open(SearchFriendResultActivity.class, intent);
        // Rows are counted only after the screen has sent its query.
        waitForRequest("108", "5");
        ListView list = list(result);
        // The ListView's count includes any header and footer views, so rows exist only when the
        // count exceeds their sum. A failed search shows a dialog instead of rows, which also ends
        // the wait.
        waitFor("the people found", () -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()
                || ShadowDialog.getLatestDialog() != null);
        // row() reads the list's child views, not its adapter, so the screen is let settle before
        // they are looked at.
        settle();
        return result;
    }

    private static ListView list(SearchFriendResultActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
    }

    /**
     * Only child views that are present count. Children without a tv_friend, such as headers, are
     * skipped. Null comes back when no row shows the name, so a caller then fails on findViewById.
     */
    private static View row(SearchFriendResultActivity a, String name) {
        ListView list = list(a);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            TextView n = (TextView) v.findViewById(R.id.tv_friend);
            if (n != null && name.equals(n.getText().toString())) {
                return v;
            }
        }
        return null;
    }

    /**
     * Package-visible so SearchFriendActivityTest can read its tip dialog too. Buttons are
     * TextViews, so their labels appear in the text as well.
     */
    static String dialogText(Dialog d) {
        StringBuilder sb = new StringBuilder();
        collect(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * Depth first, one line per TextView, in child order.
     */
    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    @Test
    public void aFriendAlreadyHadIsMarkedAndOthersCanBeAdded() throws Exception {
        answer("108", "5", FOUND);
        loggedIn();
        NewConversationActivityTest.chatLoggedIn();
        // The teacher's contact has the same mobile, t13900000032, as the teacher in FOUND; the
        // parent has no contact.
        NewConversationActivityTest.contactsLoaded(
                "[{\"tomobile\":\"t13900000032\",\"friendname\":\"钱老师\",\"grouptype\":\"0\",\"friendtype\":\"2\"}]");
        SearchFriendResultActivity result = openResults("139");
        View teacher = row(result, "钱老师");
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.item_tv_isfriend).getVisibility());
        assertEquals(View.GONE, teacher.findViewById(R.id.item_btn_add).getVisibility());
        View parent = row(result, "孙悦妈妈");
        assertEquals(View.VISIBLE, parent.findViewById(R.id.item_btn_add).getVisibility());
        assertEquals(View.GONE, parent.findViewById(R.id.item_tv_isfriend).getVisibility());

        tap(parent.findViewById(R.id.tv_friend)); // the row, by the parent's name (its add button is a job of its own)
        Intent next = nextStarted(result);
        assertEquals(JoinFriendActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("孙悦妈妈", next.getStringExtra("friendName"));
        assertEquals("p13900000031", next.getStringExtra("friendid"));
        // The default is true, so this passes only if the screen put "hide" as false.
        assertFalse(next.getBooleanExtra("hide", true));
    }

    /** The results for "139", narrowed to teachers with the screen's filter. */
    private static SearchFriendResultActivity teachersFound() throws Exception {
        answer("108", "5", FOUND);
        loggedIn();
        SearchFriendResultActivity result = openResults("139");
        // Opens the filter dialog. The item at position 1 is the one that leaves only the teacher,
        // as the tests below check.
        tap(result.findViewById(R.id.result_screen));
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        // Child indexes start at the first visible position, so position 1 is child 1 minus that
        // position; with nothing scrolled it is child 1.
        tap(filter.getListView().getChildAt(1 - filter.getListView().getFirstVisiblePosition()));
        settle();
        return result;
    }

    @Test
    public void theFilterShowsOnlyTeachers() throws Exception {
        SearchFriendResultActivity result = teachersFound();
        String text = screenText(result);
        assertTrue(text, text.contains("钱老师"));
        assertFalse(text, text.contains("孙悦妈妈"));
    }

    @Test
    public void aRowTappedInTheFilteredListOpensThatPerson() throws Exception {
        SearchFriendResultActivity result = teachersFound();
        tap(row(result, "钱老师").findViewById(R.id.tv_friend));
        Intent next = nextStarted(result);
        assertEquals("钱老师", next.getStringExtra("friendName"));
        assertEquals("t13900000032", next.getStringExtra("friendid"));
    }

    @Test
    public void aFailedSearchSaysSo() throws Exception {
        // A non-zero code and no body.
        answer("108", "5", "{\"code\":\"1001\"}");
        loggedIn();
        SearchFriendResultActivity result = openResults("139");
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("查询失败！"));
        // The loading view must be gone after a failure too, not only after rows arrive.
        assertEquals(View.GONE, result.findViewById(R.id.ly_loading).getVisibility());
    }
}
