// Stand-in server, location tracking: the runner's location updates, each with a counter one past the last one kept,
// checked against the delivery area of his city (seed "cities": south/west/north/east bounds).
package com.nordavex.server;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tracking {

    private final NordavexServer server;

    public Tracking(NordavexServer server) {
        this.server = server;
        server.methods.put("deliveryBoyLastCounterMethod", params -> {
            JSONObject runner = runner(params);
            if (runner == null) return fail("Invalid Runner");
            return new JSONObject().put("status", "Success").put("Counter", String.valueOf(runner.optInt("location_counter")));
        });
        server.methods.put("deliveryBoyLocationTrackerSecondMethod", params -> {
            JSONObject runner = runner(params), location = new JSONObject(params.getString(0));
            if (runner == null) return fail("Invalid Runner").toString();
            String[] latLng = location.getString("lat_lng").split(",");
            double lat = Double.parseDouble(latLng[0]), lng = Double.parseDouble(latLng[1]);
            if (!inArea(runner, lat, lng)) return fail("Outside Grid").toString();
            int counter = location.optInt("counter");
            if (counter != runner.optInt("location_counter") + 1) return fail("Counter Mismatch").toString();
            runner.put("current_ltd", lat).put("current_lng", lng).put("location_counter", counter);
            return new JSONObject().put("status", "Success").toString();
        });
    }

    /** Whether lat, lng lie in the delivery area of the runner's city. */
    boolean inArea(JSONObject runner, double lat, double lng) throws Exception {
        JSONObject city = server.collection("cities").get(runner.optString("city"));
        return city != null && lat >= city.getDouble("south") && lat <= city.getDouble("north")
                && lng >= city.getDouble("west") && lng <= city.getDouble("east");
    }

    /** The runner named by the dbID of the call's JSON text. */
    private JSONObject runner(JSONArray params) throws Exception {
        return server.collection("deliveryBoyUsers").get(new JSONObject(params.getString(0)).optString("dbID"));
    }

    private static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("status", "Fail").put("Message", message);
    }
}
