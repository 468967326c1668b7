// Stand-in server, the runner's shift: updateRunnerStatusMethod, runnerLoggedInShiftDuration, dbDataUsageMethod,
// dbInternetSpeedMethod, and the hub's actions on a runner's status and the shift-over flag (manageShift).
package com.nordavex.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;

public class Shift {

    private final NordavexServer server;

    public Shift(NordavexServer server) {
        this.server = server;
        server.methods.put("updateRunnerStatusMethod", params -> updateStatus(params).toString());
        server.methods.put("runnerLoggedInShiftDuration", params -> shiftDuration(new JSONObject(params.getString(0))));
        server.methods.put("dbDataUsageMethod", params -> keep(params, "data_usage", true));
        server.methods.put("dbInternetSpeedMethod", params -> keep(params, "internet_speed", false));
    }

    private JSONObject runner(JSONArray params) {
        JSONObject runner = server.collection("deliveryBoyUsers").get(params.optString(0));
        return runner != null && NordavexServer.isRunner(runner, params) ? runner : null;
    }

    private static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("status", "Fail").put("Message", message);
    }

    // "Available" with the location (5 params) turns the shift on, "Online" (3 params) turns it off
    private JSONObject updateStatus(JSONArray params) throws Exception {
        JSONObject runner = runner(params);
        if (runner == null) return fail("Invalid Request");
        String status = params.optString(2), now = runner.optString("current_status");
        JSONObject charges = server.find("vehicleCharges", c -> c.optString("deliveryBoy_id").equals(runner.optString("_id")))
                .values().stream().findFirst().orElse(new JSONObject());
        if (status.equals("Available")) {
            if (now.equals("Busy")) return fail("already assigned").put("shift_off", charges.optString("schedule_end"));
            if (server.collection("manageShift").values().stream().anyMatch(flag -> flag.optString("value").equals("0"))) return fail("Nordavex Shift is off right now");
            if (!now.equals("Online") && !now.equals("Available")) return fail("State should be Online");
            if (!server.tracking.inArea(runner, params.optDouble(3), params.optDouble(4))) return fail("Out of Map Area. Please call Hub.");
            runner.put("current_ltd", params.optDouble(3)).put("current_lng", params.optDouble(4));
        } else if (status.equals("Online") && assigned(runner.getString("_id"))) {
            return fail("Order assigned");
        }
        set(runner, status);
        return new JSONObject().put("status", "Success").put("shift_off", charges.optString("schedule_end"));
    }

    private boolean assigned(String runnerId) {
        for (JSONObject order : server.collection("orderDelivery").values()) {
            String status = order.optString("status");
            if (order.optString("deliveryBoy_id").equals(runnerId) && !status.equalsIgnoreCase("delivered") && !status.contains("Cancel")) return true;
        }
        return false;
    }

    private static void set(JSONObject runner, String status) throws Exception {
        boolean wasOn = runner.optString("current_status").matches("Available|Busy"), on = status.matches("Available|Busy");
        if (on && !wasOn) runner.put("shift_on_at", System.currentTimeMillis());
        if (!on) runner.remove("shift_on_at");
        runner.put("current_status", status);
    }

    // minutes since the shift went on today; eta_duration: the minutes the runner is credited besides
    private JSONObject shiftDuration(JSONObject request) throws Exception {
        JSONObject runner = runner(new JSONArray().put(request.optString("deliveryBoy_id")).put(request.optString("secret_key")));
        if (runner == null) return fail("Invalid Request");
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        long since = Math.max(runner.optLong("shift_on_at", System.currentTimeMillis()), today.getTimeInMillis());
        return new JSONObject().put("status", "success").put("currentLoggedInDuration", String.valueOf((System.currentTimeMillis() - since) / 60000))
                .put("eta_duration", runner.optString("eta_duration", "0"));
    }

    // a figure kept with the runner: the data he used in all (kB), his last internet speed (ms)
    private JSONObject keep(JSONArray params, String key, boolean add) throws Exception {
        JSONObject runner = runner(params);
        if (runner == null) return fail("Invalid Request");
        runner.put(key, (add ? runner.optLong(key) : 0) + params.optLong(2));
        return new JSONObject().put("status", "Success");
    }

    /** Hub: sets the runner's status (Online, Available, Busy, Offline); his runner_data subscribers get `changed`. */
    public void setStatus(String runnerId, String status) throws Exception {
        synchronized (server) {
            set(server.collection("deliveryBoyUsers").get(runnerId), status);
        }
        server.refresh();
    }

    /** Hub: Nordavex's shift is over (manageShift value "0") or on again ("1"). */
    public void setShiftOver(boolean over) throws Exception {
        synchronized (server) {
            for (JSONObject shift : server.collection("manageShift").values()) shift.put("value", over ? "0" : "1");
        }
        server.refresh();
    }
}
