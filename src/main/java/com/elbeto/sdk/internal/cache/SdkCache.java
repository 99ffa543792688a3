/*
 * Keeps a few SDK values in the app's private preferences file jz_sdk_cache: the last pay type, a
 * discount config string and a switch that is on by default. Every call fetches the preferences
 * through SdkState's app context, so that context must be set first, as JzApplication.onCreate
 * does. Writes use apply, which returns before the value reaches disk.
 */
package com.elbeto.sdk.internal.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.elbeto.sdk.pay.SdkState;

/**
 * SDK 的本地缓存（SharedPreferences）。
 */
public class SdkCache {
    private static SdkCache instance;

    public static synchronized SdkCache getInstance() {
        if (null == instance) {
            instance = new SdkCache();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return SdkState.getAppContext().getSharedPreferences("jz_sdk_cache", Context.MODE_PRIVATE);
    }

    /**
     * -1 when no pay type was saved.
     */
    public int getLastPayType() {
        return preferences().getInt("last_pay_type", -1);
    }

    public void saveLastPayType(int payType) {
        preferences().edit().putInt("last_pay_type", payType).apply();
    }

    public String getDiscountConfig() {
        return preferences().getString("discount_config", "");
    }

    public void saveDiscountConfig(String config) {
        preferences().edit().putString("discount_config", config).apply();
    }

    /**
     * A stored switch, on when never set.
     */
    public boolean isSystemFolderEnabled() {
        return preferences().getBoolean("system_folder_enabled", true);
    }
}
