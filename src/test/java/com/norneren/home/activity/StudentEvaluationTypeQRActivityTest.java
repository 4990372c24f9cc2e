/*
 * Tests the scan-based evaluation that function 61 opens. Tapping a type starts CaptureActivity,
 * and scanFor hands the scanned text back as the scanner's result. A student card's content is
 * sent unchanged as encodeMsg in 72/9, and the student found opens
 * StudentEvaluationQREditActivity, which sends every item's rating in 96/19 once a confirm dialog
 * is accepted. Content that is not a student card is refused with error_scan_fail before any 72/9
 * request, and an error code on 72/9 gives a not-found toast.
 */
package com.norneren.home.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.Zxing.bc.CaptureActivity;
import com.norneren.util.Base64Utils;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StudentEvaluationTypeQRActivityTest extends AppTestCase {

    /**
     * Taps the first type, checks that the started intent targets CaptureActivity, then delivers
     * RESULT_SCAN with the content extra, as the scanner returns it; it returns the same types
     * activity.
     */
    private Activity scanFor(Activity types, String content) throws Exception {
        ListView list = ((PullToRefreshListView) types.findViewById(R.id.listview)).getRefreshableView();
        tap(list.getChildAt(1 - list.getFirstVisiblePosition()));
        Intent scan = nextStarted(types);
        assertTrue(scan.getComponent().getClassName().endsWith("CaptureActivity"));
        shadowOf(types).receiveResult(scan, CaptureActivity.RESULT_SCAN, new Intent().putExtra("content", content));
        return types;
    }

    @Test
    public void homeGridOpensTheTypesAndAScannedStudentCardIsRated() throws Exception {
        answer("96", "6", StudentEvaluationTypeActivityTest.TYPES);
        answer("72", "9", "{\"code\":\"0\",\"tid\":\"501\",\"nickname\":\"赵一\",\"classid\":\"301\",\"cname\":\"一年级(1)班\"}");
        Activity types = openFunction("61");
        assertTrue(types instanceof StudentEvaluationTypeQRActivity);
        waitForRequest("96", "6");
        settle();
        assertTrue(screenText(types).contains("文明礼仪"));

        String card = Base64Utils.encode("1", "100", "501", "赵一"); // the code the student's card carries
        scanFor(types, card);
        waitForRequest("72", "9");
        settle();
        // The encoded card may contain line breaks, which the JSON request carries escaped, so the
        // expected text escapes them the same way.
        assertTrue(request("72", "9").contains("\"encodeMsg\":\"" + card.replace("\n", "\\n") + "\""));
        Activity edit = openNext(types);
        assertTrue(edit instanceof StudentEvaluationQREditActivity);
        String text = screenText(edit);
        assertTrue(text, text.contains("文明礼仪") && text.contains("赵一") && text.contains("主动问好") && text.contains("乱扔垃圾"));

        // ll_comment holds one row for each small class in TYPES order, so child 0 is item 111.
        ViewGroup items = (ViewGroup) edit.findViewById(R.id.ll_comment);
        ((RatingBar) items.getChildAt(0).findViewById(R.id.rbar_item_score)).setRating(4);
        tap(edit.findViewById(R.id.btn_sure));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // In this confirm dialog, delete_button is the button that accepts the save.
        tap(confirm.findViewById(R.id.delete_button));
        waitForRequest("96", "19");
        settle();
        String sent = request("96", "19");
        // The rated item 111 is sent with level 4, and the untouched item 112 with level 0.
        assertTrue(sent, sent.contains("\"tid\":\"501\"") && sent.contains("\"pid\":\"11\"")
                && sent.contains("\"mid\":\"111\"") && sent.contains("\"level\":\"4\"") && sent.contains("\"level\":\"0\""));
        assertTrue(ShadowToast.showedToast("保存成功"));
    }

    @Test
    public void aCodeThatIsNoStudentCardIsRefusedWithoutAsking() throws Exception {
        answer("96", "6", StudentEvaluationTypeActivityTest.TYPES);
        Activity types = openFunction("61");
        waitForRequest("96", "6");
        settle();
        // A string that is not an encoded card is refused at once, and no 72/9 request is sent.
        scanFor(types, "aHR0cDovL2V4YW1wbGUuY29t");
        assertTrue(ShadowToast.showedToast(types.getString(R.string.error_scan_fail)));
        assertFalse(requested("72", "9"));
    }

    @Test
    public void aWebAddressCodeIsRefusedWithoutAsking() throws Exception {
        answer("96", "6", StudentEvaluationTypeActivityTest.TYPES);
        Activity types = openFunction("61");
        waitForRequest("96", "6");
        settle();
        scanFor(types, "http://www.example.com/a"); // a web address, no card
        assertTrue(ShadowToast.showedToast(types.getString(R.string.error_scan_fail)));
        assertFalse(requested("72", "9"));
    }

    @Test
    public void aCardTheSchoolDoesNotKnowShowsNotFound() throws Exception {
        answer("96", "6", StudentEvaluationTypeActivityTest.TYPES);
        answer("72", "9", "{\"code\":\"1001\"}");
        Activity types = openFunction("61");
        waitForRequest("96", "6");
        settle();
        // A well-formed card for an id that the canned 72/9 answer rejects with an error code,
        // which leads to the not-found toast.
        scanFor(types, Base64Utils.encode("1", "100", "999", "无名"));
        waitForRequest("72", "9");
        settle();
        assertTrue(ShadowToast.showedToast("未查询到学生信息"));
    }
}
