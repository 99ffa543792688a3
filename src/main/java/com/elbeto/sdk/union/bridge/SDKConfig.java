/*
 * Holds the game's manifest settings once read: app id and key, orientation, extra text,
 * ignoreRequestPermission and channel id. The setters do no checks.
 */
package com.elbeto.sdk.union.bridge;

/**
 * 游戏方在 AndroidManifest 里配置的参数，由 SdkState.init 读入。
 */
public class SDKConfig {
    /**
     * A long, matching the long appid that PayRequest posts, so values past the int range such as
     * 3000000000 fit.
     */
    private long appId;
    private String appKey;
    private int orientation;
    private String extra;
    /**
     * An int that reads 0 until set.
     */
    private int ignoreRequestPermission;
    private String channelId;

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getIgnoreRequestPermission() {
        return ignoreRequestPermission;
    }

    public void setIgnoreRequestPermission(int ignoreRequestPermission) {
        this.ignoreRequestPermission = ignoreRequestPermission;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
