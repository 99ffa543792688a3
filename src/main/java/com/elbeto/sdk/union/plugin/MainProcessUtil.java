/*
 * Tells whether this is the app's main process by finding its own pid among running app processes
 * and comparing that entry's name with the package name.
 */
package com.elbeto.sdk.union.plugin;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class MainProcessUtil {

    /**
     * True when the running process is the one named after the package.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                // A secondary process named like pkg:remote does not match the package name pkg.
                return context.getPackageName().equals(info.processName);
            }
        }
        return false;
    }
}
