/*
 * Opens the payment screen with an activity sign-up order and checks both outcomes of tapping pay.
 * The pay step goes through a static service that tests install with setPayServiceForTest. With
 * none installed, the order stays unpaid and the screen stays open; with one that returns true,
 * the screen closes with RESULT_OK. The @After hook clears the service after each test.
 */
package com.norneren.mt.client.ui;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.teltaria.mxteacher.gardener.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Paying an activity sign-up order, with the intent that MasseEntryActivity builds. */
public class ShopPayActivityTest extends AppTestCase {

    private static Activity openOrder() throws Exception {
        loggedIn();
        // The extras match the ones the sign-up flow passes: order id and amount as strings, and
        // ACTIVITY_PAY set to "1".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopPayActivity.class);
        intent.putExtra("productname", "春季运动会报名");
        intent.putExtra("desc", "参赛者姓名:李明\n电话:13900000001\n报名编号:A1001");
        intent.putExtra("amounts", "20.00");
        intent.putExtra("orderid", "A1001");
        intent.putExtra(ShopPayActivity.ACTIVITY_PAY, "1");
        return open(ShopPayActivity.class, intent);
    }

    @After
    public void noPaymentService() {
        // The service is held statically, so clearing it after each test keeps one test's lambda
        // from answering the next test's payment.
        ShopPayActivity.setPayServiceForTest(null);
    }

    @Test
    public void withoutAPaymentServiceTheOrderStaysUnpaid() throws Exception {
        Activity pay = openOrder();
        String shown = screenText(pay);
        assertTrue(shown, shown.contains("春季运动会报名") && shown.contains("20.00"));
        tap(pay.findViewById(R.id.btn_shop_pay));
        assertTrue(ShadowToast.showedToast(pay.getString(R.string.shop_pay_unpaid)));
        assertFalse(pay.isFinishing());
        // RESULT_CANCELED is the default result code of an activity, so this proves that no result
        // was set at all.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
    }

    @Test
    public void aPaidOrderReturnsOk() throws Exception {
        String[] asked = new String[3];
        // The lambda records its three arguments and returns true, which the screen treats as a
        // completed payment.
        ShopPayActivity.setPayServiceForTest((orderid, amounts, activityPay) -> {
            asked[0] = orderid;
            asked[1] = amounts;
            asked[2] = activityPay;
            return true;
        });
        Activity pay = openOrder();
        tap(pay.findViewById(R.id.btn_shop_pay));
        assertEquals("A1001", asked[0]);
        assertEquals("20.00", asked[1]);
        // The order id, amount and ACTIVITY_PAY flag reach the service exactly as they were put on
        // the intent, with no reformatting.
        assertEquals("1", asked[2]);
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }
}
