/*
 * Checks that grid 32 opens the menu screen. The screen fetches the week's menu with request 40/1
 * and shows one weekday per tab, and the tabs past the last day come out blank.
 */
package cc.leme.jf.mt.client.ui;

import com.norneren.mt.client.AppTestCase;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;

/** Home grid 32: the week's menu, one day a tab. */
public class SchoolDinnerActivityTest extends AppTestCase {

    @Test
    public void eachDaysTabShowsThatDaysMeals() throws Exception {
        // The course value is a single #-separated table. It starts with a five-cell header row,
        // then has one five-cell row per weekday: day, breakfast, lunch, dinner, remark.
        answer("40", "1", "{\"code\":\"0\",\"body\":[{\"course\":\"日期#早餐#午餐#晚餐#备注"
                + "#周一#豆浆油条#红烧肉#面条#无#周二#牛奶面包#鱼香肉丝#粥#无#周三#鸡蛋包子#宫保鸡丁#馄饨#无"
                + "#周四#豆浆馒头#咖喱鸡#米粉#无#周五#牛奶蛋糕#糖醋排骨#饺子#无\"}]}");
        Activity dinner = openFunction("32");
        assertTrue(dinner instanceof SchoolDinnerActivity);
        waitForRequest("40", "1");
        // today's tab is selected once the menu has come (the weekend's tabs are blanked with a space)
        waitFor("the menu", () -> ((TextView) dinner.findViewById(R.id.tv_lunch)).getText().length() > 0);
        // The third tab has to show the meals from the third day row of the table.
        tap(dinner.findViewById(R.id.third_page));
        assertTrue(((TextView) dinner.findViewById(R.id.tv_breakfast)).getText().toString().contains("鸡蛋包子"));
        assertTrue(((TextView) dinner.findViewById(R.id.tv_lunch)).getText().toString().contains("宫保鸡丁"));
        assertTrue(((TextView) dinner.findViewById(R.id.tv_dinner)).getText().toString().contains("馄饨"));
        tap(dinner.findViewById(R.id.sixth_page));
        // There is no sixth day row, so the lunch text is only checked for being blank; trim
        // strips the single space the screen puts there.
        assertTrue(((TextView) dinner.findViewById(R.id.tv_lunch)).getText().toString().trim().isEmpty());
    }
}
