/*
 * Holds the SDK-wide state in static fields: the config, the plugin, the logged-in user, the
 * listeners, the activities and the app context. init needs setInitialized(true) and setAppContext
 * to have been called; it reads manifest meta-data into a new SDKConfig, resolves a channel id and
 * starts the plugin. init succeeds only if a plugin was set beforehand through setSdkPlugin.
 * Getters return fixed defaults such as "", 0 or 1 when the config or user is missing. None of the
 * fields use locking.
 */
package com.elbeto.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.elbeto.sdk.internal.cache.SdkCache;
import com.elbeto.sdk.internal.channel.ChannelUtil;
import com.elbeto.sdk.util.LogUtil;
import com.elbeto.sdk.util.RawResourceUtil;
import com.elbeto.sdk.util.SdkUtil;
import com.elbeto.sdk.union.api.OnLoginListener;
import com.elbeto.sdk.union.api.OnLogoutListener;
import com.elbeto.sdk.union.api.OnPayListener;
import com.elbeto.sdk.union.api.OnPrivacyListener;
import com.elbeto.sdk.union.api.OnTrumpetSwitchListener;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.bridge.DebugPlugin;
import com.elbeto.sdk.union.bridge.SDKConfig;
import com.elbeto.sdk.union.bridge.UserInfo;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class SdkState {
    private static String gameId;
    private static UserInfo userInfo;
    /**
     * A strong reference set by setCurrentActivity, separate from the weak activityRef behind
     * getTopActivity.
     */
    private static Activity currentActivity;
    private static WeakReference<Activity> activityRef;
    private static SDKConfig config;
    private static AbsSDKPlugin sdkPlugin;
    private static boolean initialized;
    private static OnLoginListener loginListener;
    private static OnPayListener payListener;
    private static OnLogoutListener logoutListener;
    private static OnPrivacyListener privacyListener;
    private static OnTrumpetSwitchListener trumpetSwitchListener;
    private static Context appContext;
    /**
     * True only after init has reached the plugin's onUSDKInit.
     */
    private static boolean initSuccess;

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /**
     * Being logged in means only that userInfo is non-null, so setUserInfo(null) logs the user
     * out.
     */
    public static boolean isLoggedIn() {
        return userInfo != null;
    }

    public static void setTrumpetSwitchListener(OnTrumpetSwitchListener trumpetSwitchListener) {
        SdkState.trumpetSwitchListener = trumpetSwitchListener;
    }

    /**
     * Reads JSON from the raw resource "jz_union_version". A missing resource (id 0), a read
     * failure or bad JSON all give "1.0.0".
     */
    public static String getVersionName(Context context) {
        try {
            int resId = context.getResources().getIdentifier("jz_union_version", "raw", context.getPackageName());
            String result = RawResourceUtil.readString(context, resId);
            JSONObject jsonObject = new JSONObject(result);
            return jsonObject.optString("versionName", "1.0.0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "1.0.0";
    }

    public static void setAppContext(Context appContext) {
        SdkState.appContext = appContext;
    }

    public static Context getAppContext() {
        return SdkState.appContext;
    }

    /**
     * Null if never set, if set to null, or if the activity has been garbage collected.
     */
    public static Activity getTopActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Returns 0 before init has built a config.
     */
    public static int getIgnoreRequestPermission() {
        if (null != config) {
            return config.getIgnoreRequestPermission();
        }
        return 0;
    }

    public static OnLoginListener getLoginListener() {
        return loginListener;
    }

    public static OnPayListener getPayListener() {
        return payListener;
    }

    public static OnPrivacyListener getPrivacyListener() {
        return privacyListener;
    }

    public static OnLogoutListener getLogoutListener() {
        return logoutListener;
    }

    public static OnTrumpetSwitchListener getTrumpetSwitchListener() {
        return trumpetSwitchListener;
    }

    @Deprecated
    public static int getOrientation() {
        if (config != null) {
            return config.getOrientation();
        }

        // Before init this returns 1; init itself stores only 0 or 1.
        return 1;
    }

    public static SDKConfig getConfig() {
        return config;
    }

    public static String getGameId() {
        return gameId;
    }

    public static AbsSDKPlugin getSdkPlugin() {
        return sdkPlugin;
    }

    /**
     * Returns "" when no user is logged in; getUserId and getUserName follow the same rule.
     */
    public static String getToken() {
        if (userInfo != null) {
            return userInfo.getTokenInner();
        }
        return "";
    }

    public static String getUserId() {
        if (userInfo != null) {
            return userInfo.getUserId();
        }
        return "";
    }

    public static String getUserName() {
        if (userInfo != null) {
            return userInfo.getUserName();
        }
        return "";
    }

    public static boolean init() {
        // Needs setInitialized(true) first; otherwise it throws instead of returning false.
        if (!isInitialized()) {
            throw new IllegalArgumentException("JzApplication没有实例化. 请继承JzApplication，或者在游戏方的Application的onCreate里调用JzSDK.onApplicationCreate函数");
        }

        try {
            // Bundle.getInt returns 0 and getString returns null for missing keys. Null metaData
            // or any other exception is turned into an IllegalArgumentException. jz_appid is read
            // as an int and widened to long.
            ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            long currentAppid = info.metaData.getInt("jz_appid");
            String currentAppkey = info.metaData.getString("jz_appkey");
            int currentOrientation = info.metaData.getInt("jz_orientation");
            String extra = info.metaData.getString("jz_extra");
            int currentPermission = info.metaData.getInt("jz_ignore_request_permission");

            config = new SDKConfig();
            config.setAppId(currentAppid);
            config.setAppKey(currentAppkey);
            // Any non-zero orientation becomes 1.
            config.setOrientation(currentOrientation == 0 ? 0 : 1);
            config.setExtra(extra);
            config.setIgnoreRequestPermission(currentPermission);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException("sdk初始化失败，请检查参数是否配置正确.");
        }

        // SystemFolders.init runs only when the cache flag is on; PayHelper reads its override
        // file from SystemFolders.rootPath.
        if (SdkCache.getInstance().isSystemFolderEnabled()) {
            LogUtil.debug("[init]start initSystemFolder");
            SystemFolders.init();
        } else {
            LogUtil.debug("[init]ignore initSystemFolder");
        }

        // Channel id comes from ChannelUtil, then SdkUtil.readChannelId, then the default "10000".
        String channelId = ChannelUtil.getChannelId();
        if (TextUtils.isEmpty(channelId)) {
            channelId = SdkUtil.readChannelId();
        }
        if (TextUtils.isEmpty(channelId)) {
            channelId = "10000";
        }
        config.setChannelId(channelId);

        LogUtil.debug("--appid=" + config.getAppId());
        // The app key is masked in logs: "***" when set, otherwise "".
        LogUtil.debug("--appkey=" + (TextUtils.isEmpty(config.getAppKey()) ? "" : "***"));
        LogUtil.debug("--channelid=" + config.getChannelId());
        LogUtil.debug("--orientation[Deprecated]=" + config.getOrientation());
        LogUtil.debug("--extra=" + config.getExtra());

        // By this point config is already built, so getters work even though init returns false
        // without throwing.
        if (sdkPlugin == null) {
            LogUtil.error("--sdkPlugin is null.");
            initSuccess = false;
            return false;
        }
        LogUtil.debug("--sdkPlugin=" + sdkPlugin.getClass().getName());
        LogUtil.debug("--sdkId=" + sdkPlugin.getSdkId());
        LogUtil.debug("--sdkParams=" + sdkPlugin.getSDKParams());
        // The plugin is told first, and initSuccess is set only afterwards.
        sdkPlugin.onUSDKInit();
        initSuccess = true;
        return true;
    }

    public static boolean isSystemFolderEnabled() {
        return SdkCache.getInstance().isSystemFolderEnabled();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isDebugMode() {
        // Debug mode means only that the current plugin is a DebugPlugin.
        return getSdkPlugin() != null && (getSdkPlugin() instanceof DebugPlugin);
    }

    public static void setPrivacyListener(OnPrivacyListener privacyListener) {
        SdkState.privacyListener = privacyListener;
    }

    public static String getChannelId() {
        if (config != null) {
            return config.getChannelId();
        }
        return "";
    }

    /**
     * Same resource as getVersionName; any failure gives 100.
     */
    public static int getVersionCode(Context context) {
        try {
            int resId = context.getResources().getIdentifier("jz_union_version", "raw", context.getPackageName());
            String result = RawResourceUtil.readString(context, resId);
            JSONObject jsonObject = new JSONObject(result);
            return jsonObject.optInt("versionCode", 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 100;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static String getAppKey() {
        if (config != null) {
            return config.getAppKey();
        }

        return "";
    }

    /**
     * Fixed constants, independent of the "jz_union_version" resource.
     */
    public static int getSdkVersionCode() {
        return 115;
    }

    public static String getSdkVersion() {
        return "1.1.5";
    }

    public static void setInitialized(boolean initialized) {
        SdkState.initialized = initialized;
    }

    public static void setSdkPlugin(AbsSDKPlugin sdkPlugin) {
        SdkState.sdkPlugin = sdkPlugin;
    }

    public static void setGameId(String gameId) {
        SdkState.gameId = gameId;
    }

    public static void setUserInfo(UserInfo userInfo) {
        SdkState.userInfo = userInfo;
    }

    /**
     * Clears the old weak reference before replacing it; a null activity is allowed and makes
     * getTopActivity return null.
     */
    public static void setTopActivity(Activity activity) {
        if (activityRef != null) {
            activityRef.clear();
        }
        activityRef = new WeakReference<>(activity);
    }

    public static void setLoginListener(OnLoginListener loginListener) {
        SdkState.loginListener = loginListener;
    }

    public static void setPayListener(OnPayListener payListener) {
        SdkState.payListener = payListener;
    }

    public static void setLogoutListener(OnLogoutListener logoutListener) {
        SdkState.logoutListener = logoutListener;
    }

    /**
     * Returns 0L before init has built a config.
     */
    public static long getAppId()  {
        if (config != null) {
            return config.getAppId();
        }

        return 0L;
    }
}
