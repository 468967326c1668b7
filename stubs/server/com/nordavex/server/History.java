// Stand-in for the server's history part: a runner's orders of a day, his earnings of a day and of a week, the
// leaderboard, his paid ranges and their orders, his unpaid shifts, his payments and his city's rate card.
// Each method takes one param, the JSON string {deliveryBoy_id, secret_key, ...}; dates are dd/MM/yyyy.
// Figures come from the runner's closed (delivered or cancelled, or rejected by him) orders, the shifts (runnerShifts) and payments (runnerPayments) in the state, priced
// by the city's rate card (rateCards). Seed documents give their dates as "day" (days from today), set at start.
package com.nordavex.server;

import com.nordavex.server.DdpServer.MethodError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class History {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private final NordavexServer server;

    public History(NordavexServer server) {
        this.server = server;
        try {
            dates(LocalDate.now());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        server.methods.put("runnerOrderHistoryMethod", params -> {
            JSONObject q = query(params);
            JSONArray rows = new JSONArray();
            for (JSONObject o : closed(q, date(q, "date"), date(q, "date"))) {
                rows.put(new JSONObject().put("order_id", o.getString("delivery_id")).put("address", o.optString("destination_address"))
                        .put("time", closedAt(o).format(DateTimeFormatter.ofPattern("HH:mm"))).put("distance", o.optString("distance", "0"))
                        .put("earning", fmt(total(o))).put("shift_time", String.valueOf(shiftTime(o)))
                        .put("is_pending", !paid(o)).put("is_cancelled", o.getString("status").equals("Cancelled")));
            }
            return rows;
        });
        server.methods.put("runnerDayEarningMethod", params -> {
            JSONObject q = query(params);
            JSONArray rows = new JSONArray();
            for (JSONObject o : closed(q, date(q, "date"), date(q, "date"))) {
                double[] e = earning(o);
                rows.put(new JSONObject().put("delivery_id", o.getString("delivery_id")).put("base", fmt(e[0])).put("mileage", fmt(e[1]))
                        .put("total", fmt(total(o))).put("is_pending", !paid(o) && !rejected(q, o)).put("is_rejected", rejected(q, o))
                        .put("is_cancelled", o.getString("status").equals("Cancelled")));
            }
            return rows;
        });
        server.methods.put("runnerWeeklyEarningMethod", params -> {
            JSONObject q = query(params);
            JSONArray rows = new JSONArray();
            for (LocalDate d = date(q, "start_date"); !d.isAfter(date(q, "end_date")); d = d.plusDays(1)) {
                double earning = earning(q, d), bonus = bonus(q, d);
                rows.put(new JSONObject().put("date", d.format(DATE)).put("orders", String.valueOf(delivered(closed(q, d, d)))).put("bonus", fmt(bonus))
                        .put("earning", fmt(earning)).put("total", fmt(earning + bonus)).put("is_pending", !paid(q.getString("deliveryBoy_id"), d)));
            }
            return rows;
        });
        server.methods.put("runnerLeaderboardMethod", params -> {
            query(params);
            List<JSONObject> board = new ArrayList<>();
            for (JSONObject runner : server.collection("deliveryBoyUsers").values()) {
                int count = 0;
                for (JSONObject o : server.collection("orderDelivery").values()) {
                    if (o.optString("deliveryBoy_id").equals(runner.getString("_id")) && o.getString("status").equals("Delivered")) count++;
                }
                if (count > 0) board.add(new JSONObject().put("name", runner.getString("name")).put("deliveries", String.valueOf(count)));
            }
            board.sort(Comparator.comparingInt(r -> -r.optInt("deliveries")));
            JSONArray rows = new JSONArray();
            for (JSONObject r : board) rows.put(r.put("rank", String.valueOf(rows.length() + 1)));
            return rows;
        });
        server.methods.put("runnerPaidDeliveriesMethod", params -> {
            JSONObject q = query(params);
            JSONArray rows = new JSONArray();
            for (JSONObject p : payments(q, "deliveries")) {
                LocalDate start = LocalDate.parse(p.getString("start_date")), end = LocalDate.parse(p.getString("end_date"));
                rows.put(payment(q, p).put("start_date", start.format(DATE)).put("end_date", end.format(DATE))
                        .put("date", start.format(DateTimeFormatter.ofPattern("dd MMM")) + " - " + end.format(DateTimeFormatter.ofPattern("dd MMM"))));
            }
            return rows;
        });
        server.methods.put("runnerOrdersInRangeMethod", params -> {
            JSONObject q = query(params);
            JSONArray rows = new JSONArray();
            for (JSONObject o : closed(q, date(q, "start_date"), date(q, "end_date"))) {
                double[] e = earning(o);
                double extraKm = e[1] / rate(q.getString("deliveryBoy_id")).getDouble("per_km");
                rows.put(new JSONObject().put("delivery_id", o.getString("delivery_id")).put("address", o.getString("status").equals("Delivered") ? o.optString("destination_address") : "")
                        .put("time_stamp", closedAt(o).format(DateTimeFormatter.ofPattern("dd/MM/yyyy@HH:mm"))).put("number_of_childs", String.valueOf(childs(o)))
                        .put("net_shift_time", shiftTime(o)).put("total_earning", fmt(total(o))).put("is_pending", !paid(o))
                        .put("package_charge", fmt(e[2])).put("extra_mileage_earning", fmt(e[1])).put("deliveryBoy_amount", fmt(e[0]))
                        .put("earning_charge", fmt(total(o) - e[0] - e[1] - e[2])).put("extra_mileage", fmt(extraKm)).put("actual_mileage", fmt(o.optDouble("distance", 0) - extraKm)));
            }
            return rows;
        });
        server.methods.put("runnerUnpaidShiftsMethod", params -> {
            JSONObject q = query(params);
            JSONArray rows = new JSONArray();
            for (JSONObject s : server.find("runnerShifts", s -> s.optString("deliveryBoy_id").equals(q.optString("deliveryBoy_id"))).values()) {
                LocalDate d = LocalDate.parse(s.getString("date"));
                if (paid(q.getString("deliveryBoy_id"), d)) continue;
                long eta = 0;
                for (JSONObject o : closed(q, d, d)) eta += shiftTime(o);
                rows.put(new JSONObject().put("date", d.format(DATE)).put("earning", fmt(earning(q, d) + bonus(q, d))).put("hours", String.valueOf(minutes(s)))
                        .put("time_stamps", s.getString("slots").replace(",", ", ")).put("eta_shift", eta));
            }
            return rows;
        });
        server.methods.put("runnerPaymentsMethod", params -> {
            JSONObject q = query(params);
            JSONArray rows = new JSONArray();
            for (JSONObject p : payments(q, q.getString("type"))) rows.put(payment(q, p));
            return rows;
        });
        server.methods.put("runnerRateCardMethod", params -> new JSONObject().put("image", rate(query(params).getString("deliveryBoy_id")).getString("image")));
    }

    /** Gives the seed's documents with "day" (days from today) their dates. */
    private void dates(LocalDate today) throws Exception {
        for (JSONObject o : server.collection("orderDelivery").values()) {
            if (!o.has("day")) continue;
            String date = today.plusDays(o.getInt("day")) + "T";
            o.put("db_accepted", date + o.getString("accepted")).put(o.getString("status").equals("Delivered") ? "delivered_at" : "closed_at", date + o.getString("closed"));
        }
        for (JSONObject s : server.collection("runnerShifts").values()) s.put("date", today.plusDays(s.getInt("day")).toString());
        for (JSONObject p : server.collection("runnerPayments").values()) {
            p.put("start_date", today.plusDays(p.getInt("from_day")).toString()).put("end_date", today.plusDays(p.getInt("to_day")).toString())
                    .put("paid_on", today.plusDays(p.getInt("paid_day")).toString());
        }
    }

    /** The call's JSON param, once its runner and key are known. */
    private JSONObject query(JSONArray params) throws Exception {
        JSONObject q = new JSONObject(params.getString(0));
        JSONObject runner = server.collection("deliveryBoyUsers").get(q.optString("deliveryBoy_id"));
        if (runner == null || !runner.optString("secret_key").equals(q.optString("secret_key")))
            throw new MethodError("403", "Access denied", "Unknown runner or key");
        return q;
    }

    private static LocalDate date(JSONObject q, String key) throws Exception {
        return LocalDate.parse(q.optString(key), DATE);
    }

    /** When the order closed: delivered, closed, or else rejected and back with the hub. */
    private static LocalDateTime closedAt(JSONObject o) {
        String at = o.optString("delivered_at", o.optString("closed_at", o.has("deliveryBoy_id") ? "" : o.optString("rejected_at")));
        return at.isEmpty() ? null : LocalDateTime.parse(at);
    }

    /** The runner's orders closed (or rejected by him) from one day to another, by time. */
    private List<JSONObject> closed(JSONObject q, LocalDate from, LocalDate to) {
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject o : server.collection("orderDelivery").values()) {
            LocalDateTime at = closedAt(o);
            if (o.optString("deliveryBoy_id", o.optString("rejected_by")).equals(q.optString("deliveryBoy_id")) && at != null
                    && !at.toLocalDate().isBefore(from) && !at.toLocalDate().isAfter(to)) orders.add(o);
        }
        orders.sort(Comparator.comparing(History::closedAt));
        return orders;
    }

    /** The runner rejected the order and it has gone to nobody since. */
    private static boolean rejected(JSONObject q, JSONObject o) {
        return !o.has("deliveryBoy_id") && o.optString("rejected_by").equals(q.optString("deliveryBoy_id"));
    }

    private static int delivered(List<JSONObject> orders) {
        int count = 0;
        for (JSONObject o : orders) if (o.optString("status").equals("Delivered")) count++;
        return count;
    }

    private JSONObject rate(String runnerId) {
        return server.collection("rateCards").get(server.collection("deliveryBoyUsers").get(runnerId).optString("city"));
    }

    /** The other orders of the order's group the runner had. */
    private int childs(JSONObject o) {
        int count = 0;
        for (JSONObject other : server.collection("orderDelivery").values()) {
            if (other != o && !o.optString("parent_id", "'undefined'").equals("'undefined'") && other.optString("parent_id").equals(o.optString("parent_id"))
                    && other.optString("deliveryBoy_id").equals(o.optString("deliveryBoy_id"))) count++;
        }
        return count;
    }

    /** A delivered order's base, mileage (past the free km) and package charge for its group; nothing for the others. */
    private double[] earning(JSONObject o) {
        if (!o.optString("status").equals("Delivered")) return new double[]{0, 0, 0};
        JSONObject rate = rate(o.optString("deliveryBoy_id"));
        double extraKm = Math.max(0, o.optDouble("distance", 0) - rate.optDouble("free_km"));
        return new double[]{rate.optDouble("base"), extraKm * rate.optDouble("per_km"), childs(o) * rate.optDouble("package")};
    }

    private double total(JSONObject o) {
        double[] e = earning(o);
        return e[0] + e[1] + e[2];
    }

    /** Minutes gained (+) or lost (-) against the rate card's delivery time, from acceptance to delivery. */
    private long shiftTime(JSONObject o) {
        if (!o.optString("status").equals("Delivered") || !o.has("db_accepted")) return 0;
        return rate(o.optString("deliveryBoy_id")).optLong("eta_minutes") - Duration.between(LocalDateTime.parse(o.optString("db_accepted")), closedAt(o)).toMinutes();
    }

    private double earning(JSONObject q, LocalDate d) {
        double earning = 0;
        for (JSONObject o : closed(q, d, d)) earning += total(o);
        return earning;
    }

    /** The day's bonus: once the runner delivers the rate card's bonus_orders. */
    private double bonus(JSONObject q, LocalDate d) {
        JSONObject rate = rate(q.optString("deliveryBoy_id"));
        return delivered(closed(q, d, d)) >= rate.optInt("bonus_orders") ? rate.optDouble("bonus") : 0;
    }

    private List<JSONObject> payments(JSONObject q, String type) {
        List<JSONObject> payments = new ArrayList<>(server.find("runnerPayments", p -> p.optString("deliveryBoy_id").equals(q.optString("deliveryBoy_id"))
                && p.optString("type").equals(type)).values());
        payments.sort(Comparator.comparing((JSONObject p) -> p.optString("paid_on")).reversed());
        return payments;
    }

    private boolean paid(String runnerId, LocalDate d) {
        for (JSONObject p : server.collection("runnerPayments").values()) {
            if (p.optString("deliveryBoy_id").equals(runnerId) && p.optString("type").equals("deliveries")
                    && !d.isBefore(LocalDate.parse(p.optString("start_date"))) && !d.isAfter(LocalDate.parse(p.optString("end_date")))) return true;
        }
        return false;
    }

    private boolean paid(JSONObject o) {
        return paid(o.optString("deliveryBoy_id"), closedAt(o).toLocalDate());
    }

    private static long minutes(JSONObject shift) {
        long minutes = 0;
        for (String slot : shift.optString("slots").split(",")) {
            String[] ends = slot.split("-");
            minutes += Duration.between(java.time.LocalTime.parse(ends[0]), java.time.LocalTime.parse(ends[1])).toMinutes();
        }
        return minutes;
    }

    /** A payment row: its amount is what its range earned (deliveries) or its shift hours at the hourly rate (shift). */
    private JSONObject payment(JSONObject q, JSONObject p) throws Exception {
        JSONObject rate = rate(q.optString("deliveryBoy_id"));
        double amount = 0;
        for (LocalDate d = LocalDate.parse(p.optString("start_date")); !d.isAfter(LocalDate.parse(p.optString("end_date"))); d = d.plusDays(1)) {
            if (p.optString("type").equals("deliveries")) {
                amount += earning(q, d) + bonus(q, d);
            } else {
                for (JSONObject s : server.find("runnerShifts", s -> s.optString("deliveryBoy_id").equals(q.optString("deliveryBoy_id"))).values()) {
                    if (s.optString("date").equals(d.toString())) amount += minutes(s) / 60.0 * rate.optDouble("per_hour");
                }
            }
        }
        return new JSONObject().put("amount_paid", fmt(amount)).put("date", LocalDate.parse(p.optString("paid_on")).format(DATE))
                .put("mode", p.optString("mode")).put("desc", p.optString("desc"));
    }

    private static String fmt(double v) {
        return Math.abs(v - Math.rint(v)) < 0.005 ? String.valueOf(Math.round(v)) : String.format("%.2f", v);
    }
}
