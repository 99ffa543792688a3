// Stand-in for the channel's sign-in and billing SDK (com.kyzh.sdk2), which cannot be had here.
package com.kyzh.sdk2.init;

import android.app.Application;

public class KyzhSdk {
    static Application application;

    public static void init(Application app) {
        application = app;
    }
}
