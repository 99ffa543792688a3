/*
 * Runs one payment submission from start to finish. startPay checks the order and loads a discount
 * config, from the cache first and otherwise through request 802, and may scale the amount. An
 * internal plugin then posts straight to the main-thread handler; any other case sets the paying
 * flag and sends message 32 to a background worker. The worker gets pay data from the plugin or
 * from a server PayRequest. It wraps that call in messages 16 and 19, which show and dismiss the
 * progress dialog, then posts 17 on success or 18 on failure. On the main thread, 17 picks a
 * payment route from the flag message and the cached last pay type, and both 17 and 18 clear the
 * shared activity and paying fields.
 */
package com.elbeto.sdk.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.elbeto.sdk.internal.cache.SdkCache;
import com.elbeto.sdk.internal.net.PayRequest;
import com.elbeto.sdk.internal.ui.WebPayDialog;
import com.elbeto.sdk.util.HttpUtil;
import com.elbeto.sdk.util.LogUtil;
import com.elbeto.sdk.util.SdkUtil;
import com.elbeto.sdk.util.StringLookup;
import com.elbeto.sdk.util.ToastUtil;
import com.elbeto.sdk.union.api.OnFunctionListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.base.PayResult;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.dialog.PaySelectDialog;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazy singleton whose fields pass the current order between startPay's discount callback, the
 * worker thread and the main-thread handler.
 */
public class PayHelper {
    /**
     * Replaced on each accepted startPay and never cleared by this class, so getOrderId keeps
     * returning the last order.
     */
    private PayInfo payInfo;

    /**
     * Set together with payInfo, and set back to null when message 17 or 18 is handled.
     */
    private Activity activity;

    private static PayHelper instance;

    /**
     * Field initializers run before this body whatever their textual order, so thread already
     * exists here; it must be started first, because HandlerThread.getLooper returns null for a
     * thread that is not alive.
     */
    private PayHelper() {
        thread.start();
        worker = new PayWorker(thread.getLooper());
    }

    /**
     * Used only on the worker path; message 19 dismisses it and sets it to null, so each
     * submission needs the fresh dialog that startPay builds.
     */
    private ProgressDialog progressDialog;

    private boolean paying;//判断是否正在发送订单

