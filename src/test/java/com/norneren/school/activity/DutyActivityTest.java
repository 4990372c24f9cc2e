/*
 * Tests the duty screen from home grid entry "69". It checks the day's roster from request
 * "79"/"1" and adding a teacher on a chosen weekday through the popup menu and the add form. It
 * also checks that the form's teacher list is reloaded through "79"/"2" when another class is
 * picked. wheel finds the NumberPicker inside the weekday dialog.
 */
package com.norneren.school.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.norneren.home.activity.SchoolDutyAddActivity;
import com.norneren.mt.client.AppTestCase;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

public class DutyActivityTest extends AppTestCase {

    @Test
    public void homeGridOpensTheDutyRosterOfTheDay() throws Exception {
        answer("79", "1", "{\"code\":\"0\",\"body\":[{\"dutyid\":\"3\",\"name\":\"赵老师\",\"photourl\":\"\"}]}");
        Activity duty = openFunction("69");
        assertTrue(duty instanceof DutyActivity);
        waitForRequest("79", "1");
        settle();
        String sent = request("79", "1");
        // Only the presence of the weekday key is checked, not its value.
        assertTrue(sent, sent.contains("\"sid\":\"100\"") && sent.contains("\"weekday\""));
        String text = screenText(duty);
        assertTrue(text, text.contains("赵老师"));
    }

    @Test
    public void aTeacherIsPutOnDutyOnTheDayPicked() throws Exception {
        Activity duty = openFunction("69");
        // The teacher list reply is set before the add form opens, because the form requests
        // "79"/"2" as it starts.
        answer("79", "2", "{\"code\":\"0\",\"body\":[{\"id\":\"31\",\"name\":\"钱老师\",\"photourl\":\"\"}]}");
        tap(duty.findViewById(R.id.iv_show_pop));
        // The popup is reached through the application's shadow because it is not part of the
        // activity's own view tree.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_menu_type_free_yes)); // 添加
        Activity add = openNext(duty);
        assertTrue(add instanceof SchoolDutyAddActivity);
        waitForRequest("79", "2");
        shows(add, "钱老师");
        tap(findText(add, "钱老师"));
        tap(findText(add, add.getString(R.string.select_date)));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Wheel value 3 must come out as 星期三 on the form and as weekday "3" in the request below.
        wheel(picker.getWindow().getDecorView()).setValue(3);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        settle();
        assertTrue(screenText(add), screenText(add).contains("星期三"));
        tap(add.findViewById(R.id.tv_add));
        waitForRequest("79", "3");
        String sent = request("79", "3");
        // The body must hold the picked weekday, dutytype "2" and the id 31 from the teacher
        // reply.
        assertTrue(sent, sent.contains("\"weekday\":\"3\"") && sent.contains("\"dutytype\":\"2\"") && sent.contains("\"id\":\"31\""));
    }

    @Test
    public void anotherClassWithNobodyOnDutyListsNoTeacherOfTheFirst() throws Exception {
        Activity duty = openFunction("69");
        answer("79", "2", "{\"code\":\"0\",\"body\":[{\"id\":\"31\",\"name\":\"钱老师\",\"photourl\":\"\"}]}");
        tap(duty.findViewById(R.id.iv_show_pop));
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_menu_type_free_yes)); // 添加
        Activity add = openNext(duty);
        waitForRequest("79", "2");
        shows(add, "钱老师");
        // The reply is swapped before the class change, so the reload for the new class gets an
        // empty list; the old teacher must then disappear.
        answer("79", "2", "{\"code\":\"0\",\"body\":[]}");
        tap(add.findViewById(R.id.ll_show_class));
        // The class picker's result is handed back directly, with result code SELECT_CLASS and the
        // new class's id and name as extras.
        shadowOf(add).receiveResult(nextStarted(add), LemiActivity.SELECT_CLASS, new Intent().putExtra("classid", "302").putExtra("classname", "一年级(2)班"));
        // Polls until the latest "79"/"2" body names class 302, meaning the reload for the new
        // class has been sent.
        waitFor("the second class", () -> request("79", "2").contains("\"classid\":\"302\""));
        settle();
        assertFalse(screenText(add), screenText(add).contains("钱老师"));
    }

    /**
     * Depth-first search that returns the first NumberPicker in child order, or null. The loop
     * tests for ViewGroup on every round, so a plain view ends the search at once.
     */
    private static NumberPicker wheel(View v) {
        if (v instanceof NumberPicker) {
            return (NumberPicker) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            NumberPicker found = wheel(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
