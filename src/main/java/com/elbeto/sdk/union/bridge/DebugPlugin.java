/*
 * An abstract plugin subtype that adds only a constructor passing the context up.
 */
package com.elbeto.sdk.union.bridge;

import android.content.Context;

/**
 * 调试包传入的插件类型，SdkState.isDebugMode 只检查这个类型。
 */
public abstract class DebugPlugin extends AbsSDKPlugin {
    public DebugPlugin(Context context) {
        super(context);
    }
}
