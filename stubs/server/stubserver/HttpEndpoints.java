/*
 * Stand-in server endpoints for the HTTP layer's tests (area "http"), on any host:
 *  /stub/http/json?key=K&...   answers {"code":0,"msg":"ok","body":"<method> n=<hits of K> <sorted query+form params>"}
 *  /stub/http/token            issues a token: {"code":0,"body":"<token>"}
 *  /stub/http/check?token=T    {"code":0,...} for a token issued here, else {"code":40101,"msg":"unknown token"}
 *  /stub/http/text?say=S       plain text "said: S" (not JSON)
 *  /stub/http/signed           form POST with ZYUrlParamUtil's signed headers: code 0 and the sorted fields,
 *                              or code 40001 and the reason (SignCheck.verifyHeaders)
 *  /stub/http/upload           multipart: code 0, body = JSON of the fields and of each file (name, filename, size, sha256)
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class HttpEndpoints {

    private static final Map<String, AtomicInteger> HITS = new ConcurrentHashMap<>();
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    private HttpEndpoints() {
    }

    static void register(StubServer s) {
        s.on(null, "/stub/http/json", (req, resp) -> {
            Map<String, String> params = params(req);
            int n = HITS.computeIfAbsent(String.valueOf(params.get("key")), k -> new AtomicInteger()).incrementAndGet();
            resp.json(answer(0, "ok", req.method + " n=" + n + " " + SignCheck.sorted(params)));
        });
        s.on(null, "/stub/http/token", (req, resp) -> {
            String token = UUID.randomUUID().toString();
            TOKENS.add(token);
            resp.json(answer(0, "ok", token));
        });
        s.on(null, "/stub/http/check", (req, resp) -> {
            String token = params(req).get("token");
            resp.json(token != null && TOKENS.contains(token) ? answer(0, "ok", token) : answer(40101, "unknown token", null));
        });
        s.on(null, "/stub/http/text", (req, resp) -> resp.text("said: " + params(req).get("say")));
        s.on(null, "/stub/http/signed", (req, resp) -> {
            Map<String, String> form = req.form();
            String error = SignCheck.verifyHeaders(req, form, null);
            resp.json(error == null ? answer(0, "ok", SignCheck.sorted(form)) : answer(40001, error, null));
        });
        s.on(null, "/stub/http/upload", (req, resp) -> {
            JsonObject body = new JsonObject();
            JsonObject fields = new JsonObject();
            JsonArray files = new JsonArray();
            for (StubServer.Part p : req.multipart()) {
                if (p.filename == null) {
                    fields.addProperty(p.name, new String(p.data, java.nio.charset.StandardCharsets.UTF_8));
                } else {
                    JsonObject f = new JsonObject();
                    f.addProperty("name", p.name);
                    f.addProperty("filename", p.filename);
                    f.addProperty("size", p.data.length);
                    f.addProperty("sha256", sha256(p.data));
                    files.add(f);
                }
            }
            body.add("fields", fields);
            body.add("files", files);
            resp.json(answer(files.size() > 0 ? 0 : 40002, files.size() > 0 ? "ok" : "no file", body.toString()));
        });
    }

    /** Query parameters, then form fields of a form body. */
    private static Map<String, String> params(StubServer.Request req) {
        Map<String, String> m = new LinkedHashMap<>(req.query);
        String ct = req.header("Content-Type");
        if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
            m.putAll(req.form());
        }
        return new TreeMap<>(m);
    }

    private static String answer(int code, String msg, String body) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (body != null) {
            o.addProperty("body", body);
        }
        return o.toString();
    }

    private static String sha256(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
