package com.norneren.classbrand.activity;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DeviceManagerActivityTest extends AppTestCase {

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
        assertTrue(sent, sent.contains("\"sid\":\"100\"") && !sent.contains("\"content\""));
        String text = screenText(devices);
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
        devices.findViewById(R.id.btn_search).performClick();
        waitFor("the search", () -> request("70", "55").contains("\"content\":\"二班\""));

        answer("70", "56", "{\"code\":\"0\",\"body\":[{\"id\":\"9\",\"deviceid\":\"GATE-1\",\"name\":\"南门闸机\",\"deviceLock\":\"0\"}]}");
        devices.findViewById(R.id.rb_device_1).performClick();
        waitForRequest("70", "56");
        shows(devices, "南门闸机");
        assertFalse(request("70", "56").contains("\"content\""));
        String text = screenText(devices);
        assertTrue(text, text.contains("南门闸机"));
        assertFalse(text, text.contains("一年级(1)班班牌"));
    }

    /** Opens the devices screen and picks this entry of its menu. */
    static Activity openMenuEntry(String entry) throws Exception {
        answer("70", "55", DEVICES);
        Activity devices = openFunction("109");
        waitForRequest("70", "55");
        shows(devices, "一年级(2)班班牌");
        devices.findViewById(R.id.tv_right).performClick();
        ListView menu = (ListView) ((PopupWindow) ReflectionHelpers.getField(devices, "popupWindow")).getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (entry.equals(menu.getAdapter().getItem(i))) {
                menu.performItemClick(null, i, 0);
                return openNext(devices);
            }
        }
        throw new AssertionError("no menu entry " + entry + " in " + screenText(devices));
    }

    @Test
    public void theDevicePasswordMustBeEightCharactersAndIsSaved() throws Exception {
        Activity password = openMenuEntry("密码设置");
        assertTrue(password instanceof DevicePasswordActivity);
        EditText field = password.findViewById(R.id.et_password);
        password.findViewById(R.id.tv_right).performClick();
        assertTrue(ShadowToast.showedToast("设备密码不可为空！"));
        field.setText("1234567");
        password.findViewById(R.id.tv_right).performClick();
        assertTrue(ShadowToast.showedToast("设备密码长度要求为8位！"));
        assertFalse(requested("90", "6"));

        field.setText("12345678");
        password.findViewById(R.id.tv_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_button).performClick();
        waitForRequest("90", "6");
        waitFor("the save", () -> ShadowToast.showedToast("保存成功"));
        assertTrue(request("90", "6").contains("\"password\":\"12345678\""));
        assertTrue(ShadowToast.showedToast("保存成功"));
        assertTrue(password.isFinishing());
    }

    @Test
    public void theOperationLogShowsWhatWasDoneAndByWhom() throws Exception {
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
}
