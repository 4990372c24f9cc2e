/*
 * Tests the booking form reached from the booking list of entry "152". A new booking is sent as
 * "116"/"2" with the chosen room, title and times, and nothing is sent while content is missing. A
 * principal approves a pending booking with "116"/"3". pickTime and confirm drive the time dialog
 * and the confirm dialog that the form opens before it sends.
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MeetingRoomApplyEditActivityTest extends SchoolTestCase {

    /**
     * One pending booking (status "0") made by another teacher, and two rooms; the second room, id
     * 5, is the one the new booking picks.
     */
    private static final String BOOKINGS = "{\"code\":\"0\",\"body\":[{\"id\":\"2\",\"title\":\"教研会\",\"status\":\"0\",\"content\":\"三年级语文教研\","
            + "\"roomid\":\"1\",\"roomname\":\"多功能厅\",\"startime\":\"14:00\",\"endtime\":\"15:00\",\"datetime\":\"2026-12-16\","
            + "\"teacherid\":\"20002\",\"teachername\":\"刘建国\"}],\"meettingroom\":[{\"id\":\"1\",\"roomname\":\"多功能厅\"},{\"id\":\"5\",\"roomname\":\"录播教室\"}]}";

    /**
     * Taps the labelled row and sets the latest TimePickerDialog before pressing OK; 8 and 0 must
     * later appear as "08:00" in the request.
     */
    private static void pickTime(Activity form, String row, int hour, int minute) throws Exception {
        tap(findText(form, row));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * The confirm dialog's go-ahead button has the id delete_button; the request is sent only
     * after it is tapped.
     */
    private static void confirm() {
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
    }

    @Test
    public void theTeacherBooksARoom() throws Exception {
        answer("116", "1", BOOKINGS);
        answer("116", "2", "{\"code\":\"0\"}");
        Activity bookings = openFunction("152");
        waitForRequest("116", "1");
        settle();
        tap(bookings.findViewById(R.id.tv_right));
        Activity form = openNext(bookings);
        assertTrue(form instanceof MeetingRoomApplyEditActivity);
        ((EditText) form.findViewById(R.id.et_theme)).setText("公开课");
        ((EditText) form.findViewById(R.id.et_content)).setText("数学公开课录像");
        tap(findText(form, "功能室"));
        // Item 1 is the second room of the reply, so the request below must carry fid "5".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(screenText(form).contains("录播教室"));
        pickTime(form, "开始时间", 8, 0);
        pickTime(form, "结束时间", 9, 0);
        tap(form.findViewById(R.id.tv_right));
        confirm();
        waitForRequest("116", "2");
        settle();
        String sent = request("116", "2");
        // A new booking must be sent without any "id" key, alongside the chosen room, title and
        // times.
        assertTrue(sent, sent.contains("\"fid\":\"5\"") && sent.contains("\"title\":\"公开课\"") && sent.contains("\"startime\":\"08:00\"")
                && sent.contains("\"endtime\":\"09:00\"") && !sent.contains("\"id\":"));
        // The success toast appears after a "0" code reply.
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.operate_suceefully)));
    }

    @Test
    public void aBookingNeedsItsContentFirst() throws Exception {
        answer("116", "1", BOOKINGS);
        Activity bookings = openFunction("152");
        waitForRequest("116", "1");
        settle();
        tap(bookings.findViewById(R.id.tv_right));
        Activity form = openNext(bookings);
        tap(form.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast(form.getString(R.string.please_enter_content)));
        // Settling lets any queued work run, so the check below proves that "116"/"2" was never
        // sent.
        settle();
        assertFalse(requested("116", "2"));
    }

    @Test
    public void thePrincipalApprovesAPendingBooking() throws Exception {
        answer("116", "1", BOOKINGS);
        answer("116", "3", "{\"code\":\"0\"}");
        // The principal login comes before the list opens, and the list is then opened by intent
        // rather than from the home grid.
        principalLoggedIn();
        Activity bookings = open(MeetingRoomApplyActivity.class, new Intent(RuntimeEnvironment.getApplication(), MeetingRoomApplyActivity.class));
        waitForRequest("116", "1");
        settle();
        ListView list = ((PullToRefreshListView) bookings.findViewById(R.id.listview)).getRefreshableView();
        int row = list.getHeaderViewsCount();
        tap(list.getChildAt(row - list.getFirstVisiblePosition()));
        Activity form = openNext(bookings);
        String text = screenText(form);
        // The form's header joins the applicant's name and the status "0" shown as 未审核.
        assertTrue(text, text.contains("申请人：刘建国，状态：未审核"));
        tap(form.findViewById(R.id.tv_audit));
        confirm();
        waitForRequest("116", "3");
        settle();
        String sent = request("116", "3");
        // Approval sends the booking's id 2 with state "1".
        assertTrue(sent, sent.contains("\"id\":\"2\"") && sent.contains("\"state\":\"1\""));
    }
}
