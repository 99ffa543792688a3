/*
 * Writes debug and error messages to the Android log, all under one shared tag.
 */
package com.elbeto.sdk.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "JzSDK";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
