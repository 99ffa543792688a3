/*
 * Sends one order to the union server. All arguments go into a form under fixed field names, and
 * PayResponse posts it to the order path, filling pay data, order id, ext and route flag when the
 * server answers with code 0.
 */
package com.elbeto.sdk.internal.net;

import com.elbeto.sdk.union.bridge.AbsSDKPlugin;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 向联运服务器提交订单。
 */
public class PayRequest {

    /**
     * Synchronous. The money is in fen. A refusal or an unreachable server gives a failed
     * response with its message.
     */
    public AbsSDKPlugin.PayResponse submit(String userId, long appid, BigDecimal money, String orderid, String serverId, String roleId,
                                           String roleName, String ext, String internalData, int lastPayType, int firstFlag,
                                           int secondFlag, String currency) {
        // HashMap decides the order of fields in the posted form, not the order listed here.
        Map<String, Object> fields = new HashMap<>();
        fields.put("userid", userId);
        fields.put("appid", appid);
        // toPlainString avoids exponent notation: a money of 6E+2 is sent as "600", where toString
        // would give "6E+2".
        fields.put("money", money.toPlainString());
        fields.put("orderid", orderid);
        fields.put("serverid", serverId);
        fields.put("roleid", roleId);
        fields.put("rolename", roleName);
        fields.put("ext", ext);
        fields.put("internaldata", internalData);
        fields.put("lastpaytype", lastPayType);
        fields.put("firstflag", firstFlag);
        fields.put("secondflag", secondFlag);
        fields.put("currency", currency);
        AbsSDKPlugin.PayResponse response = new AbsSDKPlugin.PayResponse();
        response.request("order", fields);
        return response;
    }
}
