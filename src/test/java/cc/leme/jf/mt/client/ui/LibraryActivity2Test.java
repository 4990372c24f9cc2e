/*
 * Tests the class library loans from home grid entry 34. It covers the loan list fetched with
 * command 36, action 4, its empty view, and a loan's detail screen. In the detail, comments come
 * from action 8, a new comment is sent with action 7, a praise with action 6, and the praiser list
 * with action 5. openLoan queues the list and comment answers and taps the first data row, so each
 * detail test starts from one loaded loan with one comment.
 */
package cc.leme.jf.mt.client.ui;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Home grid 34: the class's library loans. */
public class LibraryActivity2Test extends AppTestCase {

    private static final String LOANS = "{\"code\":\"0\",\"body\":[{\"id\":\"3\",\"nickname\":\"李明\",\"bookname\":\"西游记\","
            + "\"borrowdate\":\"2026-12-01 10:00:00\",\"returndate\":\"\"}]}";

    @Test
    public void theGridOpensTheClasssLoans() throws Exception {
        answer("36", "4", LOANS);
        Activity library = openFunction("34");
        assertTrue(library instanceof LibraryActivity2);
        waitForRequest("36", "4");
        waitFor("the loans", () -> screenText(library).contains("西游记"));
        String sent = request("36", "4");
        // The loan query must carry the selected class 301 and a state of "0".
        assertTrue(sent, sent.contains("\"classid\":\"301\"") && sent.contains("\"state\":\"0\""));
        String shown = screenText(library);
        // The book name is shown wrapped in title marks, not as the raw field.
        assertTrue(shown, shown.contains("《西游记》"));
        assertTrue(shown, shown.contains("未返还"));
    }

    @Test
    public void noLoansShowTheEmptyView() throws Exception {
        answer("36", "4", "{\"code\":\"0\",\"body\":[]}");
        Activity library = openFunction("34");
        waitForRequest("36", "4");
        // An empty body must reveal the empty view instead of leaving a blank list.
        waitFor("the empty view", () -> library.findViewById(R.id.empty_list_item).getVisibility() == View.VISIBLE);
    }

    /** Opens the loan of the list in its detail screen. */
    private static Activity openLoan() throws Exception {
        answer("36", "4", LOANS);
        answer("36", "8", "{\"code\":\"0\",\"body\":[{\"id\":\"71\",\"name\":\"李明家长\",\"content\":\"孩子很喜欢这本书\","
                + "\"opertime\":\"2026-12-02 20:00:00\"}]}");
        Activity library = openFunction("34");
        waitFor("the loans", () -> screenText(library).contains("西游记"));
        ListView rows = ((PullToRefreshListView) library.findViewById(R.id.listview)).getRefreshableView();
        // Starting from the header count makes the tap land on the first loan whatever headers the
        // list has; subtracting the first visible position converts that to a child index.
        int first = rows.getHeaderViewsCount();
        tap(rows.getChildAt(first - rows.getFirstVisiblePosition()));
        Activity loan = openNext(library);
        assertTrue(loan instanceof LibraryDetailActivity);
        waitFor("the comments", () -> screenText(loan).contains("孩子很喜欢这本书"));
        return loan;
    }

    @Test
    public void aLoanShowsItsBookAndComments() throws Exception {
        Activity loan = openLoan();
        // The comments are requested with the loan's id 3 from the list row.
        assertTrue(request("36", "8").contains("\"id\":\"3\""));
        String shown = screenText(loan);
        assertTrue(shown, shown.contains("《西游记》") && shown.contains("学生姓名：李明") && shown.contains("未返还"));
    }

    @Test
    public void theTeachersCommentIsSentAndTheCommentsReload() throws Exception {
        answer("36", "7", "{\"code\":\"0\"}");
        Activity loan = openLoan();
        ((TextView) loan.findViewById(R.id.et_content)).setText("读后感写得很好");
        tap(loan.findViewById(R.id.tv_send));
        waitForRequest("36", "7");
        String sent = request("36", "7");
        // A sent comment carries the loan id, the text and the logged-in teacher's name.
        assertTrue(sent, sent.contains("\"id\":\"3\"") && sent.contains("\"content\":\"读后感写得很好\"") && sent.contains("\"name\":\"王晓梅\""));
        // A second comments request shows the list was reloaded after sending: one on open, one
        // after the send.
        waitFor("the comments to reload", () -> requests().stream().filter(r -> r.contains("\"cmd\":\"36\"") && r.contains("\"action\":\"8\"")).count() == 2);
    }

    @Test
    public void aPraiseShowsWhoPraised() throws Exception {
        answer("36", "6", "{\"code\":\"0\"}");
        // The praiser list answer is what makes the praiser's name appear after a successful
        // praise.
        answer("36", "5", "{\"code\":\"0\",\"body\":[{\"id\":\"20001\",\"name\":\"王晓梅\"}]}");
        Activity loan = openLoan();
        tap(loan.findViewById(R.id.ll_praise));
        waitForRequest("36", "6");
        // The praise request must carry uid 20001.
        assertTrue(request("36", "6").contains("\"uid\":\"20001\""));
        waitFor("the praise", () -> ShadowToast.showedToast("点赞成功"));
        waitFor("who praised", () -> screenText(loan).contains("王晓梅"));
    }

    @Test
    public void aSecondPraiseIsRefused() throws Exception {
        // Code 1035 has to give the duplicate-praise toast.
        answer("36", "6", "{\"code\":\"1035\"}");
        Activity loan = openLoan();
        tap(loan.findViewById(R.id.ll_praise));
        waitForRequest("36", "6");
        waitFor("the refusal", () -> ShadowToast.showedToast("不能重复点赞！"));
    }
}
