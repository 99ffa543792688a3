package com.elbeto.sdk.pay;

import com.elbeto.sdk.union.api.OnFunctionListener;
import com.elbeto.sdk.union.base.PayResult;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * 联运服务器的通用请求，按 code 区分（802=内置折扣配置）。
 */
public class RequestManager {
    private static RequestManager instance;

    public static synchronized RequestManager getInstance() {
        if (null == instance) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * Runs off the main thread, and the listener is called there: the whole answer on success,
     * else the failure's message and no data.
     */
    public void request(final int code, Hashtable<String, Object> params, final OnFunctionListener listener) {
        // A copy keeps the caller's table unchanged; code and appid overwrite same-named params.
        final Map<String, Object> fields = new HashMap<>();
        if (params != null) {
            fields.putAll(params);
        }
        fields.put("code", code);
        fields.put("appid", SdkState.getAppId());
        // One new thread per call, with no queue or limit.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayResult result = new PayResult();
                JSONObject answer = result.request("request", fields);
                // The answer is never null here when isSuccess is true, since a null answer always
                // comes with failure.
                listener.onResult(result.isSuccess(), result.getRespMsg(), result.isSuccess() ? answer.toString() : null);
            }
        }).start();
    }
}
