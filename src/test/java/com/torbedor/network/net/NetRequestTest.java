/*
 * Runs NetRequest end to end against a local HTTP server that is started once for the class. Each
 * test builds a request with RequestBuilder and enqueues it with an Answers listener. It then
 * blocks in Answers.next, which pumps the Robolectric main looper so that posted callbacks run,
 * and expect checks the ok/fail tag and the response code. The server's echo carries a count that
 * rises with each call for the same key, so every test uses a fresh UUID key and its counts stay
 * independent of the other tests sharing the server.
 */
package com.torbedor.network.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.network.net.HttpChannel.CacheMode;
import com.torbedor.utils.ContextUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import netcore.RequestHandle;
import stubserver.StubServerHelper;

/**
 * NetRequest against the stand-in server: the {code, msg, body} answer, its cache, and the error
 * paths (non-zero code, text that is no JSON, server down).
 */
@RunWith(RobolectricTestRunner.class)
public class NetRequestTest {

    /**
     * Base URL of the server, set once by startServer and read by every test when it builds its
     * URLs.
     */
    private static String base;

    @BeforeClass
    public static void startServer() {
        base = StubServerHelper.ensureStarted();
    }

    @Before
    public void setUp() {
        // Repeated before every test because Robolectric creates a new Application for each one;
        // this keeps ContextUtils on the current one.
        ContextUtils.init(RuntimeEnvironment.getApplication());
    }

    /** Answers as {"ok"|"fail", NetResponse, thread}. */
    static class Answers implements NetListener {
        /**
         * Unbounded and thread-safe, so a callback on any thread can add its entry without
         * blocking; next() takes out one entry per call.
         */
        final BlockingQueue<Object[]> queue = new LinkedBlockingQueue<>();

        @Override
        public void onSuccess(NetResponse response) {
            // The delivering thread is recorded so a test can assert that async answers arrive on
            // the main looper's thread.
            queue.add(new Object[]{"ok", response, Thread.currentThread()});
        }

        @Override
        public void onFail(NetResponse response) {
            queue.add(new Object[]{"fail", response, Thread.currentThread()});
        }

