/*
 * Opens the older records screen directly, with a contact's mobile and name, and checks that
 * choosing a day asks again for that contact's records on that day.
 */
package com.norneren.home.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The older booking-records screen, opened for a contact as its manifest entry allows. */
public class BookMealHistoryActivityTest extends AppTestCase {

    @Test
    public void choosingADayReloadsTheContactsRecordsOfThatDay() throws Exception {
        loggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookMealHistoryActivity.class)
                .putExtra("mobile", "13900001111").putExtra("name", "王老师");
        Activity history = open(BookMealHistoryActivity.class, intent);
        // The first list request must be logged before the count is taken, or it would be counted
        // as the reload.
        waitForRequest("87", "5");
        settle();
        int before = requests().size();
        tap(history.findViewById(R.id.iv_select_time));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 11 is December, since months count from zero, hence 2026-12-14 in the request.
        date.updateDate(2026, 11, 14);
        tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("the list again", () -> requests().size() > before);
        String byDay = request("87", "5");
        // The newest cmd 87 action 5 request must carry both the chosen day and the mobile taken
        // from the intent.
        assertTrue(byDay, byDay.contains("\"opertime\":\"2026-12-14\"") && byDay.contains("\"mobile\":\"13900001111\""));
    }
}
