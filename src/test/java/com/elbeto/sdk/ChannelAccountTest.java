package com.elbeto.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.elbeto.sdk.pay.SdkState;
import com.elbeto.sdk.union.api.OnLoginListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.bridge.UserInfo;
import com.elbeto.sdk.union.plugin.XingChenSDKPlugin;
import com.kyzh.sdk2.init.KyzhLib;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

public class ChannelAccountTest extends SdkTestBase {
    /**
     * The tests look entries up by index, so an extra or missing callback moves every later entry.
     */
    private final List<String> events = new ArrayList<>();
    private AbsSDKPlugin plugin;

    @Before
    public void listen() {
        // The plugin must be read after init, because the test takes it from SdkState.
        SdkState.init();
        plugin = SdkState.getSdkPlugin();
        SdkState.setLoginListener(new OnLoginListener() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                events.add("login " + userInfo.getUserId());
            }

            @Override
            public void onLoginFailed(String msg) {
                events.add("failed " + msg);
            }
        });
        // The tests expect the text "logout null", which means this listener is passed a null
        // user.
        SdkState.setLogoutListener(userInfo -> events.add("logout " + userInfo));
    }

    /**
     * A login that ends in neither a success nor a failure callback makes await fail after ten
     * seconds.
     */
    private void login() throws InterruptedException {
        int before = events.size();
        plugin.login(activity);
        await(() -> events.size() > before);
    }

    @Test
    public void loginVerifiesTheChannelTokenWithTheServer() throws Exception {
        KyzhLib.signInAs("u100", "channel-token");
        login();
        assertEquals("[login u100]", events.toString());
        assertEquals("u100", SdkState.getUserId());
        assertFalse(SdkState.getToken().isEmpty());
        await(() -> KyzhLib.floatingView == activity);
    }

    @Test
    public void loginFailuresReachTheGame() throws Exception {
        // An empty channel token must give the same text that UnionServer.verify returns when
        // sessionid or uid is empty.
        KyzhLib.signInAs("u100", "");
        login();
        assertEquals("failed 登录校验失败", events.get(0));

        server.stop();
        KyzhLib.signInAs("u100", "channel-token");
        login();
        assertTrue(events.get(1), events.get(1).startsWith("failed 网络异常"));
        assertFalse(SdkState.isLoggedIn());

        // Without onApplicationCreate the plugin has no appId, so the channel SDK refuses init.
        plugin = new XingChenSDKPlugin(RuntimeEnvironment.getApplication());
        login();
        assertEquals("failed 渠道SDK初始化错误", events.get(2));
    }

    @Test
    public void loginWhileLoggedInIsDropped() throws Exception {
        login();
        String userId = SdkState.getUserId();
        // The test sleeps and then idles the main looper once with await(() -> true), so any
        // callback from the second login would have run before the count is checked.
        plugin.login(activity);
        Thread.sleep(300);
        await(() -> true);
        assertEquals(1, events.size());
        assertEquals(userId, SdkState.getUserId());
    }

    @Test
    public void logoutAndAccountSwitchTellTheGame() throws Exception {
        login();
        plugin.logout(activity);
        assertEquals("logout null", events.get(1));

        login();
        // switchAccount calls the listener the plugin registered through setChangeAmountListener;
        // its event lands at index 3, after the second login at index 2.
        KyzhLib.switchAccount();
        assertEquals("logout null", events.get(3));
        assertFalse(SdkState.isLoggedIn());
    }

    @Test
    public void reportedRoleIsPushedAndFillsThePayment() {
        RoleInfo role = new RoleInfo();
        role.setType(2);
        role.setRoleId("r7");
        role.setRoleName("hero");
        role.setServerId("s3");
        plugin.onReportRoleInfo(role);
        // The order follows pushRoleInfo: name, id, level, power, server id, server name. Fields
        // the role never set are expected as "".
        assertArrayEquals(new String[]{"hero", "r7", "", "", "s3", ""}, KyzhLib.lastRole);

        PayInfo payInfo = new PayInfo();
        payInfo.setServerPayData("{\"money\":\"600\",\"attach\":\"o1\"}");
        plugin.pay(activity, payInfo);
        // The order follows startPay: order id, server id, money, role id, extra. "attach" fills
        // both the order id and the extra. Server "s3" and role "r7" come from the role reported
        // just before.
        assertArrayEquals(new String[]{"o1", "s3", "600", "r7", "o1"}, KyzhLib.lastPay);
    }

    @Test
    public void exitLogsOutFinishesActivitiesAndKillsTheProcess() {
        boolean[] exited = new boolean[1];
        plugin.exit(activity, null, () -> exited[0] = true);
        // The exit callback is checked right away without await, so the plugin must call it
        // synchronously.
        assertTrue(exited[0]);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