    /**
     * Main-looper handler, where all UI work happens. Codes: 16 shows progress, 17 means pay data
     * is ready, 18 reports failure, 19 dismisses progress.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16: // 显示进度框
                    if (null != progressDialog && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    break;
                case 17: // 订单提交成功
                    // Each early failure still clears activity and paying, so the next startPay is
                    // not rejected as a duplicate.
                    if (activity == null || null == payInfo) {
                        ToastUtil.show("订单提交失败，请重试.(internal error)");
                        activity = null;
                        paying = false;
                        return;
                    }

                    if (null == msg.obj) {//表示没有取到充值相关数据
                        ToastUtil.show("订单提交失败，请重试.(internal error)");
                        activity = null;
                        paying = false;
                        return;
                    }

                    // obj is either a PayResponse from the worker or a String order id posted by
                    // startPay for an internal plugin; any other type ends in the internal-error
                    // toast.
                    boolean isResponse = msg.obj instanceof AbsSDKPlugin.PayResponse;
                    if (isResponse || msg.obj instanceof String) {
                        if (isResponse) {
                            AbsSDKPlugin.PayResponse response = (AbsSDKPlugin.PayResponse) msg.obj;
                            payInfo.setServerPayData(response.getPayData());
                            payInfo.setServerOrderId(response.getOrderId());
                            payInfo.setServerExt(response.getExt());
                            payInfo.setFlagMsg(response.getFlagMsg());
                            LogUtil.debug("--serverPayData=" + payInfo.getServerPayData());
                            LogUtil.debug("--flagMsg=" + payInfo.getFlagMsg());
                            // Read before the override file is checked; it decides the route only
                            // when flagMsg matches none of the named values.
                            int lastPayType = SdkCache.getInstance().getLastPayType();
                            LogUtil.debug("--lastPayType=" + lastPayType);

                            // Optional override from a file under SystemFolders.rootPath. When it
                            // parses as JSON, lastPayType is read first and flagMsg second, so a
                            // failure on the second key leaves lastPayType overridden and flagMsg
                            // unchanged. Parse errors are only printed.
                            StringBuilder builder = HttpUtil.readText(SystemFolders.rootPath + StringLookup.decode("203E0C167C42424C477250223A04"));
                            if (null != builder) {
                                String overrideText = builder.toString();
                                if (!TextUtils.isEmpty(overrideText)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(overrideText);
                                        lastPayType = jsonObject.getInt(StringLookup.decode("333816015A4150"));
                                        String data = jsonObject.getString(StringLookup.decode("25350E12"));
                                        payInfo.setFlagMsg(data);
                                        LogUtil.debug("--change flagMsg:" + payInfo.getFlagMsg());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Routes on flagMsg, ignoring case: for example "CGXP_WX" calls
                            // payWithType with type 2, and an empty flagMsg falls through to
                            // SdkUtil.pay.
                            String flagMsg = payInfo.getFlagMsg();
                            if (!TextUtils.isEmpty(flagMsg)) {
                                // Needs serverPayData to be JSON with a non-empty "payurl".
                                // Otherwise, or on a parse error, a toast reports an invoke error
                                // and no payment starts.
                                if ("p_web".equalsIgnoreCase(flagMsg)) {
                                    boolean handled = false;
                                    String data = payInfo.getServerPayData();
                                    if (!TextUtils.isEmpty(data)) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(data);
                                            String payurl = jsonObject.optString("payurl");
                                            if (!TextUtils.isEmpty(payurl)) {
                                                WebPayDialog.newInstance(payurl).show(activity.getFragmentManager(), "InternalWebPayContainer");
                                                handled = true;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (!handled) {
                                        ToastUtil.show("订单提交失败，请重试.(invoke error)");
                                    }
                                } else if ("cgxp_ali".equalsIgnoreCase(flagMsg)) {
                                    SdkUtil.payWithType(activity, payInfo, 1);
                                } else if ("cgxp_wx".equalsIgnoreCase(flagMsg)) {
                                    SdkUtil.payWithType(activity, payInfo, 2);
                                } else if ("cgxp_wx2".equalsIgnoreCase(flagMsg)) {
                                    SdkUtil.payWithType(activity, payInfo, 3);
                                } else if ("cgxp_select".equalsIgnoreCase(flagMsg)) {
                                    // Local copy captured by the listener, because the field is
                                    // set to null further down this case, before the user makes a
                                    // choice.
                                    final Activity activity = PayHelper.this.activity;
                                    PaySelectDialog payDialog = new PaySelectDialog(activity);
                                    payDialog.setCanceledOnTouchOutside(true);
                                    payDialog.setOnPayTypeSelectListener(new PaySelectDialog.OnPayTypeSelectListener() {
                                        @Override
                                        public void onPayTypeSelect(int payType) {
                                            // Selections map crosswise: choice 1 pays with type 2
                                            // and choice 2 with type 1; any other value does
                                            // nothing.
                                            if (payType == 1) {
                                                SdkUtil.payWithType(activity, payInfo, 2);
                                            } else if (payType == 2) {
                                                SdkUtil.payWithType(activity, payInfo, 1);
                                            }
                                        }
                                    });
                                    payDialog.show();
                                } else if ("cgxp_official".equalsIgnoreCase(flagMsg)) {
                                    SdkUtil.pay(activity, payInfo);
                                } else {
                                    // Fallback: lastPayType 1 or 2 pays with that type directly;
                                    // -1 or any other value uses SdkUtil.pay.
                                    if (lastPayType != -1) {
                                        if (lastPayType == 1) {
                                            SdkUtil.payWithType(activity, payInfo, 1);
                                        } else if (lastPayType == 2) {
                                            SdkUtil.payWithType(activity, payInfo, 2);
                                        } else {
                                            SdkUtil.pay(activity, payInfo);
                                        }
                                    } else {
                                        SdkUtil.pay(activity, payInfo);
                                    }
                                }
                            } else {
                                SdkUtil.pay(activity, payInfo);
                            }
                        } else {
                            // The String, an order id from the internal-plugin path, is stored as
                            // serverPayData unchanged before the default pay flow runs.
                            String data = (String) msg.obj;
                            payInfo.setServerPayData(data);
                            LogUtil.debug("--j_serverPayData=" + payInfo.getServerPayData());
                            SdkUtil.pay(activity, payInfo);
                        }
                    } else {
                        ToastUtil.show("订单提交失败，请重试.(internal error)");
                        activity = null;
                        paying = false;
                        return;
                    }
                    // Cleared only after the pay call or select dialog has been launched with this
                    // activity.
                    activity = null;//最后清空
                    paying = false;
                    break;
                case 18: // 订单提交失败
                    String errMsg = null;
                    // The worker sends the result's respMsg, which can be null, and a null gives
                    // the generic toast.
                    if (msg.obj instanceof String) {
                        errMsg = (String) msg.obj;
                        ToastUtil.show(String.format("订单提交失败，请重试（%s）", errMsg));
                    } else {
                        ToastUtil.show("订单提交失败，请重试.");
                    }
                    activity = null;//最后清空
                    paying = false;
                    break;
                case 19: // 关闭进度框
                    if (null != progressDialog && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        // With the field now null, a later message 16 shows nothing until startPay
                        // installs a new dialog.
                        progressDialog = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Background thread that is started once in the constructor and whose looper serves PayWorker.
     */
    private HandlerThread thread = new HandlerThread("PayHelper:" + PayHelper.class.getSimpleName());
    private PayWorker worker;
    /**
     * Runs the blocking plugin or server request off the main thread.
     */
    private class PayWorker extends Handler {

