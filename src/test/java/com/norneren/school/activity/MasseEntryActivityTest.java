/*
 * Tests the competition entry screen. It opens with an activity id extra, the competitor's details
 * are typed in and pay is tapped. The test checks that the entry request carries the id and the
 * details, then that the payment screen is started with the order id from the reply.
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.norneren.mt.client.AppTestCase;
import com.norneren.mt.client.ui.ShopPayActivity;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Entering a competitor for an activity, with the intent that the activity's detail builds, then paying. */
public class MasseEntryActivityTest extends AppTestCase {

    @Test
    public void theEntrySendsTheCompetitorsDetailsAndGoesToPayment() throws Exception {
        // Code "0" plus an orderid lets the screen go on to payment. Title and price come back
        // with it.
        answer("70", "6", "{\"code\":\"0\",\"title\":\"春季运动会报名\",\"orderid\":\"A1001\",\"price\":\"20.00\"}");
        loggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MasseEntryActivity.class);
        // The id extra is what the request must send as actionid.
        intent.putExtra("id", "801");
        Activity entry = open(MasseEntryActivity.class, intent);
        ((EditText) entry.findViewById(R.id.et_name_competitor)).setText("李明");
        ((EditText) entry.findViewById(R.id.et_phone_num)).setText("13900000001");
        ((EditText) entry.findViewById(R.id.et_name_scholl)).setText("示范实验小学");
        ((EditText) entry.findViewById(R.id.et_grade)).setText("一年级");
        ((EditText) entry.findViewById(R.id.et_class)).setText("1班");
        tap(entry.findViewById(R.id.btn_pay));
        waitForRequest("70", "6");
        String sent = request("70", "6");
        // Name and mobile are checked by their request keys, reservename and reservemobile.
        assertTrue(sent, sent.contains("\"actionid\":\"801\"") && sent.contains("\"reservename\":\"李明\"")
                && sent.contains("\"reservemobile\":\"13900000001\""));
        Intent pay = nextStarted(entry);
        assertEquals(ShopPayActivity.class.getName(), pay.getComponent().getClassName());
        // The orderid from the reply, not from the form, must reach the payment screen.
        assertEquals("A1001", pay.getStringExtra("orderid"));
    }
}
