/*
 * Billing history for the backend stand-in (GET api/billing/history?page&size): one record per
 * transcribed recording of the user, trashed ones included, newest first, with the seconds, hours
 * and transcript characters it used; the summary adds them all up and prices the hours at
 * State.billingUnitPrice. Records come from the recordings, so nothing is stored here.
 */
package com.dallaria.wetalk.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.Comparator;
import java.util.List;

final class BillingApi {

    private BillingApi() {}

    static void register(StubServer server) {
        State st = server.state;

        server.route("GET", "api/billing/history", call -> {
            State.User u = call.user();
            int page = Math.max(1, intQuery(call, "page", 1));
            int size = Math.max(1, intQuery(call, "size", 20));
            List<State.Recording> used = st.transcribed(u);
            used.sort(Comparator.comparing((State.Recording r) -> r.startTime).reversed());

            double seconds = 0;
            int chars = 0;
            for (State.Recording r : used) {
                seconds += r.seconds;
                chars += State.transcriptChars(r);
            }
            double hours = seconds / 3600;
            JsonObject summary = new JsonObject();
            summary.addProperty("total", used.size());
            summary.addProperty("total_seconds", seconds);
            summary.addProperty("total_hours", hours);
            summary.addProperty("total_voiceprint_seconds", 0.0);
            summary.addProperty("total_chars", chars);
            summary.addProperty("unit_price", st.billingUnitPrice);
            summary.addProperty("total_amount", Math.round(hours * st.billingUnitPrice * 100) / 100.0);

            JsonArray items = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(used.size(), page * size); i++) {
                State.Recording r = used.get(i);
                JsonObject o = new JsonObject();
                o.addProperty("event_id", r.eventId);
                o.addProperty("device_no", r.deviceNo);
                o.addProperty("store_name", u.storeName);
                o.addProperty("seconds", (double) r.seconds);
                o.addProperty("hours", r.seconds / 3600.0);
                o.addProperty("voiceprint_seconds", 0.0);
                o.addProperty("asr_provider", "stub-asr");
                o.addProperty("char_count", State.transcriptChars(r));
                o.addProperty("time", r.startTime);
                items.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("summary", summary);
            o.add("items", items);
            o.addProperty("total", used.size());
            o.addProperty("page", page);
            o.addProperty("size", size);
            return o;
        });
    }

    private static int intQuery(StubServer.Call call, String name, int fallback) {
        String v = call.query(name);
        try {
            return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new StubServer.HttpError(400, "参数错误: " + name);
        }
    }
}
