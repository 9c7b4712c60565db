/*
 * Stand-in server endpoints of delivery (attribution) data (area "delivery", test code):
 * - GET <base>/zyuc/api/user/extensionV2 (base host from the app's settings): the request carries
 *   the common parameters of URL.appendURLParam (p1 install id, p2 channel, p7 device id ...) and
 *   timestamp + sign of ZYUrlParamUtil.addSignParam (over the timestamp). It answers the delivery
 *   record of the asking device - the one kept for its device id p7, else for its install id p1 -
 *   as {"code":0,"msg":"ok","body":{"extension":{"channel_id","resourceId","shortTab","source",
 *   "platform"}}}; a device without a record gets "extension":null; a bad signature code 40001.
 *   A record kept with fail=N answers the next N requests of that device with HTTP 503 (the
 *   attribution service down).
 * - POST /stub/delivery/register for tests (form: device, channel_id, resourceId, shortTab, source,
 *   platform, fail): keeps the record of a device (what an ad platform reports after its click).
 * - GET /stub/delivery/requests?device=D for tests: the extensionV2 requests of that device (p1 or
 *   p7 = D) in order, as {"requests":[{"p2":channel,"status":200|503,"code":n}]}.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class DeliveryEndpoints {

    static final String EXTENSION_PATH = "/zyuc/api/user/extensionV2";

    /** device id or install id -> delivery record (channel_id, resourceId, shortTab, source, platform, fail). */
    private static final Map<String, Map<String, String>> RECORDS = new ConcurrentHashMap<>();
    private static final List<JsonObject> REQUESTS = new CopyOnWriteArrayList<>();

    private DeliveryEndpoints() {
    }

    static void register(StubServer s) {
        s.on(null, EXTENSION_PATH, DeliveryEndpoints::extension);
        s.on(null, "/stub/delivery/register", DeliveryEndpoints::registerRecord);
        s.on(null, "/stub/delivery/requests", DeliveryEndpoints::requests);
    }

    private static void extension(StubServer.Request req, StubServer.Response resp) {
        String p1 = req.query.getOrDefault("p1", "");
        String p7 = req.query.getOrDefault("p7", "");
        JsonObject seen = new JsonObject();
        seen.addProperty("p1", p1);
        seen.addProperty("p7", p7);
        seen.addProperty("p2", req.query.get("p2"));
        Map<String, String> signed = new TreeMap<>();
        signed.put("timestamp", req.query.get("timestamp"));
        signed.put("sign", req.query.get("sign"));
        String signError = SignCheck.verify(signed);
        Map<String, String> record = p7.isEmpty() ? null : RECORDS.get(p7);
        if (record == null && !p1.isEmpty()) {
            record = RECORDS.get(p1);
        }
        JsonObject answer = new JsonObject();
        if (signError != null) {
            answer.addProperty("code", 40001);
            answer.addProperty("msg", signError);
        } else if (record != null && failOnce(record)) {
            seen.addProperty("status", 503);
            REQUESTS.add(seen);
            resp.status(503).text("attribution service unavailable");
            return;
        } else {
            answer.addProperty("code", 0);
            answer.addProperty("msg", "ok");
            JsonObject body = new JsonObject();
            if (record == null) {
                body.add("extension", JsonNull.INSTANCE);
            } else {
                JsonObject extension = new JsonObject();
                for (String key : new String[]{"channel_id", "resourceId", "shortTab", "source", "platform"}) {
                    extension.addProperty(key, record.getOrDefault(key, ""));
                }
                body.add("extension", extension);
            }
            answer.add("body", body);
        }
        seen.addProperty("status", 200);
        seen.addProperty("code", answer.get("code").getAsInt());
        REQUESTS.add(seen);
        resp.json(answer.toString());
    }

    private static boolean failOnce(Map<String, String> record) {
        synchronized (record) {
            int fail = Integer.parseInt(record.getOrDefault("fail", "0"));
            if (fail <= 0) {
                return false;
            }
            record.put("fail", String.valueOf(fail - 1));
            return true;
        }
    }

    private static void registerRecord(StubServer.Request req, StubServer.Response resp) {
        Map<String, String> form = req.form();
        String device = form.remove("device");
        if (!"POST".equals(req.method) || device == null || device.isEmpty()) {
            resp.status(400).text("POST device=...&channel_id=...&resourceId=...");
            return;
        }
        RECORDS.put(device, new ConcurrentHashMap<>(form));
        resp.text("ok");
    }

    private static void requests(StubServer.Request req, StubServer.Response resp) {
        String device = req.query.get("device");
        JsonArray list = new JsonArray();
        for (JsonObject seen : REQUESTS) {
            if (seen.get("p1").getAsString().equals(device) || seen.get("p7").getAsString().equals(device)) {
                list.add(seen);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("requests", list);
        resp.json(answer.toString());
    }
}
