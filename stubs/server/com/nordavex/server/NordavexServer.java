// Stand-in for the app's Meteor server: the methods and publications the app uses, and the hub's actions.
// Each answer is computed from the state (seed.json) and the call's arguments.
package com.nordavex.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public class NordavexServer extends DdpServer {

    public final Login login = new Login(this);
    public final Orders orders = new Orders(this);
    public final Returns returns = new Returns(this);
    public final EditDelivery editDelivery = new EditDelivery(this);
    public final Tracking tracking = new Tracking(this);
    public final Shift shift = new Shift(this);
    public final History history = new History(this);

    public NordavexServer() {
        // publications: params -> documents (see DdpServer.find); methods go into `methods` the same way
        publications.put("runner_options", params -> {
            Map<String, JSONObject> options = find("manageOptions", option -> true);
            options.putAll(find("manageShift", flag -> true));
            return options;
        });
        publications.put("runner_data", params -> find("deliveryBoyUsers", runner -> isRunner(runner, params)));
    }

    /** The runner whose deliveryBoy_id and secret_key are the first two params, as the app passes them. */
    public static boolean isRunner(JSONObject runner, JSONArray params) {
        return runner.optString("_id").equals(params.optString(0)) && runner.optString("secret_key").equals(params.optString(1));
    }

    /** Hub: change an option (a manageOptions document's value); subscribers of runner_options get `changed`. */
    public synchronized void setOption(String key, String value) throws Exception {
        for (JSONObject option : collection("manageOptions").values()) {
            if (option.optString("key").equals(key)) option.put("value", value);
        }
        refresh();
    }
}
