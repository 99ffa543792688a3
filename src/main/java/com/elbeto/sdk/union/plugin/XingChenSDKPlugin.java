/*
 * Adapts the game-facing plugin contract of AbsSDKPlugin onto the KyzhLib channel SDK. Application
 * startup reads appId, loginKey and payKey from the SDK params JSON. The first login call runs the
 * channel initialization with those keys and then starts the channel login. The login token is
 * checked on a worker thread before the user is stored and reported. Pay, role reporting, logout
 * and exit forward to KyzhLib, with pay falling back to the role and server ids cached by the last
 * role report.
 */
package com.elbeto.sdk.union.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.bridge.UserInfo;
import com.kyzh.sdk2.init.KyzhLib;
import com.kyzh.sdk2.init.KyzhSdk;
import com.kyzh.sdk2.listener.AccountListener;
import com.kyzh.sdk2.listener.GuestLoginListener;
import com.kyzh.sdk2.listener.InitListener;
import com.kyzh.sdk2.listener.LogoutListener;
import com.kyzh.sdk2.listener.PayListener;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 星辰SDK
 */
public class XingChenSDKPlugin extends AbsSDKPlugin {

    //SDK_INIT_STATE
    public enum SDKInitState {
        /**
         * Drives initChannelSDK: INIT_ING blocks repeat calls, INIT_SUCCESS skips straight to the
         * callback, and UN_INIT or INIT_FAIL start a new initialization attempt.
         */
        UN_INIT, INIT_ING, INIT_SUCCESS, INIT_FAIL
    }

    //SDK初始化标记:0=sdk未初始化;1=sdk初始化中;2=sdk初始化成功;3=sdk初始化失败;
    private SDKInitState mSDKInitState = SDKInitState.UN_INIT;
    /**
     * Only the latest listener passed to initChannelSDK is kept here, so a caller arriving while
     * initialization runs replaces the earlier one and only it hears the result.
     */
    private OnEventChainListener mOnInitEventChainListener;

    //星辰相关
    private String mAppId;
    /**
     * These keys are filled in onApplicationCreate and handed to KyzhLib.init; if the params could
     * not be parsed they stay null.
     */
    private String mLoginKey;
    private String mPayKey;

    //角色信息
    private String mCacheRoleId;
    /**
     * Holds the ids from the most recent onReportRoleInfo, used by pay when the PayInfo ids are
     * empty.
     */
    private String mCacheServerId;

    /**
     * Set true only after the server token check succeeds, and cleared by logout, account switch,
     * login error or a failed check; login uses it to skip a second channel login.
     */
    private boolean isLogin = false;

    public XingChenSDKPlugin(Context context) {
        super(context);
    }

