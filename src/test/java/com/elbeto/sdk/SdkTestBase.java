package com.elbeto.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elbeto.sdk.pay.SdkState;
import com.elbeto.sdk.stub.UnionServer;
import com.elbeto.sdk.util.HttpUtil;
import com.kyzh.sdk2.init.KyzhLib;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's side for each test: the union server stand-in on jz_server_url, Android's
 * JzApplication, and one open activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected UnionServer server;
    protected Activity activity;

    @Before
    public void startGame() throws Exception {
        // The server binds the port of the manifest's jz_server_url, so stopServer must free it
        // before the next test starts one.
        server = new UnionServer(HttpUtil.serverUrl());
        // This state is static and outlives a test. Clearing the user, channel account and paid
        // flag keeps tests apart.
        SdkState.setUserInfo(null);
        KyzhLib.signInAs(null, null);
        KyzhLib.setPaid(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // The main looper runs only when idled, so posted work such as toasts and listeners needs
        // this loop. The sleep lets HTTP threads progress.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }
}
