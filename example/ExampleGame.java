/*
 * Drives one whole game session through the SDK on Robolectric. It registers the login, logout and
 * pay listeners, then initializes, logs in, reports a role, pays for an order, logs out and exits,
 * printing each step. The SDK answers by posting to the main looper, so each listener writes
 * through say into the done buffer, and waitFor turns the looper until the expected word appears
 * there. Listeners are set before login and pay because the plugin base's notify methods look them
 * up only when the posted task runs, and they skip a missing one.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Process;

import com.elbeto.sdk.pay.PayHelper;
import com.elbeto.sdk.pay.SdkState;
import com.elbeto.sdk.stub.UnionServer;
import com.elbeto.sdk.union.api.OnLoginListener;
import com.elbeto.sdk.union.api.OnPayListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.bridge.UserInfo;
import com.elbeto.sdk.util.HttpUtil;

import java.math.BigDecimal;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/**
 * A game's use of the SDK, on Robolectric as the Android host: `mvn -q test -Dtest=ExampleGame`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /**
     * Every line said so far, one per line. The waitFor conditions search the whole buffer, so a
     * line from any earlier step also counts.
     */
    private final StringBuilder done = new StringBuilder();

    @Test
    public void play() throws Exception {
        // Android has created JzApplication from the manifest; the union server runs on jz_server_url.
        UnionServer server = new UnionServer(HttpUtil.serverUrl());
        server.flag = "cgxp_official";
        // setup drives the activity through create, start and resume, so JzApplication's callbacks
        // record it as the current activity and forward those steps to the plugin.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        SdkState.setLoginListener(new OnLoginListener() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                say("login: user " + userInfo.getUserId() + ", token " + userInfo.getTokenInner());
            }

            @Override
            public void onLoginFailed(String msg) {
                say("login failed: " + msg);
            }
        });
        SdkState.setLogoutListener(userInfo -> say("logout: user " + userInfo));
        SdkState.setPayListener(new OnPayListener() {
            @Override
            public void onPaySuccess() {
                say("pay: success");
            }

            @Override
            public void onPayFailed(String msg) {
                say("pay failed: " + msg);
            }
        });

        say("init: " + SdkState.init() + ", appid " + SdkState.getAppId() + ", channel " + SdkState.getChannelId()
                + ", SDK " + SdkState.getSdkVersion() + ", union " + SdkState.getVersionName(activity));
        AbsSDKPlugin plugin = SdkState.getSdkPlugin();
        plugin.login(activity);
        // Both outcomes end the wait, since "login failed: ..." contains "login" just as "login:
        // user ..." does.
        waitFor(() -> done.indexOf("login") >= 0);

        RoleInfo role = new RoleInfo();
        role.setType(2);
        role.setRoleId("role-1");
        role.setRoleName("勇者");
        role.setServerId("s1");
        plugin.onReportRoleInfo(role);

        PayInfo payInfo = new PayInfo();
        payInfo.setOrderId("game-order-1");
        payInfo.setMoney(new BigDecimal("6"));
        PayHelper.getInstance().startPay(activity, payInfo);
        // Same for pay: "pay: success" and "pay failed: ..." both contain "pay".
        waitFor(() -> done.indexOf("pay") >= 0);
        // Read after the pay wait, because the server's order answer is what fills these fields.
        say("order: server order " + payInfo.getServerOrderId() + ", route " + payInfo.getFlagMsg() + ", pay data " + payInfo.getServerPayData());

        plugin.logout(activity);
        plugin.exit(activity, role, () -> say("exit: onSdkExit"));
        // Under Robolectric, Process.killProcess is recorded rather than carried out, so the test
        // survives exit and can report it through ShadowProcess.wasKilled.
        say("exit: activity finishing " + activity.isFinishing() + ", process killed " + ShadowProcess.wasKilled(Process.myPid()));
        server.stop();
    }

    private void say(String line) {
        done.append(line).append('\n');
        System.out.println(line);
    }

    /** Runs the main looper, as Android would, until the SDK has answered. */
    private static void waitFor(BooleanSupplier answered) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds. When nothing answers, the loop just
        // ends and the test goes on without failing here.
        for (int i = 0; i < 1000 && !answered.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // idle runs only tasks already queued, so the sleep gives answers posted from
            // background threads time to arrive.
            Thread.sleep(10);
        }
    }
}
