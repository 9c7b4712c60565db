/*
 * Stand-in server endpoints of the SDKs started after consent (area "sdks", test code):
 * - the analytics log agent (https://logv2.example|log.debug.example/log-agent/sensorlog): form
 *   gzip=1&data_list=<Base64 of the gzipped JSON array of events>; each event must name its event
 *   and distinct_id;
 * - Sentry's envelope endpoint (https://sentry-app.example/api/86/envelope/), with the DSN's public
 *   key in X-Sentry-Auth; the event items are kept;
 * - the OAID certificate: POST <base>/zyuc/api/oaid/pemUrl (pkg_name, signed) answers the address of
 *   the package's certificate, GET <base>/zyuc/api/oaid/cert/<pkg>.cert.pem serves it (only once its
 *   address was issued; Range honoured): a self-signed X.509 certificate with CN=<pkg>, valid a year,
 *   the same one each time;
 * - GET /stub/sdks/received?since=N[&kind=log|sentry|pem-url|cert] for tests: what arrived after
 *   sequence number N, as {"seq": last, "items": [{seq, kind, ...}]} (certificate requests carry the
 *   device id p7 of their URL).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

import javax.security.auth.x500.X500Principal;

final class SdksEndpoints {

    static final String LOG_PATH = "/log-agent/sensorlog";
    static final String SENTRY_PROJECT_PATH = "/api/86/";
    static final String SENTRY_PUBLIC_KEY = "SENTRY_PUBLIC_KEY";
    static final String PEM_URL_PATH = "/zyuc/api/oaid/pemUrl";
    static final String CERT_PATH = "/zyuc/api/oaid/cert/";
    static final String CERT_SUFFIX = ".cert.pem";

    private static final List<JsonObject> RECEIVED = new CopyOnWriteArrayList<>();
    private static final AtomicLong SEQ = new AtomicLong();

    private SdksEndpoints() {
    }

    static void register(StubServer s) {
        s.on("logv2.example", LOG_PATH, SdksEndpoints::logAgent);
        s.on("log.debug.example", LOG_PATH, SdksEndpoints::logAgent);
        s.on("sentry-app.example", "/api/", SdksEndpoints::sentry);
        s.on(null, PEM_URL_PATH, (req, resp) -> pemUrl(s, req, resp));
        s.on(null, CERT_PATH, (req, resp) -> cert(s, req, resp));
        s.on(null, "/stub/sdks/received", SdksEndpoints::received);
    }

    private static void record(String kind, JsonObject item) {
        synchronized (RECEIVED) {
            item.addProperty("seq", SEQ.incrementAndGet());
            item.addProperty("kind", kind);
            RECEIVED.add(item);
        }
    }

    // ------------------------------------------------------------ analytics log agent

    private static void logAgent(StubServer.Request req, StubServer.Response resp) throws IOException {
        if (!"POST".equals(req.method)) {
            resp.status(400).text("POST only");
            return;
        }
        Map<String, String> form = StubServer.parseForm(new String(decoded(req), StandardCharsets.UTF_8));
        String data = form.get("data_list");
        if (data == null || data.isEmpty()) {
            resp.status(400).text("data_list missing");
            return;
        }
        byte[] raw;
        try {
            raw = Base64.getDecoder().decode(data);
            if ("1".equals(form.get("gzip"))) {
                raw = gunzip(raw);
            }
        } catch (Exception e) {
            resp.status(400).text("data_list not Base64/gzip: " + e);
            return;
        }
        JsonArray events;
        try {
            events = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (Exception e) {
            resp.status(400).text("data_list is not a JSON array");
            return;
        }
        for (JsonElement e : events) {
            JsonObject event = e.isJsonObject() ? e.getAsJsonObject() : null;
            if (event == null || !event.has("event") || !event.has("distinct_id") || !event.has("properties")) {
                resp.status(400).text("event without event/distinct_id/properties: " + e);
                return;
            }
        }
        for (JsonElement e : events) {
            JsonObject item = new JsonObject();
            item.addProperty("host", req.host);
            item.add("event", e);
            record("log", item);
        }
        resp.text("ok");
    }

    // ------------------------------------------------------------ Sentry

    private static void sentry(StubServer.Request req, StubServer.Response resp) throws IOException {
        String auth = req.header("X-Sentry-Auth");
        // The key is looked for only in the X-Sentry-Auth header; Sentry also accepts sentry_key
        // as a query parameter of the envelope URL, and this stub answers such a request with 401.
        if (auth == null || !auth.contains("sentry_key=" + SENTRY_PUBLIC_KEY)) {
            resp.status(401).json("{\"detail\":\"bad sentry_key\"}");
            return;
        }
        // Only the envelope endpoint of project 86 is served. Other Sentry endpoints, such as
        // store/, and any other project id get 404 here.
        if (!req.path.equals(SENTRY_PROJECT_PATH + "envelope/") || !"POST".equals(req.method)) {
            resp.status(404).json("{\"detail\":\"unknown project or endpoint\"}");
            return;
        }
        byte[] body = decoded(req);
        int pos = lineEnd(body, 0);
        JsonObject header = JsonParser.parseString(new String(body, 0, pos, StandardCharsets.UTF_8)).getAsJsonObject();
        pos++;
        while (pos < body.length) {
            int end = lineEnd(body, pos);
            String itemHeaderText = new String(body, pos, end - pos, StandardCharsets.UTF_8).trim();
            pos = end + 1;
            if (itemHeaderText.isEmpty()) {
                continue;
            }
            JsonObject itemHeader = JsonParser.parseString(itemHeaderText).getAsJsonObject();
            int length;
            if (itemHeader.has("length")) {
                length = itemHeader.get("length").getAsInt();
            } else {
                length = lineEnd(body, pos) - pos;
            }
            String payload = new String(body, pos, Math.min(length, body.length - pos), StandardCharsets.UTF_8);
            pos += length + 1;
            String type = itemHeader.has("type") ? itemHeader.get("type").getAsString() : "";
            // Items of every other type, such as transactions, sessions or attachments, are read
            // past and dropped without being recorded, whereas Sentry ingests them. The answer is
            // the same either way.
            if ("event".equals(type)) {
                JsonObject item = new JsonObject();
                item.add("event", JsonParser.parseString(payload));
                record("sentry", item);
            }
        }
        JsonObject answer = new JsonObject();
        if (header.has("event_id")) {
            answer.add("id", header.get("event_id"));
        }
        resp.json(answer.toString());
    }

    private static int lineEnd(byte[] body, int from) {
        int i = from;
        while (i < body.length && body[i] != '\n') {
            i++;
        }
        return i;
    }

    // ------------------------------------------------------------ OAID certificate

    private static void pemUrl(StubServer s, StubServer.Request req, StubServer.Response resp) throws Exception {
        Map<String, String> params = bodyParams(req);
        String pkg = params.get("pkg_name");
        JsonObject answer = new JsonObject();
        String signError = SignCheck.verify(params);
        if (!"POST".equals(req.method) || pkg == null || pkg.isEmpty() || signError != null) {
            answer.addProperty("code", 40001);
            answer.addProperty("msg", signError != null ? signError : "pkg_name missing");
            resp.json(answer.toString());
            return;
        }
        String base = (req.secure ? "https://" : "http://") + req.host
                + (req.port == (req.secure ? 443 : 80) ? "" : ":" + req.port);
        String url = base + CERT_PATH + pkg + CERT_SUFFIX;
        s.state.put("sdks.pem." + pkg, url);
        JsonObject body = new JsonObject();
        body.addProperty("pemUrl", url);
        answer.addProperty("code", 0);
        answer.add("body", body);
        JsonObject item = new JsonObject();
        item.addProperty("pkg", pkg);
        item.addProperty("p7", req.query.get("p7"));
        record("pem-url", item);
        resp.json(answer.toString());
    }

    private static void cert(StubServer s, StubServer.Request req, StubServer.Response resp) throws Exception {
        String name = req.path.substring(CERT_PATH.length());
        String pkg = name.endsWith(CERT_SUFFIX) ? name.substring(0, name.length() - CERT_SUFFIX.length()) : null;
        if (pkg == null || !s.state.containsKey("sdks.pem." + pkg)) {
            resp.status(404).text("no certificate issued for " + name);
            return;
        }
        byte[] pem;
        synchronized (SdksEndpoints.class) {
            pem = (byte[]) s.state.get("sdks.cert." + pkg);
            if (pem == null) {
                pem = selfSignedPem(pkg);
                s.state.put("sdks.cert." + pkg, pem);
            }
        }
        JsonObject item = new JsonObject();
        item.addProperty("pkg", pkg);
        item.addProperty("range", req.header("Range"));
        item.addProperty("p7", req.query.get("p7"));
        record("cert", item);
        String range = req.header("Range");
        // Only a single range is honoured. A suffix range such as bytes=-100 is read here as bytes
        // 0 to 100 (ab = ["", "100"], so start is 0), while HTTP defines it as the last 100 bytes.
        // A list of ranges such as 0-10,20-30 fails in parseInt on "10,20", and the dispatcher
        // then answers 500. A start past the end, such as 50-10, makes copyOfRange throw, which
        // also ends in 500.
        if (range != null && range.startsWith("bytes=")) {
            String[] ab = range.substring(6).split("-", -1);
            int start = ab[0].isEmpty() ? 0 : Integer.parseInt(ab[0].trim());
            int end = ab.length > 1 && !ab[1].trim().isEmpty() ? Math.min(Integer.parseInt(ab[1].trim()), pem.length - 1) : pem.length - 1;
            if (start >= pem.length) {
                resp.status(416).header("Content-Range", "bytes */" + pem.length).text("");
                return;
            }
            byte[] part = java.util.Arrays.copyOfRange(pem, start, end + 1);
            resp.status(206).header("Content-Range", "bytes " + start + "-" + end + "/" + pem.length)
                    .bytes(part, "application/x-pem-file");
            return;
        }
        resp.bytes(pem, "application/x-pem-file");
    }

    @SuppressWarnings("deprecation")
    private static byte[] selfSignedPem(String pkg) throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair kp = kpg.generateKeyPair();
        org.bouncycastle.x509.X509V3CertificateGenerator gen = new org.bouncycastle.x509.X509V3CertificateGenerator();
        X500Principal dn = new X500Principal("CN=" + pkg + ", O=stub MSA");
        long now = System.currentTimeMillis();
        gen.setSerialNumber(BigInteger.valueOf(now));
        gen.setIssuerDN(dn);
        gen.setSubjectDN(dn);
        gen.setNotBefore(new Date(now - 24L * 3600 * 1000));
        gen.setNotAfter(new Date(now + 365L * 24 * 3600 * 1000));
        gen.setPublicKey(kp.getPublic());
        gen.setSignatureAlgorithm("SHA256WithRSA");
        X509Certificate cert = gen.generate(kp.getPrivate());
        String b64 = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(cert.getEncoded());
        return ("-----BEGIN CERTIFICATE-----\n" + b64 + "\n-----END CERTIFICATE-----\n").getBytes(StandardCharsets.US_ASCII);
    }

    // ------------------------------------------------------------ for tests

    private static void received(StubServer.Request req, StubServer.Response resp) {
        long since = req.param("since") == null ? 0 : Long.parseLong(req.param("since"));
        String kind = req.param("kind");
        JsonArray items = new JsonArray();
        long last;
        synchronized (RECEIVED) {
            last = SEQ.get();
            for (JsonObject item : RECEIVED) {
                if (item.get("seq").getAsLong() > since && (kind == null || kind.equals(item.get("kind").getAsString()))) {
                    items.add(item);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("seq", last);
        answer.add("items", items);
        resp.json(answer.toString());
    }

    // ------------------------------------------------------------ helpers

    /** Form fields, or the members of a JSON object body. */
    private static Map<String, String> bodyParams(StubServer.Request req) throws IOException {
        String text = new String(decoded(req), StandardCharsets.UTF_8).trim();
        Map<String, String> params;
        if (text.startsWith("{")) {
            params = new java.util.LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else {
            params = StubServer.parseForm(text);
        }
        return params;
    }

    private static byte[] decoded(StubServer.Request req) throws IOException {
        String ce = req.header("Content-Encoding");
        if (ce != null && ce.toLowerCase(Locale.ROOT).contains("gzip")) {
            return gunzip(req.body);
        }
        return req.body;
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
