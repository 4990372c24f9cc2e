// Stand-in for the chat SDK's system helpers (io.rong.common.SystemUtils): whether a package has a running
// process, and whether this app is in the background (none of its processes in the foreground).
package io.rong.common;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SystemUtils {

    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p.processName != null && p.processName.startsWith(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (context.getPackageName().equals(p.processName)) {
                    return p.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }
}
