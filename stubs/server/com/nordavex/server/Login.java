// Stand-in server, sign in: loginDeliveryBoyMethod makes the runner's OTP and keeps it with him,
// otpVerifyRunnerMethod checks it (the runner is then Online), acceptAgreementRunnerMethod, the display_earnings publication,
// and the hub's OTP push (what the runner's phone receives).
package com.nordavex.server;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Login {

    private final NordavexServer server;
    private final Map<String, String> otps = new HashMap<>(); // runner _id -> the OTP made at his last login
    private final Map<String, String> devices = new HashMap<>(); // runner _id -> the device_id sent at that login
    private final Random random = new Random();

    public Login(NordavexServer server) {
        this.server = server;
        server.methods.put("loginDeliveryBoyMethod", params -> login(new JSONObject(params.getString(0))));
        server.methods.put("otpVerifyRunnerMethod", params -> verify(new JSONObject(params.getString(0))).toString());
        server.methods.put("acceptAgreementRunnerMethod", params -> accept(params).toString());
        server.publications.put("display_earnings", params -> server.find("vehicleCharges", charges -> charges.optString("deliveryBoy_id").equals(params.optString(0))
                && NordavexServer.isRunner(server.collection("deliveryBoyUsers").getOrDefault(params.optString(0), new JSONObject()), params)));
    }

    private JSONObject byPhone(String phone) {
        for (JSONObject runner : server.collection("deliveryBoyUsers").values()) {
            if (runner.optString("phone").equals(phone)) return runner;
        }
        return null;
    }

    private synchronized JSONObject login(JSONObject request) throws Exception {
        JSONObject runner = byPhone(request.optString("phone"));
        String device = request.optString("device_id");
        if (runner == null) return new JSONObject().put("status", "Fail").put("Message", "This number is not registered with Nordavex");
        if (!runner.optString("is_active").equals("yes")) return new JSONObject().put("status", "Fail").put("Message", "Inactive");
        if (!runner.optString("current_status").equals("Offline")) return new JSONObject().put("status", "Already Logged In");
        // the device is bound at the first verified login that sends one; after that only it may sign in
        if (!runner.optString("device_id").isEmpty() && !device.isEmpty() && !device.equals(runner.optString("device_id"))) {
            return new JSONObject().put("status", "Fail").put("Message", "This is not valid device.");
        }
        String id = runner.getString("_id");
        otps.put(id, String.format("%04d", random.nextInt(10000)));
        devices.put(id, device);
        return new JSONObject().put("status", "Success").put("deliveryBoy_id", id).put("secret_key", runner.getString("secret_key"))
                .put("deliveryBoy_name", runner.getString("name")).put("deliveryBoy_phone", runner.getString("phone"))
                .put("city", runner.getString("city")).put("agreement_accept", runner.getString("agreement_accept"))
                .put("Total Earned", runner.getString("total_earned"));
    }

    private synchronized JSONObject verify(JSONObject request) throws Exception {
        JSONObject runner = byPhone(request.optString("phone"));
        if (runner == null || !runner.optString("secret_key").equals(request.optString("secret_key"))
                || !request.optString("otp").equals(otps.get(runner.getString("_id")))) {
            return new JSONObject().put("status", "Fail").put("Message", "Invalid OTP");
        }
        String id = runner.getString("_id");
        otps.remove(id);
        if (runner.optString("device_id").isEmpty()) runner.put("device_id", devices.get(id));
        runner.put("current_status", "Online"); // signed in: the shift can be turned on
        return new JSONObject().put("status", "Success");
    }

    private synchronized JSONObject accept(JSONArray params) throws Exception {
        JSONObject runner = server.collection("deliveryBoyUsers").get(params.optString(0));
        if (runner == null || !runner.optString("secret_key").equals(params.optString(3))) {
            return new JSONObject().put("status", "Fail").put("Message", "Runner not found");
        }
        runner.put("agreement_accept", "no");
        return new JSONObject().put("status", "Success");
    }

    /** The OTP made at the runner's last login (what the SMS carries), or null. */
    public synchronized String otp(String deliveryBoyId) {
        return otps.get(deliveryBoyId);
    }

    /** Hub: the push the runner's phone receives with his OTP: the start intent of MyGcmListenerService. */
    public synchronized Intent otpPush(String deliveryBoyId) throws Exception {
        return new Intent().setClassName("com.nordavex.runner", "com.nordavex.gcm.MyGcmListenerService")
                .putExtra("gcm", new JSONObject().put("otp", otps.get(deliveryBoyId)).toString());
    }
}
