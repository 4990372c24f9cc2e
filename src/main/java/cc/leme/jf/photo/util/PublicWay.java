/*
 * Holds mutable static values: a boolean flag, the number 9 and an Activity list. Every class in
 * the same process reads and writes the same values.
 */
package cc.leme.jf.photo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 静态类
 */
public class PublicWay {
    public static boolean state = false;
    public static int num = 9;
    public static List<Activity> activityList = new ArrayList<Activity>();
}
