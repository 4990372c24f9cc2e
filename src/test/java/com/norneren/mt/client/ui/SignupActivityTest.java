/*
 * Opens the sign-up screen with the extras an activity's detail passes, and follows the reply to
 * request 70/2. A free reply, or a price below one yuan, ends in a confirmation dialog without
 * leaving the screen. A priced reply starts payment with the reply's order id and price, and any
 * payment result closes the screen. Code 1038 shows the full message, and an empty head count is
 * refused before any request. dialogText and collect read the text of the showing dialog so that
 * the tests can match it.
 */
package com.norneren.mt.client.ui;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Signing up for an activity, with the intent that the activity's detail builds; a priced one goes to payment. */
public class SignupActivityTest extends AppTestCase {

    private static Activity openSignup(String price) throws Exception {
        loggedIn();
        // The id "601" is sent back as actionid, and the price extra decides the flow together
        // with the reply's own price.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignupActivity.class);
        intent.putExtra("price", price);
        intent.putExtra("actiontype", "0");
        intent.putExtra("id", "601");
        return open(SignupActivity.class, intent);
    }

    private static void signUp(Activity signup, String people) {
        ((TextView) signup.findViewById(R.id.et_nums)).setText(people);
        tap(signup.findViewById(R.id.btn_buy));
    }

    @Test
    public void aFreeActivityIsSignedUpAtOnce() throws Exception {
        answer("70", "2", "{\"code\":\"0\",\"price\":\"免费\",\"title\":\"亲子阅读\",\"orderid\":\"B7\"}");
        Activity signup = openSignup("免费");
        // The logged-in teacher's mobile number is filled in without typing.
        assertTrue(screenText(signup).contains(MOBILE));
        signUp(signup, "2");
        waitForRequest("70", "2");
        String sent = request("70", "2");
        // reservename is never typed, so it comes from the logged-in user.
        assertTrue(sent, sent.contains("\"actionid\":\"601\"") && sent.contains("\"num\":\"2\"") && sent.contains("\"reservename\":\"王晓梅\""));
        waitFor("the confirmation", () -> dialogText().contains(signup.getString(R.string.sign_up_successfully)));
        // A free sign-up sets result code 1 without starting any other activity.
        assertEquals(1, shadowOf(signup).getResultCode());
    }

    @Test
    public void aPricedActivityGoesToPaymentWithItsOrder() throws Exception {
        answer("70", "2", "{\"code\":\"0\",\"price\":\"12.00\",\"title\":\"亲子阅读\",\"orderid\":\"B8\"}");
        Activity signup = openSignup("12.00");
        signUp(signup, "1");
        Intent pay = nextStarted(signup);
        assertEquals(ShopPayActivity.class.getName(), pay.getComponent().getClassName());
        // Both the order id and the amount come from the reply: "B8" and "12.00".
        assertEquals("B8", pay.getStringExtra("orderid"));
        assertEquals("12.00", pay.getStringExtra("amounts"));
        // whatever the payment answers, the sign-up screen closes
        shadowOf(signup).receiveResult(pay, Activity.RESULT_CANCELED, null);
        assertTrue(signup.isFinishing());
    }

    @Test
    public void lessThanOneYuanCountsAsFree() throws Exception {
        answer("70", "2", "{\"code\":\"0\",\"price\":\"0.50\",\"title\":\"亲子阅读\",\"orderid\":\"B9\"}");
        Activity signup = openSignup("0.50");
        signUp(signup, "1");
        waitFor("the confirmation", () -> dialogText().contains(signup.getString(R.string.sign_up_successfully)));
        // 0.50 is below one yuan, so no payment screen is started and the flow ends just as a free
        // one does.
        assertEquals(null, shadowOf(signup).getNextStartedActivity());
    }

    @Test
    public void aFullActivityTellsTheTeacher() throws Exception {
        // Code 1038 is the one case that gets the "full" message, and the screen stays open.
        answer("70", "2", "{\"code\":\"1038\"}");
        Activity signup = openSignup("免费");
        signUp(signup, "1");
        waitFor("the message", () -> dialogText().contains(signup.getString(R.string.sign_up_failed_because_full)));
        assertFalse(signup.isFinishing());
    }

    @Test
    public void theNumberOfPeopleIsRequired() throws Exception {
        Activity signup = openSignup("免费");
        signUp(signup, "");
        // The refusal is shown in a dialog, not a toast, so it is read through dialogText.
        assertTrue(dialogText().contains(signup.getString(R.string.please_enter_population)));
        assertFalse(requested("70", "2"));
    }

    /**
     * Returns "" when there is no dialog or it has been dismissed, so waitFor conditions that call
     * contains simply keep polling instead of failing on null.
     */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        collect(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * Walks the view tree depth-first and adds each TextView's text followed by a newline; buttons
     * are TextViews, so their labels are included too.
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
}
