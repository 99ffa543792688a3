/*
 * Result of RequestManager.request: success flag, message, and the answer's JSON or null.
 */
package com.elbeto.sdk.union.api;

public interface OnFunctionListener {
    void onResult(boolean isOk, String msg, String data);
}