        PayWorker(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 32 && null != payInfo) {
                // Posts in order: show progress, make the request, dismiss, and only then the
                // result. The main handler keeps that order, so the dialog is gone before any
                // routing UI appears.
                handler.sendEmptyMessage(16);
                PayResult result = buildPayResponse();
                handler.sendEmptyMessage(19);
                // A null result or one that is not a success goes to message 18.
                if (result != null && result.isSuccess()) {
                    handler.obtainMessage(17, result).sendToTarget();
                } else {
                    String respMsg = result != null ? result.getRespMsg() : null;
                    handler.obtainMessage(18, respMsg).sendToTarget();
                }
            }
        }
    }

    /**
     * Returns "" before any order has been accepted.
     */
    public synchronized String getOrderId() {
        return null != payInfo ? payInfo.getOrderId() : "";
    }

    // 插件未返回支付数据时向服务器请求下单
    private AbsSDKPlugin.PayResponse buildPayResponse() {
        // A null or unsuccessful plugin response is dropped, not returned.
        AbsSDKPlugin plugin = SdkState.getSdkPlugin();
        if (plugin != null) {
            AbsSDKPlugin.PayResponse response = plugin.requestPayData(payInfo);
            if (response != null && response.isSuccess()) {
                return response;
            }
        }

        String userId = SdkState.getUserId();
        long appid = SdkState.getAppId();
        // BigDecimal keeps the scale, so 6.00 yuan gives 600.00 fen, not 600. The amount may
        // already include the multiplier applied in startPay.
        BigDecimal money = payInfo.getMoney().multiply(new BigDecimal(100));// 充值金额（单位：元 --> 分）
        String orderid = payInfo.getOrderId();// 订单号
        String serverId = payInfo.getServerId();// 区服ID
        String roleId = payInfo.getRoleId();// 角色ID
        String roleName = payInfo.getRoleName();// 角色名称
        String ext = payInfo.getExt();// 扩展参数
        String currency = payInfo.getCurrency().value();

        Context context = SdkState.getAppContext();
        int lastPayType = SdkCache.getInstance().getLastPayType();
        // Each flag is 1 when SdkUtil.isAvailable reports the name decoded by StringLookup,
        // otherwise 0, and is sent with the order.
        int firstFlag = SdkUtil.isAvailable(context, StringLookup.decode("2036025B46561B4C59494A2C300B5B625D5C5D56547F3331001B46")) ? 1 : 0;
        int secondFlag = SdkUtil.isAvailable(context, StringLookup.decode("2036025B57545B4E52434C6D3402")) ? 1 : 0;

        PayRequest payRequest = new PayRequest();
        String internalData = null;
        // The plugin's JSON for this order, or "" when there is no plugin or it returns null.
        if (SdkState.getSdkPlugin() != null) {
            internalData = SdkState.getSdkPlugin().createPayInfoJson(payInfo);
        }
        return payRequest.submit(userId, appid, money, orderid, serverId, roleId, roleName, ext, (null == internalData ? "" : internalData), lastPayType, firstFlag, secondFlag, currency);
    }

    /**
     * Class-level lock, so concurrent first calls create only one instance and one worker thread.
     */
    public static synchronized PayHelper getInstance() {
        if (null == instance) {
            instance = new PayHelper();
        }
        return instance;
    }

    /**
     * Only the checks below run under this lock; the real work happens in the listener, which may
     * run later on another call stack.
     */
    public synchronized void startPay(Activity activity, PayInfo payParams) {
        if (activity == null) {
            ToastUtil.show("activity is null.");
            return;
        }

        if (null == payParams) {
            ToastUtil.show("payParams is null.");
            return;
        }

        // 检测数据
        if (TextUtils.isEmpty(payParams.getOrderId())) {
            ToastUtil.show("充值订单号不能为空哦.");
            return;
        }

        LogUtil.debug("--payParams=" + payParams.toString());
        // Built for every call, but stored in progressDialog only on the worker path.
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("正在提交订单，请稍候...");

        // The listener may run at once from the cache, or later with the result of request 802.
        loadDiscountConfig(new OnFunctionListener() {
            @Override
            public void onResult(boolean isOk, String msg, String data) {
                if (isOk) {
                    try {
                        // Expects {"data":{...}}; a missing or bad "data" throws JSONException,
                        // which becomes message 18 with its text.
                        JSONObject jsonObject = new JSONObject(data).getJSONObject("data");
                        int isInnerDiscount = jsonObject.optInt("isinnerdiscount", -1);
                        int innerDiscountPercent = jsonObject.optInt("innerdiscountpercent", -1);

                        // Caches only when both keys are present, and rewrites the cache only when
                        // the serialized form differs from what is stored.
                        if (isInnerDiscount != -1 && innerDiscountPercent != -1) {
                            JSONObject dataObject = new JSONObject();
                            dataObject.put("isinnerdiscount", isInnerDiscount);
                            dataObject.put("innerdiscountpercent", innerDiscountPercent);
                            JSONObject resultObject = new JSONObject();
                            resultObject.put("data", dataObject);
                            String localData = SdkCache.getInstance().getDiscountConfig();
                            if (TextUtils.isEmpty(localData)
                                    || (!TextUtils.isEmpty(localData) && !localData.equals(resultObject.toString()))) {
                                LogUtil.debug(String.format("缓存内置折扣配置（%s|%s）", isInnerDiscount, innerDiscountPercent));
                                SdkCache.getInstance().saveDiscountConfig(resultObject.toString());
                            }
                        }

                        if (isInnerDiscount == 1) {
                            LogUtil.debug(String.format("当前游戏为内置折扣游戏，金额膨胀倍数为%s", innerDiscountPercent));
                        } else {
                            LogUtil.debug("当前游戏为非内置折扣游戏");
                        }

                        // Example: money 6 with isinnerdiscount 1 and innerdiscountpercent 10
                        // becomes 60, while showMoney keeps 6. A percent of 0 or -1 leaves money
                        // unchanged.
                        if (isInnerDiscount == 1 && innerDiscountPercent > 0) {
                            BigDecimal money = payParams.getMoney().multiply(new BigDecimal(innerDiscountPercent));
                            LogUtil.debug(String.format("支付金额由%s膨胀为%s", payParams.getMoney(), money));
                            payParams.setShowMoney(payParams.getMoney());
                            payParams.setMoney(money);
                        }

                        AbsSDKPlugin plugin = SdkState.getSdkPlugin();
                        // An internal plugin skips the worker, the progress dialog and the paying
                        // guard. Its order id is sent as a String and takes case 17's String
                        // branch.
                        if (null != plugin && plugin.isInternalPlugin()) {
                            PayHelper.this.payInfo = payParams;
                            PayHelper.this.activity = activity;
                            handler.obtainMessage(17, payInfo.getOrderId()).sendToTarget();
                        } else {
                            // Rejects a second submission while one is in flight, before it can
                            // replace that order's payInfo, activity or dialog. Only case 17 or
                            // case 18 clears this flag.
                            if (paying) {
                                ToastUtil.show("订单提交中，请稍候..");
                                return;
                            }

                            PayHelper.this.payInfo = payParams;
                            PayHelper.this.activity = activity;
                            progressDialog = dialog;
                            paying = true;
                            // The worker reads payInfo from the field, so the field must be set
                            // before message 32 is sent.
                            worker.sendEmptyMessage(32);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.obtainMessage(18, e.getMessage()).sendToTarget();
                    }
                } else {
                    // Forwards the listener's message as the failure text for the toast.
                    handler.obtainMessage(18, msg).sendToTarget();
                }
            }
        });
    }

    /**
     * Does nothing for a null listener. A cached config that fails to parse falls through to the
     * network request.
     */
    private void loadDiscountConfig(OnFunctionListener listener) {
        if (null == listener) {
            return;
        }

        String localData = SdkCache.getInstance().getDiscountConfig();
        if (!TextUtils.isEmpty(localData)) {
            LogUtil.debug(String.format("读取到缓存内置折扣配置（%s）", localData));
            try {
                // Parsing checks that the cache holds valid JSON; the callback receives the
                // re-serialized text.
                listener.onResult(true, "", new JSONObject(localData).toString());
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.debug(String.format("解析缓存内置折扣配置异常（%s）", e.getMessage()));
            }
        }

        // Request 802 with null params; RequestManager reports the result to the same listener.
        RequestManager.getInstance().request(802, null, listener);
    }
}
