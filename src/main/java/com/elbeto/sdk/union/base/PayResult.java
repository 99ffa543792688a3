package com.elbeto.sdk.union.base;

import com.elbeto.sdk.util.HttpUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 联运服务器的应答：{"code":0,"msg":"...","data":{...}}，code 为 0 表示成功。
 */
public class PayResult {
    private boolean success;
    private String respMsg;

    public boolean isSuccess() {
        return success;
    }

    public String getRespMsg() {
        return respMsg;
    }

    /**
     * POSTs the fields to the union server and reads its answer into this result. Returns the
     * whole answer, or null when the server cannot be reached or answers something unreadable;
     * the failure's message is then the respMsg. A success hands its data to readData.
     */
    public JSONObject request(String path, Map<String, ?> fields) {
        try {
            JSONObject answer = new JSONObject(HttpUtil.post(path, fields));
            // A missing or non-numeric code counts as -1, so only an explicit 0 is a success.
            success = answer.optInt("code", -1) == 0;
            respMsg = answer.optString("msg");
            if (success) {
                // Gets null when the answer has no data object.
                readData(answer.optJSONObject("data"));
            }
            // A refusal still returns the answer, with success false and the server's msg.
            return answer;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
            // E.g. a server answering with status 500 gives "网络异常(HTTP 500)".
            respMsg = "网络异常(" + e.getMessage() + ")";
            return null;
        }
    }

    /**
     * Takes what a response needs from a successful answer's data object.
     */
    protected void readData(JSONObject data) {
    }
}
