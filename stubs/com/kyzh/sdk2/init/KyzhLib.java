// Stand-in for the channel's sign-in and billing SDK (com.kyzh.sdk2), which cannot be had here.
// Sign-in gives the account set by signInAs, else a new guest; billing answers unpaid unless a
// test's own setPaid(true) says otherwise. What the channel received is kept in lastRole/lastPay.
package com.kyzh.sdk2.init;

import android.app.Activity;
import android.text.TextUtils;

import com.kyzh.sdk2.listener.AccountListener;
import com.kyzh.sdk2.listener.GuestLoginListener;
import com.kyzh.sdk2.listener.InitListener;
import com.kyzh.sdk2.listener.LogoutListener;
import com.kyzh.sdk2.listener.PayListener;

import java.util.UUID;

public class KyzhLib {
    private static String appId;
    private static String uid;
    private static String token;
    private static boolean paid;
    private static int guests;
    private static LogoutListener changeAccountListener;
    public static String[] lastRole;
    public static String[] lastPay;
    public static Activity floatingView;

    public static void init(Activity activity, String appId, String loginKey, String payKey, boolean debug, boolean floating,
                            InitListener listener) {
        if (KyzhSdk.application == null || TextUtils.isEmpty(appId)) {
            listener.error();
            return;
        }
        KyzhLib.appId = appId;
        listener.success();
    }

    /**
     * The account the next sign-in gives; null uid for a new guest.
     */
    public static void signInAs(String uid, String token) {
        KyzhLib.uid = uid;
        KyzhLib.token = token;
    }

    public static void setPaid(boolean paid) {
        KyzhLib.paid = paid;
    }

    public static void startLogin(AccountListener listener) {
        if (appId == null) {
            listener.error("渠道SDK未初始化");
            return;
        }
        if (uid == null) {
            signInAs("guest" + (++guests), UUID.randomUUID().toString());
        }
        listener.success(token, uid);
    }

    public static void logOut(LogoutListener listener) {
        uid = null;
        floatingView = null;
        listener.success();
    }

    public static void setChangeAmountListener(LogoutListener listener) {
        changeAccountListener = listener;
    }

    /**
     * What the floating view's account switch does: the account signs out and the game is told.
     */
    public static void switchAccount() {
        uid = null;
        if (changeAccountListener != null) {
            changeAccountListener.success();
        }
    }

    public static void startPay(Activity activity, String orderId, String serverId, String money, String roleId, String extra,
                                PayListener listener) {
        lastPay = new String[]{orderId, serverId, money, roleId, extra};
        if (paid) {
            listener.success(orderId);
        } else {
            listener.error("未支付");
        }
    }

    public static void pushRoleInfo(String roleName, String roleId, String roleLevel, String rolePower, String serverId,
                                    String serverName, GuestLoginListener listener) {
        lastRole = new String[]{roleName, roleId, roleLevel, rolePower, serverId, serverName};
        listener.success();
    }

    public static void openFloatingView(Activity activity) {
        floatingView = activity;
    }
}
