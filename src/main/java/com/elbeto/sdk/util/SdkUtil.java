package com.elbeto.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.elbeto.sdk.internal.cache.SdkCache;
import com.elbeto.sdk.pay.SdkState;
import com.elbeto.sdk.union.api.PayInfo;

import org.json.JSONObject;

public class SdkUtil {

    /**
     * Hands the order to the installed plugin's pay.
     */
    public static void pay(Activity activity, PayInfo payInfo) {
        // Without an installed plugin the call does nothing, and no listener hears of it.
        if (SdkState.getSdkPlugin() != null) {
            SdkState.getSdkPlugin().pay(activity, payInfo);
        }
    }

    /**
     * Saves the type as the last pay type, then opens the order's pay page (payurl in the server
     * pay data) for the wallet app. Without a payurl the game's pay listener hears a failure.
     */
    public static void payWithType(Activity activity, PayInfo payInfo, int payType) {
        // The type is saved before payurl is checked, so it is kept even when no page opens.
        SdkCache.getInstance().saveLastPayType(payType);
        String payurl = null;
        // Pay data that is not a JSON object leaves payurl null. A missing payurl key gives an
        // empty string. Both end in the failure below.
        try {
            payurl = new JSONObject(payInfo.getServerPayData()).optString("payurl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(payurl)) {
            // With no pay listener set, an order without a payurl is dropped silently.
            if (SdkState.getPayListener() != null) {
                SdkState.getPayListener().onPayFailed("支付地址为空.");
            }
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payurl)));
    }

    /**
     * Whether the package is installed.
     */
    public static boolean isAvailable(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The app's jz_channel meta-data, "" when absent.
     */
    public static String readChannelId() {
        // An app with no meta-data makes getMetaData return null. The resulting exception is
        // caught here too, giving "".
        try {
            Object channelId = getMetaData(SdkState.getAppContext()).get("jz_channel");
            // A numeric value, such as an int meta-data entry, comes back as its decimal text
            // (20001 gives "20001").
            return channelId != null ? channelId.toString() : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The app's manifest meta-data.
     */
    public static Bundle getMetaData(Context context) throws PackageManager.NameNotFoundException {
        // metaData is null when the manifest declares none, so callers must handle null.
        return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
    }
}
