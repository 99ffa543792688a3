/*
 * On start-up it stores the app context in SdkState, builds the XingChen plugin, stores it and
 * marks the SDK initialized, all before calling the plugin's onApplicationCreate. By then the
 * plugin can reach itself and the context through SdkState. The lifecycle callbacks then keep a
 * static list of live activities, track the current and top activity, and forward create, start,
 * resume, pause, stop and destroy to the plugin SdkState returns. finishAllActivity uses that list
 * to close every open activity.
 */
package com.elbeto.sdk.pay;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.plugin.XingChenSDKPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏方的 Application 需继承此类：安装渠道插件，并把 Activity 生命周期转给插件。
 */
public class JzApplication extends Application {
    /**
     * Activities created and not yet destroyed, in creation order. The list is static, so the
     * whole process shares it.
     */
    private static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        SdkState.setAppContext(this);
        AbsSDKPlugin plugin = new XingChenSDKPlugin(this);
        SdkState.setSdkPlugin(plugin);
        SdkState.setInitialized(true);
        plugin.onApplicationCreate(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
                SdkState.setCurrentActivity(activity);
                SdkState.setTopActivity(activity);
                SdkState.getSdkPlugin().onCreate(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                SdkState.getSdkPlugin().onStart(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                SdkState.setCurrentActivity(activity);
                SdkState.setTopActivity(activity);
                SdkState.getSdkPlugin().onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                SdkState.getSdkPlugin().onPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                SdkState.getSdkPlugin().onStop(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
                // Cleared only when the destroyed activity is still the current one; the top
                // activity is left as it was.
                if (SdkState.getCurrentActivity() == activity) {
                    SdkState.setCurrentActivity(null);
                }
                SdkState.getSdkPlugin().onDestroy(activity);
            }
        });
    }

    /**
     * Finishes every activity that is open.
     */
    public static void finishAllActivity() {
        // Iterates a copy so that onActivityDestroyed removing entries cannot disturb the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
