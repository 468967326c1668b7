// Stand-in for the server side of "Edit Delivery" (UpdateOrderActivity): the customer destinations typed in
// for an accepted order that was booked without one.
package com.nordavex.server;

import com.nordavex.server.DdpServer.MethodError;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditDelivery {

    private final NordavexServer server;

    public EditDelivery(NordavexServer server) {
        this.server = server;
        server.methods.put("updateRunnerOrderMethod", this::updateRunnerOrder);
    }

    // params: deliveryBoy_id, order id, store id, destinations (a JSON array of JSON-encoded objects), source, secret_key, lat, lng
    private Object updateRunnerOrder(JSONArray params) throws Exception {
        JSONObject runner = server.orders.runner(params.optString(0), params.optString(5));
        if (runner == null) throw new MethodError("403", "Access denied", "Unknown runner or key");
        if (!runner.optString("is_active").equals("yes")) return answer("fail", "Delivery boy is not active", "");
        JSONObject order = server.collection("orderDelivery").get(params.optString(1));
        if (order == null || !Orders.isOpenOf(order, runner.getString("_id")) || !order.getString("status").equals("Accepted")
                || !order.getString("store_id").equals(params.optString(2))) {
            return answer("fail", "Order has been processed", order == null ? "" : order.getString("status"));
        }
        if (order.has("destination_location")) return answer("Processed", "Order has been already updated", order.getString("status"));
        JSONObject store = server.collection("stores").get(order.getString("store_id"));
        JSONArray destinations = new JSONArray(params.getString(3));
        double cash = 0;
        double[] distances = new double[destinations.length()];
        for (int i = 0; i < destinations.length(); i++) {
            JSONObject destination = new JSONObject(destinations.getString(i));
            distances[i] = Orders.km(store.getDouble("latitude"), store.getDouble("longitude"),
                    destination.getDouble("destination_ltd"), destination.getDouble("destination_lng"));
            if (distances[i] > store.getDouble("dtc_limit")) return answer("fail", "Above dtc limit", order.getString("status"));
            cash += destination.optString("store_billing_amount").isEmpty() ? 0 : destination.getDouble("store_billing_amount");
        }
        // the runner pays the store the bills he collects
        if (cash > runner.getDouble("delivery_balance")) return answer("fail", "Insufficient Delivery Balance.", order.getString("status"));
        // the first destination goes on the order, each further one on a new package of its group
        String group = order.optString("parent_id", "'undefined'").equals("'undefined'") ? order.getString("_id") : order.getString("parent_id");
        if (destinations.length() > 1) order.put("parent_id", group);
        for (int i = 0; i < destinations.length(); i++) {
            JSONObject destination = new JSONObject(destinations.getString(i)), target = order;
            if (i > 0) {
                target = new JSONObject(order.toString()).put("_id", order.getString("_id") + "-" + (i + 1))
                        .put("delivery_id", order.getString("delivery_id") + "-" + (i + 1));
                server.collection("orderDelivery").put(target.getString("_id"), target);
            }
            for (String key : new String[]{"destination_location", "destination_address", "destination_ltd", "destination_lng",
                    "destination_phone", "cash_to_collect", "store_billing_amount", "store_change_amount"}) {
                target.put(key, destination.get(key).toString());
            }
            target.put("package_sequence", String.valueOf(i + 1)).put("distance", String.valueOf(Math.round(distances[i] * 10) / 10.0));
        }
        return answer("success", "Order updated", order.getString("status"));
    }

    private static String answer(String status, String message, String orderStatus) throws Exception {
        return new JSONObject().put("status", status).put("Message", message).put("order_status", orderStatus).toString();
    }
}
