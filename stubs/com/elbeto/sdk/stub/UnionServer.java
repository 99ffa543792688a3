// Stand-in for the union server, a game's server that is not rebuilt here. It answers on this
// machine: login token verify, the discount config (request 802) from its own settings, and order
// submission (refused without an order id or a positive amount) with a server order id, the pay
// data and its configured route flag.
package com.elbeto.sdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionServer {
    private final HttpServer server;
    private final String url;
    private final AtomicInteger orders = new AtomicInteger();
    /** isinnerdiscount: 1 for a game whose amounts are multiplied by innerDiscountPercent. */
    public volatile int innerDiscount;
    public volatile int innerDiscountPercent = 1;
    /** The route flag each order is given; null for none. */
    public volatile String flag;

    /**
     * Listens on the port of url, the manifest's jz_server_url.
     */
    public UnionServer(String url) throws IOException {
        this.url = url;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(url).getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        JSONObject answer;
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/user/verify":
                    answer = verify(form);
                    break;
                case "/request":
                    answer = "802".equals(form.get("code"))
                            ? success(new JSONObject().put("isinnerdiscount", innerDiscount).put("innerdiscountpercent", innerDiscountPercent))
                            : failure("未知请求 " + form.get("code"));
                    break;
                case "/order":
                    answer = order(form);
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject verify(Map<String, String> form) throws JSONException {
        String uid = form.get("uid");
        if (isEmpty(form.get("sessionid")) || isEmpty(uid)) {
            return failure("登录校验失败");
        }
        return success(new JSONObject().put("userId", uid).put("userName", uid).put("token", UUID.randomUUID().toString()));
    }

    private JSONObject order(Map<String, String> form) throws JSONException {
        String orderId = form.get("orderid");
        if (isEmpty(orderId) || isEmpty(form.get("money")) || new BigDecimal(form.get("money")).signum() <= 0) {
            return failure("订单号或金额无效");
        }
        String serverOrderId = "S" + orders.incrementAndGet();
        JSONObject payData = new JSONObject().put("money", form.get("money")).put("attach", orderId)
                .put("payurl", url + "pay/" + serverOrderId);
        JSONObject data = new JSONObject().put("payData", payData.toString()).put("orderId", serverOrderId)
                .put("ext", form.get("ext"));
        return success(flag == null ? data : data.put("flagMsg", flag));
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static JSONObject success(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data);
    }

    private static JSONObject failure(String msg) throws JSONException {
        return new JSONObject().put("code", 1).put("msg", msg);
    }
}
