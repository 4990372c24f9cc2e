/*
 * Covers the device manager screen that home-grid function 109 opens, and the screens reached from
 * its top-right popup menu. The device list is requested with 70/55, both on opening and for a
 * search; tab rb_device_1 switches to 70/56. openMenuEntry opens the list, taps the menu button,
 * finds an entry by its text in the popup's adapter and returns the activity started by that
 * entry. The password, log, on/off and sleep tests all begin from it. asPrincipal rewrites the
 * role in the stored 1/1 answer and must run before the screens that edit schedules are opened.
 */
package com.norneren.classbrand.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltaria.mxteacher.gardener.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DeviceManagerActivityTest extends AppTestCase {

    /**
     * Two devices with deviceLock 0 and 1, so both lock-state labels appear in the same list.
     */
    private static final String DEVICES = "{\"code\":\"0\",\"body\":["
            + "{\"id\":\"1\",\"deviceid\":\"BP-0001\",\"name\":\"一年级(1)班班牌\",\"deviceLock\":\"0\",\"newest\":\"2026-12-14 08:00:00\"},"
            + "{\"id\":\"2\",\"deviceid\":\"BP-0002\",\"name\":\"一年级(2)班班牌\",\"deviceLock\":\"1\",\"newest\":\"2026-12-14 08:00:00\"}]}";

    @Test
    public void homeGridOpensTheClassBrandDevicesWithTheirLockState() throws Exception {
        answer("70", "55", DEVICES);
        Activity devices = openFunction("109");
        assertTrue(devices instanceof DeviceManagerActivity);
        waitForRequest("70", "55");
        shows(devices, "一年级(2)班班牌");
        String sent = request("70", "55");
        // The first list request carries sid 100 and no content key. The content key only shows up
        // once a search word is sent.
        assertTrue(sent, sent.contains("\"sid\":\"100\"") && !sent.contains("\"content\""));
        String text = screenText(devices);
        // Each device's state label sits on the line after its name: deviceLock 0 shows 正常 and 1
        // shows 锁定.
        assertTrue(text, text.contains("一年级(1)班班牌\n正常"));
        assertTrue(text, text.contains("编号：BP-0001"));
        assertTrue(text, text.contains("一年级(2)班班牌\n锁定"));
    }

    @Test
    public void aSearchSendsTheWordsAndTheOtherDevicesTabAsksForThoseDevices() throws Exception {
        answer("70", "55", DEVICES);
        Activity devices = openFunction("109");
        waitForRequest("70", "55");
        shows(devices, "一年级(2)班班牌");
        ((EditText) devices.findViewById(R.id.et_circle_search)).setText("二班");
        tap(devices.findViewById(R.id.btn_search));
        // The search reuses the list pair 70/55. The test polls until that request carries the
        // typed words under the content key.
        waitFor("the search", () -> request("70", "55").contains("\"content\":\"二班\""));

        // The other tab asks with its own pair 70/56, so its answer is given before the tab is
        // tapped.
        answer("70", "56", "{\"code\":\"0\",\"body\":[{\"id\":\"9\",\"deviceid\":\"GATE-1\",\"name\":\"南门闸机\",\"deviceLock\":\"0\"}]}");
        tap(devices.findViewById(R.id.rb_device_1));
        waitForRequest("70", "56");
        shows(devices, "南门闸机");
        // The word still typed in the search field must not be carried over into the other tab's
        // request.
        assertFalse(request("70", "56").contains("\"content\""));
        String text = screenText(devices);
        assertTrue(text, text.contains("南门闸机"));
        // The first tab's devices must be gone from the screen once the other tab's answer is
        // shown.
        assertFalse(text, text.contains("一年级(1)班班牌"));
    }

    /** Opens the devices screen and picks this entry of its menu. */
    static Activity openMenuEntry(String entry) throws Exception {
        // Every menu test needs the device list drawn first, so the helper answers and waits for
        // 70/55 itself.
        answer("70", "55", DEVICES);
        Activity devices = openFunction("109");
        waitForRequest("70", "55");
        shows(devices, "一年级(2)班班牌");
        tap(devices.findViewById(R.id.tv_right));
        // The popup is read from the activity's popupWindow field by reflection, and its content
        // view is the menu list. Renaming that field breaks every test that uses this helper.
        ListView menu = (ListView) ((PopupWindow) ReflectionHelpers.getField(devices, "popupWindow")).getContentView();
        // An entry matches when the adapter item equals the given text. Its view is the child at
        // (adapter position − first visible position).
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (entry.equals(menu.getAdapter().getItem(i))) {
                tap(menu.getChildAt(i - menu.getFirstVisiblePosition()));
                return openNext(devices);
            }
        }
        // The screen text is added to the failure message so that a renamed entry can be spotted.
        throw new AssertionError("no menu entry " + entry + " in " + screenText(devices));
    }

    @Test
    public void theDevicePasswordMustBeEightCharactersAndIsSaved() throws Exception {
        // Validation comes in order: an empty field gives the empty-password toast, 7 characters
        // give the length toast, and neither sends 90/6.
        Activity password = openMenuEntry("密码设置");
        assertTrue(password instanceof DevicePasswordActivity);
        EditText field = password.findViewById(R.id.et_password);
        tap(password.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("设备密码不可为空！"));
        field.setText("1234567");
        tap(password.findViewById(R.id.tv_right));
        assertTrue(ShadowToast.showedToast("设备密码长度要求为8位！"));
        assertFalse(requested("90", "6"));

        field.setText("12345678");
        tap(password.findViewById(R.id.tv_right));
        // An 8-character password first raises a dialog. Only after its delete_button is tapped
        // does the 90/6 request go out.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("90", "6");
        waitFor("the save", () -> ShadowToast.showedToast("保存成功"));
        assertTrue(request("90", "6").contains("\"password\":\"12345678\""));
        assertTrue(ShadowToast.showedToast("保存成功"));
        // A successful save closes the password screen.
        assertTrue(password.isFinishing());
    }

    @Test
    public void theOperationLogShowsWhatWasDoneAndByWhom() throws Exception {
        // One log entry whose action text and operator must both appear on the log screen.
        answer("70", "85", "{\"code\":\"0\",\"body\":[{\"className\":\"一年级(1)班\",\"describe\":\"设置开关机时间\","
                + "\"operName\":\"王晓梅\",\"opertime\":\"2026-12-14 09:30:00\"}]}");
        Activity log = openMenuEntry("操作日记");
        assertTrue(log instanceof DeviceLogActivity);
        waitForRequest("70", "85");
        shows(log, "设置开关机时间");
        String text = screenText(log);
        assertTrue(text, text.contains("设置开关机时间"));
        assertTrue(text, text.contains("王晓梅"));
    }

    @Test
    public void theOnOffScheduleShowsEachDaysTimes() throws Exception {
        // Monday's "07:30-17:30" splits into an on time of 07:30 and an off time of 17:30. For
        // Tuesday's "07:30-", the test expects the Tuesday on field to stay empty.
        answer("70", "65", "{\"code\":\"0\",\"body\":[{\"id\":\"3\",\"name\":\"一年级(1)班\",\"monday\":\"07:30-17:30\","
                + "\"tuesday\":\"07:30-\",\"holiday_name\":\"元旦\",\"holiday_st\":\"2027-01-01\",\"holiday_et\":\"2027-01-03\"}]}");
        Activity onOff = openMenuEntry("开关机设置");
        assertTrue(onOff instanceof DeviceOnOffListActivity);
        waitForRequest("70", "65");
        shows(onOff, "07:30");
        TextView mondayOn = onOff.findViewById(R.id.tv_on_mon);
        TextView mondayOff = onOff.findViewById(R.id.tv_off_mon);
        TextView tuesdayOn = onOff.findViewById(R.id.tv_on_tues);
        assertTrue(mondayOn.getText() + "/" + mondayOff.getText(), "07:30".contentEquals(mondayOn.getText()) && "17:30".contentEquals(mondayOff.getText()));
        assertEquals("", tuesdayOn.getText().toString());
        assertTrue(screenText(onOff), screenText(onOff).contains("元旦"));
    }

    /** The sample teacher logs in as principal (role 1), who may edit the devices' schedules. */
    private static void asPrincipal() throws Exception {
        // Reads the stored 1/1 answer from the server's data directory. The regex swaps the first
        // roles value (digits, any spacing around the colon) for "1", and if no roles key matches,
        // the answer is sent back unchanged.
        String teacher = new String(Files.readAllBytes(new File(server.dataDir(), "1_1.json").toPath()), StandardCharsets.UTF_8);
        answer("1", "1", teacher.replaceFirst("\"roles\"\\s*:\\s*\"[0-9]*\"", "\"roles\": \"1\""));
    }

    @Test
    public void anOnOffScheduleTappedInTheListIsEditedByItsId() throws Exception {
        asPrincipal();
        answer("70", "65", "{\"code\":\"0\",\"body\":[{\"id\":\"3\",\"name\":\"一年级(1)班\",\"monday\":\"07:30-17:30\","
                + "\"holiday_name\":\"元旦\",\"holiday_st\":\"2027-01-01\",\"holiday_et\":\"2027-01-03\"}]}");
        Activity onOff = openMenuEntry("开关机设置");
        shows(onOff, "一年级(1)班");
        tap(findText(onOff, "一年级(1)班"));
        // Item 0 of the dialog shown for a tapped row opens the daily editor; item 1, used below,
        // opens the holiday editor.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 日常设置
        Activity daily = openNext(onOff);
        assertTrue(daily instanceof DeviceOnOffDetailActivity);
        tap(daily.findViewById(R.id.tv_right));
        waitForRequest("70", "66");
        String sent = request("70", "66");
        // Saving without edits sends the row's id 3 and its Monday value. The key is "Monday" with
        // a capital M, although the list answer used "monday".
        assertTrue(sent, sent.contains("\"id\":\"3\"") && sent.contains("\"Monday\":\"07:30-17:30\""));

        // The list screen stays open under the editor, so the same row can be tapped again for the
        // holiday dialog.
        tap(findText(onOff, "一年级(1)班"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 节假日设置
        Activity holiday = openNext(onOff);
        assertTrue(holiday instanceof DeviceHolidaySettingActivity);
        tap(holiday.findViewById(R.id.tv_right));
        waitForRequest("70", "67");
        sent = request("70", "67");
        // The holiday save carries the same row id together with the holiday name from the list
        // answer.
        assertTrue(sent, sent.contains("\"id\":\"3\"") && sent.contains("\"holiday_name\":\"元旦\""));
    }

    @Test
    public void aSleepScheduleTappedInTheListIsDeletedByItsId() throws Exception {
        asPrincipal();
        answer("70", "88", "{\"code\":\"0\",\"body\":[{\"id\":\"5\",\"className\":\"一年级(1)班\",\"deviceid\":\"BP-0001\","
                + "\"beginTime\":\"22:00\",\"endTime\":\"6:30\",\"state\":\"1\"}]}");
        Activity sleep = openMenuEntry("休眠设置");
        assertTrue(sleep instanceof DeviceDormancyActivity);
        shows(sleep, "一年级(1)班");
        tap(findText(sleep, "一年级(1)班"));
        Activity edit = openNext(sleep);
        assertTrue(edit instanceof DeviceDormancyEditActivity);
        assertTrue(screenText(edit), screenText(edit).contains("22:00"));
        tap(edit.findViewById(R.id.tv_delete));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        waitForRequest("70", "87");
        String sent = request("70", "87");
        // Deleting from the edit screen sends the row's id together with type "one".
        assertTrue(sent, sent.contains("\"id\":\"5\"") && sent.contains("\"type\":\"one\""));
    }
}