        /** Runs the main looper while waiting, as async answers are posted there. */
        Object[] next() throws InterruptedException {
            // Each round idles the main looper so posted callbacks run, then waits up to 20 ms on
            // the queue. An answer added straight from a worker thread is therefore caught as
            // well; after 15 s without any entry the wait fails.
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Object[] a = queue.poll(20, TimeUnit.MILLISECONDS);
                if (a != null) {
                    return a;
                }
            }
            throw new AssertionError("no answer");
        }
    }

    /**
     * The cast relies on Answers always storing a NetResponse at index 1; the response is returned
     * so callers can go on to check body or msg.
     */
    private static NetResponse expect(Object[] answer, String kind, int code) {
        assertEquals(kind, answer[0]);
        NetResponse response = (NetResponse) answer[1];
        assertEquals(code, response.code);
        return response;
    }

    /**
     * Enqueues without a RequestHandle and returns only the first answer. A mode that answers
     * twice, such as CACHE_THEN_NET, needs its own Answers and two next() calls.
     */
    private static Object[] send(NetRequest request) throws InterruptedException {
        Answers answers = new Answers();
        request.enqueue(null, answers);
        return answers.next();
    }

    @Test
    public void getAndPostAnswersReachTheMainThread() throws Exception {
        String key = UUID.randomUUID().toString();
        Map<String, String> params = new HashMap<>();
        // The value contains a space, and the expected echo shows it as "a b", so it comes back
        // decoded.
        params.put("q", "a b");
        RequestHandle handle = new RequestHandle();
        Answers answers = new Answers();
        new NetRequest.RequestBuilder().setUrl(base + "/stub/http/json").addQueryParam("key", key)
                .setUrlParams(params).build().enqueue(handle, answers);
        // handle.call is already set when enqueue returns, before any answer has been delivered.
        assertNotNull(handle.call);
        Object[] answer = answers.next();
        NetResponse response = expect(answer, "ok", NetRequest.CODE_NET_SUCCESS);
        assertEquals("GET n=1 key=" + key + "&q=a b", response.body);
        assertSame(Looper.getMainLooper().getThread(), answer[2]);
        // The handle is no longer running once the answer has been delivered.
        assertFalse(handle.running);

        Map<String, String> body = new HashMap<>();
        body.put("b", "2");
        // The same key is reused, so this is the server's second call for it (n=2). The key
        // already sits in the URL's query, setUrlParams adds u, and the body params travel as the
        // POST body; all three appear in one echoed list.
        NetResponse posted = expect(send(new NetRequest.RequestBuilder().setUrl(base + "/stub/http/json?key=" + key)
                .asPost().setBodyParams(body).setUrlParams(Collections.singletonMap("u", "1")).build()), "ok", 0);
        assertEquals("POST n=2 b=2&key=" + key + "&u=1", posted.body);
    }

    @Test
    public void cachedModeAnswersFromCacheThenNetwork() throws Exception {
        String url = base + "/stub/http/json?key=" + UUID.randomUUID();
        // The builder is kept, so the second build below reuses the same URL and differs only by
        // the cache mode set on it.
        NetRequest.RequestBuilder builder = new NetRequest.RequestBuilder().setUrl(url).setAsync(false);
        expect(send(builder.build()), "ok", NetRequest.CODE_NET_SUCCESS);
        Thread.sleep(300); // the channel saves the answer after handing it on

        Answers answers = new Answers();
        // CACHE_THEN_NET answers twice on one listener. The first answer comes from the cache with
        // CODE_CACHE_SUCCESS and the n=1 body saved by the earlier call; the second comes from the
        // network with CODE_NET_SUCCESS and n=2.
        builder.setCacheMode(CacheMode.CACHE_THEN_NET.getValue()).build().enqueue(null, answers);
        assertTrue(expect(answers.next(), "ok", NetRequest.CODE_CACHE_SUCCESS).body.contains("n=1"));
        assertTrue(expect(answers.next(), "ok", NetRequest.CODE_NET_SUCCESS).body.contains("n=2"));
    }

    @Test
    public void requestThatCannotBeBuiltFailsAndFreesItsHandle() throws Exception {
        Map<String, String> body = new HashMap<>();
        // A null body value makes the request impossible to build, so it fails through onFail with
        // CODE_NET_ERROR instead of being sent.
        body.put("b", null);
        RequestHandle handle = new RequestHandle();
        Answers answers = new Answers();
        new NetRequest.RequestBuilder().setUrl(base + "/stub/http/json?key=" + UUID.randomUUID())
                .asPost().setBodyParams(body).build().enqueue(handle, answers);
        expect(answers.next(), "fail", NetRequest.CODE_NET_ERROR);
        // The handle is released on this failure path too.
        assertFalse(handle.running);
    }

    @Test
    public void nonZeroCodeBadJsonAndServerDownFail() throws Exception {
        // a token the server issued passes its check, any other gets its error code
        NetResponse issued = expect(send(new NetRequest.RequestBuilder().setUrl(base + "/stub/http/token").build()), "ok", 0);
        expect(send(new NetRequest.RequestBuilder().setUrl(base + "/stub/http/check")
                .addQueryParam("token", issued.body).build()), "ok", 0);
        // A non-zero code from the server arrives in onFail unchanged, along with the server's
        // msg.
        NetResponse refused = expect(send(new NetRequest.RequestBuilder().setUrl(base + "/stub/http/check")
                .addQueryParam("token", "made-up").build()), "fail", 40101);
        assertEquals("unknown token", refused.msg);

        // An answer that is not JSON fails with CODE_JSON_ERR, and msg holds the raw text the
        // server sent.
        NetResponse text = expect(send(new NetRequest.RequestBuilder().setUrl(base + "/stub/http/text")
                .addQueryParam("say", "hi").build()), "fail", NetRequest.CODE_JSON_ERR);
        assertEquals("said: hi", text.msg);

        int port;
        // Port 0 lets the system pick a free port. The socket is closed before the request, so
        // nothing listens there and the connection fails: CODE_NET_ERROR, STR_NET_ERROR and a null
        // body.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        NetResponse down = expect(send(new NetRequest.RequestBuilder().setUrl("http://127.0.0.1:" + port + "/x").build()),
                "fail", NetRequest.CODE_NET_ERROR);
        assertEquals(NetRequest.STR_NET_ERROR, down.msg);
        assertNull(down.body);
    }
}
