/*
 * Carries one order between the game and the SDK. The game sets the order id, money, role, server,
 * ext and currency. The server-side fields stay null until the order answer is copied in, which is
 * why ExampleGame reads them only after the pay result. Setters store what they are given without
 * checks.
 */
package com.elbeto.sdk.union.api;

import java.math.BigDecimal;

/**
 * 游戏方的订单：金额单位为元，server* 与 flagMsg 由服务器下单结果填入。
 */
public class PayInfo {
    /**
     * value gives the constant's own name, so CNY becomes "CNY".
     */
    public enum Currency {
        CNY;

        public String value() {
            return name();
        }
    }

    private String orderId;
    /**
     * BigDecimal keeps the scale it is given: "6" and "6.00" are not equals and print differently
     * with toPlainString.
     */
    private BigDecimal money;
    private BigDecimal showMoney;
    private String serverId;
    private String roleId;
    private String roleName;
    private String ext;
    /**
     * Defaults to CNY, so an order that never sets a currency still has one.
     */
    private Currency currency = Currency.CNY;
    /**
     * The server-side fields, all null on a new order.
     */
    private String serverPayData;
    private String serverOrderId;
    private String serverExt;
    private String flagMsg;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public BigDecimal getShowMoney() {
        return showMoney;
    }

    public void setShowMoney(BigDecimal showMoney) {
        this.showMoney = showMoney;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public String getServerPayData() {
        return serverPayData;
    }

    public void setServerPayData(String serverPayData) {
        this.serverPayData = serverPayData;
    }

    public String getServerOrderId() {
        return serverOrderId;
    }

    public void setServerOrderId(String serverOrderId) {
        this.serverOrderId = serverOrderId;
    }

    public String getServerExt() {
        return serverExt;
    }

    public void setServerExt(String serverExt) {
        this.serverExt = serverExt;
    }

    public String getFlagMsg() {
        return flagMsg;
    }

    public void setFlagMsg(String flagMsg) {
        this.flagMsg = flagMsg;
    }
}
