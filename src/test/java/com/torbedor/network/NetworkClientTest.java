/*
 * Sends requests through NetworkClient and UploadRequest to the server that StubServerHelper
 * starts. Each answer is read from a Results listener, which queues either the NetResponse or the
 * ExceptionResponse so the test thread can wait for it. Covered are a form POST signed with
 * ZYUrlParamUtil headers against the login host, GET answers parsed into the listener's type
 * argument, failures from a parse error, an HTTP status and a closed port, and a multipart upload
 * whose file the server reports back by name, size and SHA-256. The execute and sync variants are
 * both read through the same queue.
 */
package com.torbedor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torbedor.login.open.config.ZYLoginURL;
import com.torbedor.readBasics.net.network.NetworkClient;
import com.torbedor.readBasics.net.network.callback.RequestListener;
import com.torbedor.readBasics.net.network.exception.BaseException;
import com.torbedor.readBasics.net.network.request.UploadRequest;
import com.torbedor.readBasics.net.network.response.ExceptionResponse;
import com.torbedor.readBasics.net.network.response.NetResponse;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.ZYUrlParamUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServerHelper;

/**
 * The OkHttp client of the app against the stand-in server: the signed form POST the login calls
 * make (to the login host, through the proxy and TLS), typed GET answers, upload, and failures.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {

    private static String base;

    @BeforeClass
    public static void startServer() {
        // ensureStarted returns the server's root URL, which the plain GET and upload paths are
        // built on.
        base = StubServerHelper.ensureStarted();
    }

    @Before
    public void setUp() {
        ContextUtils.init(RuntimeEnvironment.getApplication());
    }

    /** The parsed form of the server's {code, msg, body}. */
    public static class Answer {
        /**
         * The field names match the keys of the server's JSON answer, which lets the typed GET
         * fill them; body holds the server's echo text.
         */
        public int code;
        public String msg;
        public String body;
    }

    /**
     * Each use creates an anonymous subclass ({ }), which records the type argument in the generic
     * superclass, where reflection can read it.
     */
    static class Results<T> implements RequestListener<T> {
        final BlockingQueue<Object> queue = new LinkedBlockingQueue<>();

        @Override
        public void onSuccess(NetResponse<T> response) {
            queue.add(response);
        }

        @Override
        public void onFailure(ExceptionResponse response, BaseException e) {
            // This assert runs on the callback thread: if the codes differ it throws before
            // queue.add, so next then fails with "no answer".
            assertEquals(response.code, e.code);
            queue.add(response);
        }

        Object next() throws InterruptedException {
            // Waits up to 15 seconds; null after that fails the test.
            Object o = queue.poll(15, TimeUnit.SECONDS);
            assertNotNull("no answer", o);
            return o;
        }
    }

    @SuppressWarnings("unchecked")
    private static JSONObject success(Object result) throws Exception {
        assertTrue(String.valueOf(result), result instanceof NetResponse);
        return new JSONObject(((NetResponse<String>) result).body);
    }

    private static ExceptionResponse failure(Object result, int code) {
        assertTrue(String.valueOf(result), result instanceof ExceptionResponse);
        assertEquals(code, ((ExceptionResponse) result).code);
        return (ExceptionResponse) result;
    }

    @Test
    public void signedFormPostToTheLoginHost() throws Exception {
        String path = "/stub/http/signed";
        Map<String, String> params = new LinkedHashMap<>();
        params.put("phone", "13800000000");
        params.put("p1", ZYUrlParamUtil.getP1());
        // The headers are signed over the path and the current params and sent unchanged with both
        // requests. The second request changes phone after signing, so it no longer matches; the
        // server still answers normally with code 40001, so the refusal arrives through onSuccess.
        Map<String, String> headers = ZYUrlParamUtil.getSignHeader(path, null, params, true);

        Results<String> results = new Results<String>() { };
        NetworkClient.post(path).baseUrl(ZYLoginURL.getHost()).params(params).headers(headers).executeForm(results);
        JSONObject answer = success(results.next());
        assertEquals(0, answer.getInt("code"));
        // The echoed form lists p1 before phone, although the map holds phone first.
        assertEquals("p1=" + ZYUrlParamUtil.getP1() + "&phone=13800000000", answer.getString("body"));

        // a field changed after signing is refused
        params.put("phone", "13900000000");
        Results<String> tampered = new Results<String>() { };
        NetworkClient.post(path).baseUrl(ZYLoginURL.getHost()).params(params).headers(headers).syncForm(tampered);
        JSONObject refused = success(tampered.next());
        assertEquals(40001, refused.getInt("code"));
        assertEquals("bad X-SIG-Value", refused.getString("msg"));
    }

    @Test
    public void getParsesIntoTheListenersType() throws Exception {
        // A random key gives this test its own hit counter on the server, so n=1 marks the first
        // call with it.
        String key = UUID.randomUUID().toString();
        Results<Answer> results = new Results<Answer>() { };
        NetworkClient.get(ZYUrlParamUtil.appendUrlQuery(base + "/stub/http/json", java.util.Collections.singletonMap("key", key)))
                .execute(results);
        @SuppressWarnings("unchecked")
        NetResponse<Answer> response = (NetResponse<Answer>) results.next();
        // typed equal to 1 shows the body was parsed into Answer rather than left as text.
        assertEquals(1, response.typed);
        assertEquals(0, response.body.code);
        assertEquals("GET n=1 key=" + key, response.body.body);

        Results<Answer> text = new Results<Answer>() { };
        NetworkClient.get(base + "/stub/http/text?say=hi").sync(text);
        // Plain text cannot be parsed into Answer, so the failure code is PARSE_ERROR; the 404
        // below keeps the HTTP status as its code.
        failure(text.next(), BaseException.PARSE_ERROR);

        Results<String> missing = new Results<String>() { };
        NetworkClient.get(base + "/stub/http/missing").sync(missing);
        failure(missing.next(), 404);

        // Binding port 0 takes a free port from the OS; once the socket is closed nothing listens
        // there, so the POST fails with NETWORK_ERROR.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Results<String> down = new Results<String>() { };
        NetworkClient.post("/x").baseUrl("http://127.0.0.1:" + port).executeForm(down);
        failure(down.next(), BaseException.NETWORK_ERROR);
    }

    @Test
    public void uploadSendsFieldsAndFiles() throws Exception {
        // The byte values come from i*31 cut to a byte, so the content is not uniform; the size
        // and hash the server computes must match the local ones.
        byte[] data = new byte[70000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("bookId", "42");
        Results<String> results = new Results<String>() { };
        new UploadRequest("/stub/http/upload", NetworkClient.getInstance().apiManager).baseUrl(base)
                .params(params).addFile("cover", file).sync(results);
        JSONObject answer = success(results.next());
        assertEquals(0, answer.getInt("code"));
        JSONObject body = new JSONObject(answer.getString("body"));
        assertEquals("42", body.getJSONObject("fields").getString("bookId"));
        JSONArray files = body.getJSONArray("files");
        assertEquals(1, files.length());
        assertEquals("cover.png", files.getJSONObject(0).getString("filename"));
        assertEquals(data.length, files.getJSONObject(0).getInt("size"));
        // Lower-case hex with two digits per byte, the form of the server's sha256 string.
        StringBuilder sha = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            sha.append(String.format("%02x", b));
        }
        assertEquals(sha.toString(), files.getJSONObject(0).getString("sha256"));
    }
}
