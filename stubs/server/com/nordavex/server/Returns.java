// Stand-in for the server's return part: the ETA left on a return, the store's PIN made anew, and the runner's
// "returned" of a return order (goods) and of a cash return. The hub assigns and cancels them with Orders' assign and cancel.
package com.nordavex.server;

import com.nordavex.server.DdpServer.MethodError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Returns {

    private final NordavexServer server;
    private final Map<String, Integer> resets = new HashMap<>(); // order _id -> store PINs made anew for it
    private final Random random = new Random();

    public Returns(NordavexServer server) {
        this.server = server;
        // [deliveryBoy_id, secret_key, order_id] -> {status, remaining_eta_delivery (minutes)}
        server.methods.put("remainingDeliveryEtaMethod", params -> eta(params.getString(0), params.getString(1), params.getString(2)));
        // [deliveryBoy_id, "'store_id'", secret_key]
        server.methods.put("storeResetPinMethod", params -> resetPin(params.getString(0), params.getString(1).replace("'", ""), params.getString(2)).toString());
        // [deliveryBoy_id, order_id, "Delivered", "In Transit", lat, lng, secret_key]
        server.methods.put("updateReturnOrder", params -> returned(params, "is_return").toString());
        server.methods.put("updateCashReturnOrder", params -> returned(params, "is_cash_return").toString());
    }

    private JSONObject runner(String id, String secretKey) throws MethodError {
        JSONObject runner = server.orders.runner(id, secretKey);
        if (runner == null) throw new MethodError("403", "Access denied", "Unknown runner or key");
        return runner;
    }

    /** The order's ETA (minutes) less the time since the hub assigned it. */
    private JSONObject eta(String runnerId, String secretKey, String orderId) throws Exception {
        runner(runnerId, secretKey);
        JSONObject order = server.collection("orderDelivery").get(orderId);
        if (order == null || !Orders.isOpenOf(order, runnerId)) return Orders.answer("Order has been processed");
        double left = order.getDouble("eta") - Duration.between(LocalDateTime.parse(order.getString("assigned_at")), LocalDateTime.now()).toMillis() / 60000.0;
        return Orders.answer(null).put("remaining_eta_delivery", Math.round(left * 100) / 100.0);
    }

    /** A new PIN for the store of the runner's open order there, at most 3 times for that order. */
    private JSONObject resetPin(String runnerId, String storeId, String secretKey) throws Exception {
        runner(runnerId, secretKey);
        for (JSONObject order : server.collection("orderDelivery").values()) {
            if (!Orders.isOpenOf(order, runnerId) || !order.optString("store_id").equals(storeId)) continue;
            if (resets.merge(order.getString("_id"), 1, Integer::sum) > 3) return Orders.answer("Pin reset limit reached");
            JSONObject store = server.collection("stores").get(storeId);
            store.put("pin", String.format("%04d", (store.getInt("pin") + 1 + random.nextInt(9999)) % 10000));
            return Orders.answer(null);
        }
        return Orders.answer("Order has been processed");
    }

    /** The runner has given the goods (is_return) or the cash (is_cash_return) back to the store. */
    private JSONObject returned(JSONArray params, String kind) throws Exception {
        JSONObject runner = runner(params.getString(0), params.getString(6));
        if (!runner.optString("is_active").equals("yes")) return Orders.answer("Delivery boy is not active");
        JSONObject order = server.collection("orderDelivery").get(params.getString(1));
        if (order == null || !order.optString(kind).equals("1") || !Orders.OPEN.contains(order.optString("status")))
            return Orders.answer("Order has been processed");
        if (!order.optString("deliveryBoy_id").equals(runner.getString("_id"))) return Orders.answer("Order Already Accepted");
        order.put("status", params.getString(2)).put("delivered_at", LocalDateTime.now().toString());
        server.orders.freeIfDone(runner);
        return Orders.answer(null);
    }
}
