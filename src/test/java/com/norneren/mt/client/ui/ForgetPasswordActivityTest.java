/*
 * Walks the forgotten-password flow from the login screen's link. The test asks for an SMS code
 * (request 111/1) and reads the code back out of the message text the app sent. It then submits
 * that code with a new password (request 19/3). On success the form finishes with result 100 and
 * an intent carrying the mobile and password. Feeding that result back to the kept login activity
 * makes it log in again. This shows up as a login request whose mm is the MD5 hex of the new
 * password.
 */
package com.norneren.mt.client.ui;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.teltaria.mxteacher.gardener.R;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Forgetting the password: from the login screen, a code by SMS, then a new password. */
public class ForgetPasswordActivityTest extends AppTestCase {

    /**
     * login and toForm are set by openFromLogin and kept for the result handover at the end of the
     * first test.
     */
    private NewLoginActivity login;
    private Intent toForm;

    /** Opens the form from the login screen's link, as the teacher does. */
    private Activity openFromLogin() throws Exception {
        login = StartTest.openLogin();
        tap(login.findViewById(R.id.forget_password));
        // The started intent is kept so receiveResult can present the result as the answer to that
        // same request.
        toForm = nextStarted(login);
        assertEquals(ForgetPasswordActivity.class.getName(), toForm.getComponent().getClassName());
        return open(ForgetPasswordActivity.class, toForm);
    }

    /** Asks for the code and returns the one that the SMS carried. */
    private static String requestCode(Activity form) throws Exception {
        ((EditText) form.findViewById(R.id.et_mobile)).setText(MOBILE);
        tap(form.findViewById(R.id.btn_getCode));
        waitForRequest("111", "1");
        settle();
        String sms = request("111", "1");
        assertTrue(sms, sms.contains("\"mobile\":\"" + MOBILE + "\""));
        // The code is taken from the word characters after "验证码:" in the SMS the app sent. The app
        // makes the code itself, so the test cannot know it in advance.
        Matcher code = Pattern.compile("验证码:(\\w+)").matcher(sms);
        assertTrue(sms, code.find());
        // group(1) holds only the captured code, without the label before it.
        return code.group(1);
    }

    private static void submit(Activity form, String code, String password) {
        ((EditText) form.findViewById(R.id.verification_code_et)).setText(code);
        ((EditText) form.findViewById(R.id.et_password)).setText(password);
        tap(form.findViewById(R.id.find_pasword_buton));
    }

    @Test
    public void theCodeFromTheSmsSetsANewPasswordAndGoesBackToTheLogin() throws Exception {
        answer("19", "3", "{\"code\":\"0\"}");
        Activity form = openFromLogin();
        String code = requestCode(form);
        submit(form, code, "newpass88");
        waitForRequest("19", "3");
        String sent = request("19", "3");
        assertTrue(sent, sent.contains("\"newPwd\":\"newpass88\"") && sent.contains("\"mobile\":\"" + MOBILE + "\""));
        waitFor("the form to close", form::isFinishing);
        assertEquals(100, shadowOf(form).getResultCode());
        Intent result = shadowOf(form).getResultIntent();
        assertEquals(MOBILE, result.getStringExtra("mobile"));
        assertEquals("newpass88", result.getStringExtra("password"));
        // back on the login screen, which logs in with the new password
        shadowOf(login).receiveResult(toForm, 100, result);
        String mm = md5("newpass88");
        waitFor("the login with the new password", () -> requests().stream().anyMatch(
                r -> r.contains("\"cmd\":\"1\"") && r.contains("\"mm\":\"" + mm + "\"")));
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        Activity form = openFromLogin();
        String code = requestCode(form);
        // The code sent is always different from the real one: 111111 if the real code happens to
        // be 000000, otherwise 000000.
        submit(form, code.equals("000000") ? "111111" : "000000", "newpass88");
        assertTrue(ShadowToast.showedToast(form.getString(R.string.vcode_error)));
        // A wrong code is refused locally, so request 19/3 is never sent.
        assertFalse(requested("19", "3"));
    }

    @Test
    public void aWrongMobileGetsNoCode() throws Exception {
        Activity form = openFromLogin();
        ((EditText) form.findViewById(R.id.et_mobile)).setText("1380013");
        tap(form.findViewById(R.id.btn_getCode));
        settle();
        assertTrue(ShadowToast.showedToast(form.getString(R.string.please_enter_the_correct_phone_number)));
        assertFalse(requested("111", "1"));
    }

    @Test
    public void anUnregisteredMobileIsTold() throws Exception {
        // Code 1014 is the reply that must lead to the not-registered message.
        answer("111", "1", "{\"code\":\"1014\"}");
        Activity form = openFromLogin();
        ((EditText) form.findViewById(R.id.et_mobile)).setText("13911112222");
        tap(form.findViewById(R.id.btn_getCode));
        waitForRequest("111", "1");
        waitFor("the message", () -> ShadowToast.showedToast(form.getString(R.string.phone_number_not_registered)));
        // 111/1 is set back to a code 0 reply, so later code requests get success again.
        answer("111", "1", "{\"code\":\"0\"}");
    }

    private static String md5(String text) throws Exception {
        // MessageDigest with MD5 gives 16 bytes over the UTF-8 bytes of the text.
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // BigInteger with signum 1 reads the digest as positive. %032x pads leading zeros, so a
        // digest starting with byte 0x0a still gives 32 digits beginning "0a".
        return String.format("%032x", new BigInteger(1, digest));
    }
}
