/*
 * Logout callback that SdkState holds and plugins reach through getOnSdkLogoutListener.
 */
package com.elbeto.sdk.union.api;

import com.elbeto.sdk.union.bridge.UserInfo;

public interface OnLogoutListener {
    void onLogout(UserInfo userInfo);
}
