/*
 * Shows short toasts from any thread by posting them to the main looper, using the application
 * context held by SdkState.
 */
package com.elbeto.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.elbeto.sdk.pay.SdkState;

public class ToastUtil {

    /**
     * Shown on the main thread, whichever thread calls.
     */
    public static void show(final String msg) {
        // A Handler on the main looper runs the toast on the UI thread, so background callers need
        // no looper of their own.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SdkState.getAppContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
