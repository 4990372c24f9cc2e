/*
 * Tests of the meal booking screen that home grid entry 78 opens. openBookMeal stubs the week's
 * menu (40/1) as a '#'-separated table, and the booking state (87/16) with today's figures, the
 * school's per-day counts and the teacher's own day flags. It then waits for request 87/17. The
 * tests cover the header texts and checkboxes, the weekday tabs, a short Friday row, saving every
 * weekday, and a refused save.
 */
package com.norneren.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norneren.mt.client.AppTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BookMealActivity2Test extends AppTestCase {

    /**
     * A header row of five cells, then one row per weekday of day, breakfast, lunch, dinner and
     * note. That is 30 cells split on '#'.
     */
    private static final String WEEK = "日期#早餐#午餐#晚餐#备注"
            + "#周一#豆浆油条#红烧肉#青菜面#无#周二#牛奶面包#宫保鸡丁#馄饨#无#周三#小米粥#番茄牛腩#水饺#无"
            + "#周四#鸡蛋饼#鱼香肉丝#炒饭#无#周五#八宝粥#咖喱鸡#拉面#无";
    /**
     * Seven day flags, Monday first; here Monday and Wednesday are booked.
     */
    private static final String MON_AND_WED = "1,0,1,0,0,0,0";

    private static Activity openBookMeal(String week, String myDays) throws Exception {
        answer("40", "1", "{\"code\":\"0\",\"body\":[{\"course\":\"" + week + "\"}]}");
        // schoolSet holds five counts, Monday first. The third, 41, is expected in Wednesday's
        // count.
        answer("87", "16", "{\"code\":\"0\",\"body\":[{\"dayset\":\"36\",\"number\":\"4\","
                + "\"schoolSet\":\"40,38,41,39,35\",\"teacherSet\":\"" + myDays + "\"}]}");
        Activity meal = openFunction("78");
        assertTrue(meal instanceof BookMealActivity2);
        waitForRequest("87", "17");
        settle();
        return meal;
    }

    @Test
    public void homeGridOpensTheWeeksPlanAndMyBookings() throws Exception {
        Activity meal = openBookMeal(WEEK, MON_AND_WED);
        String text = screenText(meal);
        assertTrue(text, text.contains("今天临时用餐人数：4"));
        assertTrue(text, text.contains("预约计划（今天已预约36人）"));
        assertEquals("41", ((TextView) meal.findViewById(R.id.tv_wed_count)).getText().toString());
        assertTrue(((CheckBox) meal.findViewById(R.id.cb_mon)).isChecked());
        assertFalse(((CheckBox) meal.findViewById(R.id.cb_tue)).isChecked());
        assertTrue(((CheckBox) meal.findViewById(R.id.cb_wed)).isChecked());
    }

    @Test
    public void aWeekdayTabShowsThatDaysMeals() throws Exception {
        Activity meal = openBookMeal(WEEK, MON_AND_WED);
        tap(meal.findViewById(R.id.third_page));
        // Each meal text is prefixed with a tab character.
        assertEquals("\t小米粥", ((TextView) meal.findViewById(R.id.tv_breakfast)).getText().toString());
        assertEquals("\t番茄牛腩", ((TextView) meal.findViewById(R.id.tv_lunch)).getText().toString());
        assertEquals("\t水饺", ((TextView) meal.findViewById(R.id.tv_dinner)).getText().toString());
    }

    @Test
    public void aFridayWithoutDinnerOrNoteLeavesTheMealsAsTheyWere() throws Exception {
        // The Friday dinner and note are cut and "##" is appended, so the table ends
        // "…#周五#八宝粥#咖喱鸡##". After Monday's tab, tapping Friday must leave the fields showing
        // Monday's meals.
        Activity meal = openBookMeal(WEEK.substring(0, WEEK.lastIndexOf("#拉面#无")) + "##", MON_AND_WED);
        RadioGroup days = (RadioGroup) meal.findViewById(R.id.menu_bar);
        tap(days.findViewById(R.id.first_page));
        tap(days.findViewById(R.id.fivth_page));
        assertEquals("\t豆浆油条", ((TextView) meal.findViewById(R.id.tv_breakfast)).getText().toString());
    }

    @Test
    public void bookingEveryWeekdayIsSaved() throws Exception {
        // With no days booked, the button reads 订餐. One tap books Monday to Friday and turns the
        // label to 取消订餐. The save then sends 1,1,1,1,1,0,0.
        Activity meal = openBookMeal(WEEK, "0,0,0,0,0,0,0");
        assertEquals("订餐", ((TextView) meal.findViewById(R.id.tv_book_today)).getText().toString());
        answer("87", "15", "{\"code\":\"0\"}");
        tap(meal.findViewById(R.id.tv_book_today));
        assertEquals("取消订餐", ((TextView) meal.findViewById(R.id.tv_book_today)).getText().toString());
        tap(meal.findViewById(R.id.tv_save));
        waitForRequest("87", "15");
        settle();
        assertTrue(request("87", "15"), request("87", "15").contains("\"day\":\"1,1,1,1,1,0,0\""));
        assertTrue(ShadowToast.showedToast("保存成功"));
    }

    @Test
    public void aRefusedSaveShowsTheServersReason() throws Exception {
        Activity meal = openBookMeal(WEEK, MON_AND_WED);
        answer("87", "15", "{\"code\":\"1\",\"desc\":\"已过订餐截止时间\"}");
        tap(meal.findViewById(R.id.tv_save));
        waitForRequest("87", "15");
        settle();
        // The day flags loaded at open are sent unchanged, and the refusal text comes from the
        // answer's desc field.
        assertTrue(request("87", "15").contains("\"day\":\"1,0,1,0,0,0,0\""));
        assertTrue(ShadowToast.showedToast("已过订餐截止时间"));
    }
}
