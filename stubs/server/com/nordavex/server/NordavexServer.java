// Stand-in for the app's Meteor server: the methods and publications the app uses, and the hub's actions.
// Each answer is computed from the state (seed.json) and the call's arguments.
package com.nordavex.server;

import org.json.JSONArray;
import org.json.JSONObject;

public class NordavexServer extends DdpServer {

    public NordavexServer() {
        // publications: params -> documents (see DdpServer.find); methods go into `methods` the same way
        publications.put("runner_options", params -> find("manageOptions", option -> true));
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
