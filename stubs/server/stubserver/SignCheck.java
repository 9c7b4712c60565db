/*
 * Stand-in server (test code): checks the app's request signatures (the scheme of
 * com.torbedor.utils.ZYUrlParamUtil).
 *  - parameter signing: timestamp (ms) + sign = SHA-256 hex of the other parameters sorted by name
 *    as "k=v&k=v" + "&key=" + app id;
 *  - header signing: X-SIG-Alg=SHA256, X-AppId, X-SIG-Timestamp, X-SIG-Value = SHA-256 hex of
 *    path + "\n" + sorted params + "\n" + json + "\n" + timestamp + "\n" + app id.
 * A timestamp more than 10 minutes from now is refused. Each method: null = good, else the reason.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public final class SignCheck {

    public static final String APP_ID = "shuangdu_app";
    static final long MAX_SKEW_MS = 10 * 60 * 1000L;

    private SignCheck() {
    }

    /** Checks timestamp + sign inside a parameter map (query or form). */
    public static String verify(Map<String, String> params) {
        String sign = params.get("sign");
        String ts = params.get("timestamp");
        if (sign == null || ts == null) {
            return "sign or timestamp missing";
        }
        String tsError = checkTime(ts);
        if (tsError != null) {
            return tsError;
        }
        String expected = sha256(sorted(params) + "&key=" + APP_ID);
        return expected.equals(sign) ? null : "bad sign";
    }

    /** Checks the X-SIG-* headers of a request against its path and parameters (json: null when none). */
    public static String verifyHeaders(StubServer.Request req, Map<String, String> params, String json) {
        if (!"SHA256".equals(req.header("X-SIG-Alg"))) {
            return "X-SIG-Alg missing or not SHA256";
        }
        if (!APP_ID.equals(req.header("X-AppId"))) {
            return "unknown X-AppId " + req.header("X-AppId");
        }
        String ts = req.header("X-SIG-Timestamp");
        String value = req.header("X-SIG-Value");
        if (ts == null || value == null) {
            return "X-SIG-Timestamp or X-SIG-Value missing";
        }
        String tsError = checkTime(ts);
        if (tsError != null) {
            return tsError;
        }
        String content = req.path + "\n" + sorted(params) + "\n" + (json == null ? "" : json) + "\n" + ts + "\n" + APP_ID;
        return sha256(content).equals(value) ? null : "bad X-SIG-Value";
    }

    private static String checkTime(String ts) {
        try {
            long t = Long.parseLong(ts);
            return Math.abs(System.currentTimeMillis() - t) > MAX_SKEW_MS ? "timestamp out of range" : null;
        } catch (NumberFormatException e) {
            return "bad timestamp";
        }
    }

    static String sorted(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getValue() == null || "sign".equals(e.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    static String sha256(String s) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
