/*
 * Robolectric tests that walk through teacher registration, starting from the login screen and
 * using only taps and typed text. Each test sets the backend's JSON reply for a request pair with
 * answer before the tap that sends it. It then waits for that request and checks the body it sent.
 * The screens are opened from the intents the previous screen started, so every hand-over between
 * activities is tested as well.
 */
package com.norneren.mt.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registering, by finger from the login screen: a school from the backend's list, an SMS code, the agreement. */
public class RegisterActivityTest extends AppTestCase {

    @Test
    public void aNewTeacherPicksASchoolAsksForACodeAndReadsTheAgreement() throws Exception {
        // The reply must be in place before the school picker is tapped. Code "0" with a single
        // school, id 100, is what lets the picker later show exactly one choice.
        answer("24", "1", "{\"code\":\"0\",\"body\":[{\"id\":\"100\",\"sname\":\"示范实验小学\"}]}");
        NewLoginActivity login = StartTest.openLogin();
        tap(findText(login, "注册"));
        // nextStarted only returns the intent the login screen fired; open then builds the
        // register screen from it.
        Intent toRegister = nextStarted(login);
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());
        RegisterActivity register = open(RegisterActivity.class, toRegister);

        // every control of the form shows and has a size a finger can hit
        for (int id : new int[] {R.id.back, R.id.tv_right, R.id.rl_select_area, R.id.et_school_name, R.id.tv_select_school,
                R.id.et_name, R.id.et_mobile, R.id.et_security_code, R.id.tv_get_code, R.id.et_password,
                R.id.et_confirm_password, R.id.cb_agreement, R.id.tv_agreement_link, R.id.iv_see_password}) {
            View v = register.findViewById(id);
            // isShown alone passes for a view laid out at zero size, so the width and height
            // checks make sure a finger could actually land on each control.
            assertTrue("not reachable: " + v, v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        }

        // the device's position (the location stand-in's 广东省深圳市福田区) fills in where the school is
        shows(register, "广东省深圳市福田区");
        tap(findText(register, "选择学校"));
        waitForRequest("24", "1");
        // the picker, laid out: not the progress dialog (an AlertDialog too) that shows while the schools load
        waitFor("the school picker", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getWidth() > 0);
        // The request text is also the failure message. The "did" value has to come from the area
        // the screen filled in, since the test never types one.
        assertTrue(request("24", "1"), request("24", "1").contains("\"did\":\"440304\""));
        // With one school in the reply, confirming the dialog picks it, and its sname lands in the
        // school field.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("示范实验小学", ((TextView) register.findViewById(R.id.et_school_name)).getText().toString());

        ((EditText) register.findViewById(R.id.et_mobile)).setText("13912345678");
        tap(findText(register, "获取验证码"));
        waitForRequest("111", "1");
        // The code request must carry the number typed into the mobile field.
        assertTrue(request("111", "1"), request("111", "1").contains("\"mobile\":\"13912345678\""));

        tap(register.findViewById(R.id.iv_see_password));
        // After one tap on the eye icon, the input type must be exactly text class plus the
        // password variation, with no other flags.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((EditText) register.findViewById(R.id.et_password)).getInputType());

        tap(findText(register, "《服务协议》"));
        assertEquals(AgreementActivity.class.getName(), nextStarted(register).getComponent().getClassName());
    }

    @Test
    public void aSchoolListThatFailedToLoadIsAskedForAgainOnTheNextTap() throws Exception {
        // Code "1" makes the school load fail, and the screen reports it with a toast.
        answer("24", "1", "{\"code\":\"1\"}");
        NewLoginActivity login = StartTest.openLogin();
        tap(findText(login, "注册"));
        RegisterActivity register = open(RegisterActivity.class, nextStarted(login));
        shows(register, "广东省深圳市福田区");
        tap(findText(register, "选择学校"));
        waitForRequest("24", "1");
        waitFor("the failure", () -> ShadowToast.showedToast("查询学校数据失败"));

        // The reply is swapped before the second tap. The picker appearing then proves the screen
        // asks the backend again instead of keeping the failed result.
        answer("24", "1", "{\"code\":\"0\",\"body\":[{\"id\":\"100\",\"sname\":\"示范实验小学\"}]}");
        tap(findText(register, "选择学校"));
        waitFor("the school picker", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getWidth() > 0);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("示范实验小学", ((TextView) register.findViewById(R.id.et_school_name)).getText().toString());
    }

    @Test
    public void aMistypedConfirmationStopsTheRegistration() throws Exception {
        NewLoginActivity login = StartTest.openLogin();
        tap(findText(login, "注册"));
        RegisterActivity register = open(RegisterActivity.class, nextStarted(login));
        shows(register, "广东省深圳市福田区");
        ((EditText) register.findViewById(R.id.et_school_name)).setText("示范实验小学");
        ((EditText) register.findViewById(R.id.et_mobile)).setText("13912345678");
        tap(findText(register, "获取验证码"));
        waitForRequest("111", "1");
        // Takes the first run of four or more digits inside the SMS "content" field, after any
        // other characters. For example, content "验证码 5821" yields 5821.
        Matcher code = Pattern.compile("\"content\":\"[^\"]*?(\\d{4,})\"").matcher(request("111", "1"));
        // find must succeed before group(1) can be read; on failure, the request text explains
        // why.
        assertTrue(request("111", "1"), code.find());
        ((EditText) register.findViewById(R.id.et_security_code)).setText(code.group(1));
        ((EditText) register.findViewById(R.id.et_name)).setText("王老师");
        ((EditText) register.findViewById(R.id.et_password)).setText("lesson2026");
        ((EditText) register.findViewById(R.id.et_confirm_password)).setText("lesson2027");
        // The agreement is ticked, so a submit fails here only because the two passwords differ by
        // their last digit.
        tap(register.findViewById(R.id.cb_agreement));
        tap(register.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("两次输入的密码不一致！"));
    }
}
