// Stand-in for the server's order part: the runner's orders, the acknowledgement, the order's steps, the store PIN,
// and the hub's assign and cancel.
package com.nordavex.server;

import com.nordavex.server.DdpServer.MethodError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Orders {

    /** Farthest a runner may be from the store to take its order (the delivery grid), in km. */
    static final double GRID_KM = 15;
    static final List<String> OPEN = List.of("Accepted", "In Transit");
    private final NordavexServer server;

    public Orders(NordavexServer server) {
        this.server = server;
        server.publications.put("runner_orders", params -> server.find("orderDelivery", order ->
                runner(params.optString(0), params.optString(1)) != null && isOpenOf(order, params.optString(0))));
        server.methods.put("orderAcknowledgementRunnerApp", params -> acknowledge(new JSONObject(params.getString(0))));
        server.methods.put("fetchOrderDetailsMethod", params -> fetch(new JSONObject(params.getString(0))));
        // [deliveryBoy_id, order_id, new status, current status, lat, lng, secret_key], as updateCashReturnOrder
        server.methods.put("updateOrderStatusMethod", params -> update(params.getString(0), params.getString(1),
                params.getString(2), params.getString(3), params.getString(6)).toString());
        // [deliveryBoy_id, "'store_id'", order_id, secret_key, md5(pin)]
        server.methods.put("storePinVerificationMethod", params -> verifyPin(params.getString(0), params.getString(1).replace("'", ""),
                params.getString(2), params.getString(3), params.getString(4)).toString());
    }

    JSONObject runner(String id, String secretKey) {
        JSONObject runner = server.collection("deliveryBoyUsers").get(id);
        return runner != null && runner.optString("secret_key").equals(secretKey) ? runner : null;
    }

    private JSONObject checkedRunner(String id, String secretKey) throws MethodError {
        JSONObject runner = runner(id, secretKey);
        if (runner == null) throw new MethodError("403", "Access denied", "Unknown runner or key");
        return runner;
    }

    static boolean isOpenOf(JSONObject order, String runnerId) {
        return order.optString("deliveryBoy_id").equals(runnerId) && OPEN.contains(order.optString("status"));
    }

    /** The order and the other orders of its group (same parent_id) the runner holds. */
    List<JSONObject> group(JSONObject order) {
        List<JSONObject> group = new ArrayList<>();
        for (JSONObject other : server.collection("orderDelivery").values()) {
            if (other == order || (!order.optString("parent_id", "'undefined'").equals("'undefined'")
                    && other.optString("parent_id").equals(order.optString("parent_id"))
                    && other.optString("deliveryBoy_id").equals(order.optString("deliveryBoy_id")))) group.add(other);
        }
        return group;
    }

    static JSONObject answer(String message) throws Exception {
        return message == null ? new JSONObject().put("status", "Success") : new JSONObject().put("status", "Fail").put("Message", message);
    }

    private JSONObject acknowledge(JSONObject ack) throws Exception {
        String runnerId = ack.getString("deliveryBoy_id");
        checkedRunner(runnerId, ack.getString("secret_key"));
        JSONObject order = server.collection("orderDelivery").get(ack.getString("order_id"));
        if (order == null || !isOpenOf(order, runnerId)) return answer("Order has been processed");
        JSONObject store = server.collection("stores").get(order.getString("store_id"));
        if (km(ack.getDouble("current_ltd"), ack.getDouble("current_lng"), store.getDouble("latitude"), store.getDouble("longitude")) > GRID_KM)
            return answer("Outside grid");
        for (JSONObject option : server.collection("manageOptions").values()) {
            if (option.optString("key").equals("accept_timer_duration")) return offer(order, ack, option.getString("value"));
        }
        return offer(order, ack, "30");
    }

    /** The offer's answer; the hub takes the order back, as a rejection, if it is still unaccepted timerDuration s later. */
    private JSONObject offer(JSONObject order, JSONObject ack, String timerDuration) throws Exception {
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (server) {
                    try {
                        if (!order.has("db_accepted"))
                            update(ack.getString("deliveryBoy_id"), order.getString("_id"), "Rejected", "Accepted", ack.getString("secret_key"));
                        server.refresh();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, Long.parseLong(timerDuration) * 1000);
        return answer(null).put("timerDuration", timerDuration);
    }

    private String fetch(JSONObject query) throws Exception {
        checkedRunner(query.getString("db_id"), query.getString("secret_key"));
        JSONObject order = server.collection("orderDelivery").get(query.getString("order_id"));
        if (order == null || !order.optString("deliveryBoy_id").equals(query.getString("db_id")))
            throw new MethodError("404", "Not found", "Order not found");
        JSONArray details = new JSONArray();
        for (JSONObject o : group(order)) {
            JSONObject store = server.collection("stores").get(o.getString("store_id"));
            JSONObject d = new JSONObject().put("order_id", o.getString("_id")).put("delivery_id", o.getString("delivery_id"))
                    .put("parent_id", o.optString("parent_id", "'undefined'")).put("order_placed_at", o.getString("order_placed_at"))
                    .put("store_id", store.getString("_id")).put("store_name", store.getString("store_name"))
                    .put("store_phone", store.getString("phone")).put("store_address", store.getString("address"))
                    .put("store_latitude", store.getString("latitude")).put("store_longitude", store.getString("longitude"))
                    .put("package_sequence", o.optString("package_sequence", "1")).put("cash_to_collect", o.getString("cash_to_collect"))
                    .put("billing_amount", o.getString("store_billing_amount")).put("store_change_amount", o.getString("store_change_amount"))
                    .put("status", o.getString("status"));
            if (o.has("destination_location")) {
                d.put("destination_location", o.getString("destination_location")).put("destination_address", o.getString("destination_address"))
                        .put("destination_latitude", o.getString("destination_ltd")).put("destination_longitude", o.getString("destination_lng"))
                        .put("destination_phone", o.getString("destination_phone")).put("dtc", o.getString("distance"));
            }
            details.put(d);
        }
        return details.toString();
    }

    /** A runner's step on his order (and on the rest of its group, but for Delivered): Accepted (db_accepted), Rejected,
     *  Reached (runner_reached_at), In Transit (picked), Delivered. */
    private JSONObject update(String runnerId, String orderId, String status, String current, String secretKey) throws Exception {
        JSONObject runner = checkedRunner(runnerId, secretKey);
        if (!runner.optString("is_active").equals("yes")) return answer("Delivery boy is not active");
        JSONObject order = server.collection("orderDelivery").get(orderId);
        if (order == null || !isOpenOf(order, runnerId) || !order.getString("status").equalsIgnoreCase(current))
            return answer("Order has been processed");
        String now = java.time.LocalDateTime.now().toString();
        for (JSONObject o : status.equals("Delivered") ? List.of(order) : group(order)) {
            if (!o.getString("status").equalsIgnoreCase(current)) continue;
            if (status.equals("Rejected")) {
                reject(o, runnerId);
            } else if (status.equals("Accepted") || status.equals("Reached")) {
                o.put(status.equals("Accepted") ? "db_accepted" : "runner_reached_at", now);
            } else {
                o.put("status", status).put(status.equals("Delivered") ? "delivered_at" : "picked_at", now);
            }
        }
        freeIfDone(runner);
        return answer(null);
    }

    /** The order goes back to the hub as "Pending"; who rejected it, and when, is kept for his history. */
    void reject(JSONObject order, String runnerId) throws Exception {
        order.remove("deliveryBoy_id");
        order.put("status", "Pending").put("rejected_by", runnerId).put("rejected_at", java.time.LocalDateTime.now().toString());
    }

    private JSONObject verifyPin(String runnerId, String storeId, String orderId, String secretKey, String md5Pin) throws Exception {
        checkedRunner(runnerId, secretKey);
        JSONObject order = server.collection("orderDelivery").get(orderId);
        if (order == null || !isOpenOf(order, runnerId) || !order.getString("store_id").equals(storeId))
            return answer("Order has been already processed");
        return answer(md5(server.collection("stores").get(storeId).getString("pin")).equals(md5Pin) ? null : "pin not verified");
    }

    /** Hub: gives the order to the runner ("Accepted" for him, his own accept still to come), who turns "Busy". */
    public void assign(String orderId, String runnerId) throws Exception {
        synchronized (server) {
            server.collection("orderDelivery").get(orderId).put("deliveryBoy_id", runnerId).put("status", "Accepted")
                    .put("assigned_at", java.time.LocalDateTime.now().toString());
            server.collection("deliveryBoyUsers").get(runnerId).put("current_status", "Busy");
            server.refresh();
        }
    }

    /** Hub: cancels the order, closing it now; its runner, with no other order, is "Available" again. */
    public void cancel(String orderId) throws Exception {
        synchronized (server) {
            JSONObject order = server.collection("orderDelivery").get(orderId).put("status", "Cancelled")
                    .put("closed_at", java.time.LocalDateTime.now().toString());
            JSONObject runner = server.collection("deliveryBoyUsers").get(order.optString("deliveryBoy_id"));
            if (runner != null) freeIfDone(runner);
            server.refresh();
        }
    }

    void freeIfDone(JSONObject runner) throws Exception {
        for (JSONObject o : server.collection("orderDelivery").values()) {
            if (isOpenOf(o, runner.getString("_id"))) return;
        }
        if (runner.optString("current_status").equals("Busy")) runner.put("current_status", "Available");
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes())));
    }
}