    @Override
    public void onApplicationCreate(Application application) {
        // Work is done only in the main process, so other processes of the app neither call
        // KyzhSdk.init nor parse the params.
        if (!MainProcessUtil.isMainProcess(application)) {
            return;
        }
        //初始化SDK
        KyzhSdk.init(application);

        try {
            // optString returns an empty string for a missing key, so absent keys become "" rather
            // than null; malformed JSON throws, is logged, and leaves all three fields null.
            String sdkParamsStr = getSDKParams();
            JSONObject job = new JSONObject(sdkParamsStr);

            mAppId = job.optString("appId");
            mLoginKey = job.optString("loginKey");
            mPayKey = job.optString("payKey");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUSDKInit() {
        debug("onUSDKInit");
    }

    @Override
    public void onCreate(Activity activity) {
        debug("onCreate");
    }

    @Override
    public void onStart(Activity activity) {
        debug("onStart");
    }

    @Override
    public void onRestart(Activity activity) {
        debug("onRestart");
    }

    @Override
    public void onPause(Activity activity) {
        debug("onPause");
    }

    @Override
    public void onResume(Activity activity) {
        debug("onResume");
    }

    @Override
    public void onStop(Activity activity) {
        debug("onStop");
    }

    @Override
    public void onDestroy(Activity activity) {
        debug("onDestroy");
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        debug("onNewIntent");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        debug("onActivityResult");
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        debug("onRequestPermissionsResult");
    }

    @Override
    public void onBackPressed(Activity activity) {
        debug("onBackPressed");
    }

    @Override
    public void login(Activity activity) {
        debug("login");
        // Login always goes through initChannelSDK, so the channel is initialized before
        // KyzhLib.startLogin and an init failure is reported as a login failure with the init
        // message.
        initChannelSDK(activity, new OnEventChainListener() {
            @Override
            public void onExecute(boolean isSuccess, String msg) {
                if (isSuccess) {
                    // A repeated login after a verified login is ignored with no callback to the
                    // caller.
                    if (isLogin) {
                        debug("已经登录成功，请勿重新登陆。。。");
                        return;
                    }
                    //调用渠道SDK的登录
                    KyzhLib.startLogin(mAccountListener);
                } else {
                    //通知接入方登录失败
                    notifyLoginFailed(msg);
                }
            }
        });
    }

    @Override
    public void logout(Activity activity) {
        debug("logout");
        // On success the login flag is cleared and the game is told through the SDK logout
        // listener with a null argument; on error only a debug line is written and the game hears
        // nothing.
        KyzhLib.logOut(new LogoutListener() {
            @Override
            public void success() {
                //注销成功
                isLogin = false;
                debug("KyzhLib.logOut.success");
                //注销成功通过登出监听通知游戏调游戏登陆界面
                if (getOnSdkLogoutListener() != null) {
                    getOnSdkLogoutListener().onLogout(null);
                    debug("KyzhLib->账号切换成功->通知游戏登出");
                } else {
                    debug("KyzhLib->账号切换成功->getOnSdkLogoutListener() is null");
                }
            }

            @Override
            public void error(String s) {
                //注销失败的回调
                debug("KyzhLib.logOut.error->error:" + s);
            }
        });
    }

    @Override
    public void pay(Activity activity, PayInfo payInfo) {
        debug("pay");
        // The server pay data must be a JSON object with "money" and "attach"; an empty string
        // fails the payment before any parsing.
        String serverPayData = payInfo.getServerPayData();
        if (TextUtils.isEmpty(serverPayData)) {
            notifyPayFailed("server pay data is null");
            return;
        }
        // A JSON parse error lands in the catch below and becomes a pay failure, using the
        // exception message or a fixed text when it has none.
        try {
            JSONObject job = new JSONObject(serverPayData);
            String money = job.optString("money");
            String attach = job.optString("attach");

            String roleId;
            // The cached id is used only when the PayInfo id is empty and the cache is not. For
            // example, PayInfo roleId "" with cached "1001" sends "1001", while both empty sends
            // the PayInfo value unchanged.
            if (TextUtils.isEmpty(payInfo.getRoleId()) && !TextUtils.isEmpty(mCacheRoleId)) {
                debug("CP支付传的角色id为空，用缓存的角色id代替");
                roleId = mCacheRoleId;
            } else {
                roleId = payInfo.getRoleId();
            }

            String serverId;
            if (TextUtils.isEmpty(payInfo.getServerId()) && !TextUtils.isEmpty(mCacheServerId)) {
                debug("CP支付传的区服id为空，用缓存的区服id代替");
                serverId = mCacheServerId;
            } else {
                serverId = payInfo.getServerId();
            }
            // The result arrives later through mPayListener, not from this call.
            KyzhLib.startPay(activity, attach, serverId, money, roleId, attach, mPayListener);
        } catch (Exception e) {
            e.printStackTrace();
            debug("pay->payError->catch=" + e.getMessage());
            notifyPayFailed(TextUtils.isEmpty(e.getMessage()) ? "支付失败." : e.getMessage());
        }
    }

    @Override
    public void onReportRoleInfo(RoleInfo roleInfo) {
        // The cache is overwritten on every report, including with null ids if the report carries
        // none.
        if (roleInfo != null) {
            debug("Wan94SDKPlugin.onReportRoleInfo->" + roleInfo.getType());
            mCacheRoleId = roleInfo.getRoleId();
            mCacheServerId = roleInfo.getServerId();
            debug("缓存角色信息->cacheRoleId=" + mCacheRoleId + ",cacheServerId=" + mCacheServerId);
        } else {
            debug("Wan94SDKPlugin.onReportRoleInfo->null");
        }

        // Reporting uses the current activity rather than a passed one; a null roleInfo is logged
        // here and then dropped by reportRoleInfo.
        reportRoleInfo(getCurrentActivity(), roleInfo);
    }

    /**
     * 退出
     */
    @Override
    public void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener) {
        debug("退出");
        // The exit listener is told and the app's activities are finished and its process killed
        // only after the channel logout succeeds; on logout error the app stays running and the
        // listener is not called.
        KyzhLib.logOut(new LogoutListener() {
            @Override
            public void success() {
                //注销成功
                debug("KyzhLib.logOut.success");
                if (listener != null) {
                    listener.onSdkExit();
                }
                // Finishing activities comes before killProcess, since nothing after killProcess
                // can be relied on to run.
                finishAllActivity();
                killProcess();
            }

            @Override
            public void error(String s) {
                //注销失败的回调
                debug("KyzhLib.logOut.error->error:" + s);
            }
        });
    }

    /**
     * 星辰login回调<br>
     */
    private AccountListener mAccountListener = new AccountListener() {
        // The channel login result is not trusted on its own: the uid and token go to tokenCheck,
        // and the login is reported only after that check.
        @Override
        public void success(String token, String uid) {
            debug("KyzhLib.startLogin.success->token:" + token + ",uid:" + uid);
            //登录校验接口，进行登录状态二次校验
            tokenCheck(uid, token);
        }

        @Override
        public void error(String error) {
            //登录失败
            debug("KyzhLib.startLogin.error->error:" + error);
            isLogin = false;
            notifyLoginFailed(error);
        }
    };

    //token校验
    private void tokenCheck(final String userId, final String token) {
        // The verification request runs on a new thread so the network call stays off the UI
        // thread; the notify calls below are therefore made from this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //验证参数
                    Hashtable<String, Object> params = new Hashtable<>();
                    params.put("sessionid", token);
                    params.put("uid", userId);
                    //请求服务器登录验证
                    TokenVerifyResponse verifyResponse = tokenVerify(getCurrentActivity(), userId, params);
                    if (verifyResponse != null) {
                        if (verifyResponse.isSuccess()) {
                            UserInfo userInfo = createUsdkUserInfo(verifyResponse);
                            setCurrentUser(userInfo);
                            isLogin = true;
                            notifyLoginSuccess(userInfo);
                            // The floating view is opened on the UI thread, after the user has
                            // been stored and the login success reported.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //显示浮动面板
                                    KyzhLib.openFloatingView(getCurrentActivity());
                                }
                            });
                        } else {
                            isLogin = false;
                            notifyLoginFailed(verifyResponse.getRespMsg());
                        }
                    } else {
                        notifyLoginFailed("登录失败.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isLogin = false;
                    notifyLoginFailed("登录失败.");
                }
            }
        }).start();
    }

    /**
     * 初始化星辰SDK初始化<br>
     * 避免重复初始化<br>
     * 保证每次调用渠道SDK时渠道SDK已初始化<br>
     */
    private void initChannelSDK(Activity activity, OnEventChainListener listener) {
        // The listener is stored before the state checks so the InitListener callbacks below can
        // reach it once the asynchronous init finishes.
        mOnInitEventChainListener = listener;
        if (mSDKInitState == SDKInitState.INIT_SUCCESS) {
            //已经初始化成功
            if (listener != null) {
                listener.onExecute(true, "渠道SDK已初始化成功");
            }
            return;
        }
        // A call during initialization returns without a callback; its listener was already stored
        // above and will be called when init completes.
        if (mSDKInitState == SDKInitState.INIT_ING) {
            //已经在初始化中
            debug("渠道SDK正在初始化，请稍候");
            return;
        }
        //开始初始化
        mSDKInitState = SDKInitState.INIT_ING;
        //星辰SDK初始化
        KyzhLib.init(activity, mAppId, mLoginKey, mPayKey, true, true, new InitListener() {
            @Override
            public void success() {
                //SDK初始化成功
                debug("KyzhLib.init.success->初始化成功");
                //注册账号切换监听
                KyzhLib.setChangeAmountListener(new LogoutListener() {
                    @Override
                    public void success() {
                        isLogin = false;
                        if (isLogin()) {
                            setCurrentUser(null);
                        }
                        //切换账号成功通过登出监听通知游戏调游戏登陆界面
                        if (getOnSdkLogoutListener() != null) {
                            getOnSdkLogoutListener().onLogout(null);
                            debug("KyzhLib->账号切换成功->通知游戏登出");
                        } else {
                            debug("KyzhLib->账号切换成功->getOnSdkLogoutListener() is null");
                        }
                    }

                    @Override
                    public void error(String s) {
                        debug("KyzhLib->账号切换错误->s:" + s);
                    }
                });
                //初始化成功，通知上层初始化结果
                mSDKInitState = SDKInitState.INIT_SUCCESS;
                // The state is set to INIT_SUCCESS before notifying, so a login started from the
                // callback finds the channel ready. The account-switch listener is registered once
                // per successful init; a switch clears the login flag and tells the game through
                // the SDK logout listener.
                if (mOnInitEventChainListener != null) {
                    mOnInitEventChainListener.onExecute(true, "渠道SDK初始化成功");
                }
            }

            @Override
            public void error() {
                //SDK初始化失败
                debug("KyzhLib.init.error->初始化错误");
                //初始化失败
                mSDKInitState = SDKInitState.INIT_FAIL;
                //通知上层初始化结果
                if (mOnInitEventChainListener != null) {
                    mOnInitEventChainListener.onExecute(false, "渠道SDK初始化错误");
                }
            }
        });
    }

    /**
     * Shared by every pay call; success reports no order details to the game, and the channel
     * orderId is only logged.
     */
    private PayListener mPayListener = new PayListener() {
        @Override
        public void success(String orderId) {
            debug("KyzhLib.startPay.success->orderId:" + orderId);
            //支付成功
            notifyPaySuccess();
        }

        @Override
        public void error(String error) {
            debug("KyzhLib.startPay.error->error:" + error);
            //支付失败
            notifyPayFailed(error);
        }
    };


    /**
     * 数据上报
     *
     * @param activity
     * @param roleInfo 角色信息
     */
    private void reportRoleInfo(Activity activity, RoleInfo roleInfo) {
        // Role types 1, 2, 3 and 5 only add a debug line; every type, including others, is pushed
        // to KyzhLib the same way.
        if (roleInfo == null) {
            return;
        }
        int jzType = roleInfo.getType();
        if (jzType == 1) {
            debug("创建角色");
        } else if (jzType == 2) {
            debug("进入游戏");
        } else if (jzType == 3) {
            debug("角色升级");
        } else if (jzType == 5) {
            debug("退出游戏");
        }
        // Each null field is replaced by an empty string so KyzhLib.pushRoleInfo always gets
        // non-null values.
        String roleId = roleInfo.getRoleId() != null ? roleInfo.getRoleId() : "";
        String roleName = roleInfo.getRoleName() != null ? roleInfo.getRoleName() : "";
        String roleLevel = roleInfo.getRoleLevel() != null ? roleInfo.getRoleLevel() : "";
        String roleServerId = roleInfo.getServerId() != null ? roleInfo.getServerId() : "";
        String roleServerName = roleInfo.getServerName() != null ? roleInfo.getServerName() : "";
        String rolePower = roleInfo.getRolePower() != null ? roleInfo.getRolePower() : "";

        // The result is only logged; a failed push is not retried or reported to the game.
        KyzhLib.pushRoleInfo(roleName, roleId, roleLevel, rolePower, roleServerId, roleServerName, new GuestLoginListener() {
            @Override
            public void success() {
                debug("KyzhLib.pushRoleInfo.success");
            }

            @Override
            public void error(String s) {
                debug("KyzhLib.pushRoleInfo.error->s:" + s);
            }
        });
    }

}
