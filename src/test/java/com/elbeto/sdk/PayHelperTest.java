package com.elbeto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.elbeto.sdk.internal.cache.SdkCache;
import com.elbeto.sdk.pay.PayHelper;
import com.elbeto.sdk.pay.SdkState;
import com.elbeto.sdk.pay.SystemFolders;
import com.elbeto.sdk.union.api.OnPayListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.kyzh.sdk2.init.KyzhLib;

import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PayHelperTest extends SdkTestBase {
    private final List<String> results = new ArrayList<>();

    @Before
    public void listen() {
        SdkState.init();
        SdkState.setPayListener(new OnPayListener() {
            @Override
            public void onPaySuccess() {
                results.add("paid");
            }

            @Override
            public void onPayFailed(String msg) {
                results.add("failed " + msg);
            }
        });
    }

    /**
     * A money of "0" makes a non-positive amount, which UnionServer.order refuses.
     */
    private PayInfo order(String orderId, String money) {
        PayInfo payInfo = new PayInfo();
        payInfo.setOrderId(orderId);
        payInfo.setMoney(new BigDecimal(money));
        payInfo.setRoleId("r1");
        payInfo.setServerId("s1");
        return payInfo;
    }

    /** Starts the order and runs the main looper until the submission has been handled. */
    private void pay(PayInfo payInfo) throws InterruptedException {
        PayHelper.getInstance().startPay(activity, payInfo);
        // Refused orders never receive a server order id, so this helper would time out on them.
        // The refusal test therefore calls startPay directly.
        await(() -> payInfo.getServerOrderId() != null);
    }

    private Intent nextWalletPage() throws InterruptedException {
        // peek waits without taking the intent; get then takes it, so the next call sees the page
        // after it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void officialRouteReachesThePayListener() throws Exception {
        // KyzhLib.startPay reports success only while setPaid(true) is in force; otherwise its
        // error message reaches the listener as "failed 未支付".
        KyzhLib.setPaid(true);
        pay(order("o1", "6"));
        await(() -> results.size() == 1);
        assertEquals("[paid]", results.toString());
        assertEquals("o1", KyzhLib.lastPay[0]);

        KyzhLib.setPaid(false);
        pay(order("o2", "6"));
        await(() -> results.size() == 2);
        assertEquals("failed 未支付", results.get(1));
    }

    @Test
    public void discountMultipliesTheAmountAndIsCached() throws Exception {
        // The server reports a discount of 1 with a percent of 10. An order of 6 is expected to
        // become 60, showMoney keeps 6, and the channel receives "6000", which is 100 times 60.
        server.innerDiscount = 1;
        server.innerDiscountPercent = 10;
        PayInfo payInfo = order("o1", "6");
        pay(payInfo);
        assertEquals(new BigDecimal("60"), payInfo.getMoney());
        assertEquals(new BigDecimal("6"), payInfo.getShowMoney());
        await(() -> KyzhLib.lastPay != null);
        assertEquals("6000", KyzhLib.lastPay[2]);
        // The cached config is the server's 802 answer data, kept under a "data" key.
        assertEquals("{\"data\":{\"isinnerdiscount\":1,\"innerdiscountpercent\":10}}", SdkCache.getInstance().getDiscountConfig());

        // The server now reports no discount, but the order is still expected to come out at 60,
        // so the cached config is what applies.
        server.innerDiscount = 0;
        payInfo = order("o2", "6");
        pay(payInfo);
        assertEquals(new BigDecimal("60"), payInfo.getMoney());
    }

    @Test
    public void serverFlagChoosesTheRoute() throws Exception {
        server.flag = "p_web";
        PayInfo payInfo = order("o1", "6");
        pay(payInfo);
        // The "p_web" flag is expected to add the fragment tagged InternalWebPayContainer to the
        // activity.
        await(() -> activity.getFragmentManager().findFragmentByTag("InternalWebPayContainer") != null);

        server.flag = "cgxp_wx";
        payInfo = order("o2", "6");
        pay(payInfo);
        // For "cgxp_wx" the wallet page's URI must equal the payurl in the pay data, the value
        // SdkUtil.payWithType opens. The saved pay type is 2.
        assertEquals(new JSONObject(payInfo.getServerPayData()).getString("payurl"), nextWalletPage().getDataString());
        assertEquals(2, SdkCache.getInstance().getLastPayType());

        server.flag = "cgxp_select";
        pay(order("o3", "6"));
        // Clicks the second child of the first view in the latest dialog's content. After that
        // click the saved pay type reads 1.
        ViewGroup choices = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) choices.getChildAt(0)).getChildAt(1).performClick();
        nextWalletPage();
        assertEquals(1, SdkCache.getInstance().getLastPayType());

        server.flag = "unknown";
        pay(order("o4", "6"));
        // An unknown flag still opens a wallet page with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, nextWalletPage().getAction());
        assertEquals(1, SdkCache.getInstance().getLastPayType());
    }

    @Test
    public void overrideFileReplacesPayTypeAndFlag() throws Exception {
        server.flag = "cgxp_official";
        // The file name and the keys are stored as they stand, since StringLookup.decode returns
        // its argument unchanged.
        try (FileOutputStream out = new FileOutputStream(SystemFolders.rootPath + "203E0C167C42424C477250223A04")) {
            out.write("{\"333816015A4150\":2,\"25350E12\":\"other\"}".getBytes(StandardCharsets.UTF_8));
        }
        PayInfo payInfo = order("o1", "6");
        pay(payInfo);
        // Although the server sends "cgxp_official", the file's values are expected to win: the
        // flag message is "other", a wallet page opens and the pay type is 2.
        assertEquals("other", payInfo.getFlagMsg());
        assertNotNull(nextWalletPage());
        assertEquals(2, SdkCache.getInstance().getLastPayType());
    }

    @Test
    public void refusedOrdersEndInAToastAndFreeTheHelper() throws Exception {
        PayHelper.getInstance().startPay(activity, order("", "6"));
        // An empty order id gives its own toast text, not the server's refusal text.
        await(() -> "充值订单号不能为空哦.".equals(ShadowToast.getTextOfLatestToast()));

        PayHelper.getInstance().startPay(activity, order("o1", "0"));
        // The toast ends with the same text UnionServer.order returns for a non-positive amount.
        await(() -> "订单提交失败，请重试（订单号或金额无效）".equals(ShadowToast.getTextOfLatestToast()));

        PayInfo first = order("o2", "6");
        PayHelper.getInstance().startPay(activity, first);
        // A second order sent while the first is still being submitted is expected to give the
        // in-progress toast. The first order must still finish with one outcome and a server order
        // id.
        PayHelper.getInstance().startPay(activity, order("o3", "6"));
        await(() -> "订单提交中，请稍候..".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> results.size() == 1);
        assertNotNull(first.getServerOrderId());
    }
}
