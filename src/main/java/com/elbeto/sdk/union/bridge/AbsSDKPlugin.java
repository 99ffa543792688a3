/*
 * Each channel plugin subclasses this base. It implements the lifecycle, login, logout, pay, role
 * report and exit hooks, and uses the protected helpers to reach SdkState and the game's
 * listeners. The constructor reads the plugin's id and params once from manifest meta-data. The
 * notify methods post to the main looper and fetch the listener from SdkState only when the task
 * runs, skipping a missing one. tokenVerify and the two response classes reuse PayResult's POST
 * and parsing, and readData picks out their fields only on a code-0 answer.
 */
package com.elbeto.sdk.union.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.elbeto.sdk.pay.JzApplication;
import com.elbeto.sdk.pay.SdkState;
import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.OnLoginListener;
import com.elbeto.sdk.union.api.OnLogoutListener;
import com.elbeto.sdk.union.api.OnPayListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.base.PayResult;
import com.elbeto.sdk.util.LogUtil;
import com.elbeto.sdk.util.SdkUtil;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 渠道插件的基类：JzApplication 创建插件并转发生命周期，SdkState 保存它。
 * 插件的 jz_sdk_id 与 jz_sdk_params 来自 AndroidManifest 的 meta-data。
 */
public abstract class AbsSDKPlugin {
    /**
     * Text of whatever the meta-data holds. A numeric value such as 1001, which Android stores as
     * an Integer, becomes "1001", and a missing key becomes "null".
     */
    private String sdkId;
    private String sdkParams;

    public AbsSDKPlugin(Context context) {
        try {
            Bundle metaData = SdkUtil.getMetaData(context);
            sdkId = String.valueOf(metaData.get("jz_sdk_id"));
            // getString gives null when the value is not a string, for instance a numeric one.
            sdkParams = metaData.getString("jz_sdk_params");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * JzApplication calls this once from its onCreate, after the plugin is already in SdkState.
     */
    public abstract void onApplicationCreate(Application application);

    public abstract void onUSDKInit();

    /**
     * JzApplication's lifecycle callbacks drive onCreate, onStart, onResume, onPause, onStop and
     * onDestroy; it calls none of the other activity hooks.
     */
    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    public abstract void onBackPressed(Activity activity);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void pay(Activity activity, PayInfo payInfo);

    public abstract void onReportRoleInfo(RoleInfo roleInfo);

    public abstract void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener);

    public String getSdkId() {
        return sdkId;
    }

    public String getSDKParams() {
        return sdkParams;
    }

    /**
     * An internal plugin pays without the server's order submission.
     */
    public boolean isInternalPlugin() {
        return false;
    }

    /**
     * Pay data of the plugin's own; null makes PayHelper submit the order to the server.
     */
    public PayResponse requestPayData(PayInfo payInfo) {
        return null;
    }

    /**
     * The plugin's own JSON sent with the order; null sends nothing.
     */
    public String createPayInfoJson(PayInfo payInfo) {
        return null;
    }

    protected void debug(String msg) {
        LogUtil.debug(msg);
    }

    /**
     * The userInfo is captured now but handed over only when the main looper runs the task.
     */
    protected void notifyLoginSuccess(final UserInfo userInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OnLoginListener listener = SdkState.getLoginListener();
                if (listener != null) {
                    listener.onLoginSuccess(userInfo);
                }
            }
        });
    }

    protected void notifyLoginFailed(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OnLoginListener listener = SdkState.getLoginListener();
                if (listener != null) {
                    listener.onLoginFailed(msg);
                }
            }
        });
    }

    protected void notifyPaySuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OnPayListener listener = SdkState.getPayListener();
                if (listener != null) {
                    listener.onPaySuccess();
                }
            }
        });
    }

    protected void notifyPayFailed(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OnPayListener listener = SdkState.getPayListener();
                if (listener != null) {
                    listener.onPayFailed(msg);
                }
            }
        });
    }

    protected OnLogoutListener getOnSdkLogoutListener() {
        return SdkState.getLogoutListener();
    }

    protected Activity getCurrentActivity() {
        return SdkState.getCurrentActivity();
    }

    protected void setCurrentUser(UserInfo userInfo) {
        SdkState.setUserInfo(userInfo);
    }

    protected boolean isLogin() {
        return SdkState.isLoggedIn();
    }

    /**
     * Synchronous: the union server checks the channel's login. A server that refuses or cannot
     * be reached gives a failed response with its message.
     */
    protected TokenVerifyResponse tokenVerify(Activity activity, String userId, Hashtable<String, Object> params) {
        // params may be null, which posts an empty form. The request blocks on the network, so it
        // belongs off the main thread, where Android refuses network calls.
        TokenVerifyResponse response = new TokenVerifyResponse();
        response.request("user/verify", params);
        return response;
    }

    /**
     * On a failed response readData never ran, so all three values are null.
     */
    protected UserInfo createUsdkUserInfo(TokenVerifyResponse response) {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(response.getUserId());
        userInfo.setUserName(response.getUserName());
        userInfo.setTokenInner(response.getToken());
        return userInfo;
    }

    protected void runOnUiThread(Runnable runnable) {
        // Posting queues the task even from the main thread, so a listener never runs inside the
        // notify call itself.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    protected void finishAllActivity() {
        JzApplication.finishAllActivity();
    }

    protected void killProcess() {
        // Kills this app's own process; under Robolectric the call is only recorded.
        Process.killProcess(Process.myPid());
    }

    public interface OnEventChainListener {
        void onExecute(boolean isSuccess, String msg);
    }

    /**
     * The server's order: the pay data, its own order id, the ext and the route flag.
     */
    public static class PayResponse extends PayResult {
        private String payData;
        private String orderId;
        private String ext;
        private String flagMsg;

        @Override
        protected void readData(JSONObject data) {
            payData = data.optString("payData");
            orderId = data.optString("orderId");
            ext = data.optString("ext");
            flagMsg = data.optString("flagMsg");
        }

        public String getPayData() {
            return payData;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getExt() {
            return ext;
        }

        public String getFlagMsg() {
            return flagMsg;
        }
    }

    /**
     * The user that the union server verified.
     */
    public static class TokenVerifyResponse extends PayResult {
        /**
         * Same pattern: id, name and token come only from a code-0 answer's data.
         */
        private String userId;
        private String userName;
        private String token;

        @Override
        protected void readData(JSONObject data) {
            userId = data.optString("userId");
            userName = data.optString("userName");
            token = data.optString("token");
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getToken() {
            return token;
        }
    }
}
