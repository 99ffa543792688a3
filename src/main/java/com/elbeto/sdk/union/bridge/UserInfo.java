/*
 * Holds a user's id, name and token. AbsSDKPlugin's createUsdkUserInfo fills it from a verify
 * answer, putting the server's token into tokenInner.
 */
package com.elbeto.sdk.union.bridge;

/**
 * 联运服务器校验过的用户。
 */
public class UserInfo {
    private String userId;
    private String userName;
    private String tokenInner;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTokenInner() {
        return tokenInner;
    }

    public void setTokenInner(String tokenInner) {
        this.tokenInner = tokenInner;
    }
}
