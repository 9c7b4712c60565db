/*
 * Tests HttpChannel and HttpsChannel against the server that StubServerHelper starts.
 * /stub/http/json counts hits per key and echoes the method, the count and the parameters, so an
 * event's text tells a fresh answer (higher n) from a cached one. Events queues every onHttpEvent
 * as {type, data} and every cache offered through isCacheAvailable as {"cache", text}; tests read
 * that sequence one item at a time and end with nothingMore. In these tests event 5 carries a
 * string answer, 6 a byte-array answer, 0 a failure and 12 an HttpsChannel cache replay. The cache
 * is saved after the answer event, so awaitCached polls the cache file before another channel
 * reads it.
 */
package com.torbedor.network.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.network.net.HttpChannel.CacheMode;
import com.torbedor.utils.ContextUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServerHelper;

/**
 * HttpChannel against the stand-in server: GET and POST in each cache mode, and a server that is
 * down. /stub/http/json answers "<method> n=<hits of key> <params>", so a cached answer shows an
 * older n than a fresh one.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpChannelTest {

    private static String base;

    @BeforeClass
    public static void startServer() {
        base = StubServerHelper.ensureStarted();
    }

    @Before
    public void setUp() {
        ContextUtils.init(RuntimeEnvironment.getApplication());
    }

    /** Events of one channel: {type, data}, the cache offered to the channel as {"cache", text}. */
    static class Events implements OnHttpEventListener, OnHttpCacheAvailableListener {
        /**
         * Listener calls can come from network threads; the blocking queue hands them to the test
         * thread.
         */
        final BlockingQueue<Object[]> queue = new LinkedBlockingQueue<>();

        @Override
        public void onHttpEvent(AbsHttpChannel channel, int type, Object data) {
            queue.add(new Object[]{type, data});
        }

        @Override
        public boolean isCacheAvailable(String content) {
            queue.add(new Object[]{"cache", content});
            // Accepting every cache lets the cache modes proceed; one test swaps in a listener
            // that refuses.
            return true;
        }

        Object[] next() throws InterruptedException {
            Object[] e = queue.poll(15, TimeUnit.SECONDS);
            assertNotNull("no event", e);
            return e;
        }

        void nothingMore() throws InterruptedException {
            // Waits 500 ms for any further event and fails if one comes; an event arriving later
            // than that goes unnoticed.
            assertNull(queue.poll(500, TimeUnit.MILLISECONDS));
        }
    }

    private static Events listen(HttpChannel channel) {
        Events events = new Events();
        channel.setOnHttpEventListener(events);
        channel.setOnHttpCacheAvailableListener(events);
        return events;
    }

    private static void assertEvent(Object[] event, Object type, String text) {
        assertEquals(type, event[0]);
        // Data is a byte[] for byte-array requests and a String otherwise; bytes are decoded as
        // UTF-8 before the contains check, and the whole text is the failure message.
        String data = event[1] instanceof byte[] ? new String((byte[]) event[1], StandardCharsets.UTF_8) : (String) event[1];
        assertTrue(data, data.contains(text));
    }

    /** The channel saves the answer after telling the listener: wait for it. */
    private static void awaitCached(HttpChannel channel, String text) throws InterruptedException {
        // Polls every 20 ms for up to 10 s; a missing file or null content counts as not cached
        // yet.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ICacheFile file = HttpChannel.getCacheFile(channel);
            String content = file == null ? null : file.load();
            if (content != null && content.contains(text)) {
                return;
            }
            assertTrue("not cached: " + text, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static String url(String key, int timestamp) {
        return url(base, key, timestamp);
    }

    private static String url(String host, String key, int timestamp) {
        // Both timestamp and sign change with the int, so two urls can differ only in parameters
        // that the cache key leaves out.
        return host + "/stub/http/json?key=" + key + "&timestamp=" + timestamp + "&sign=s" + timestamp;
    }

    @Test
    public void netOnlyFetchesAndSavesForCacheOnly() throws Exception {
        String key = UUID.randomUUID().toString();
        HttpChannel net = new HttpChannel();
        Events events = listen(net);
        // The last argument is the cache version. NET_ONLY fetches and gives one event 5 with n=1,
        // and no cache is offered to the listener.
        net.getUrlString(url(key, 1), CacheMode.NET_ONLY.getValue(), 1);
        assertEvent(events.next(), 5, "GET n=1");
        events.nothingMore();
        awaitCached(net, "GET n=1");

        // the cache key leaves out timestamp and sign, so another signature reads the same entry
        HttpChannel cacheOnly = new HttpChannel();
        Events cached = listen(cacheOnly);
        cacheOnly.getUrlString(url(key, 2), CacheMode.CACHE_ONLE.getValue(), 1);
        assertEvent(cached.next(), "cache", "GET n=1");
        cached.nothingMore();

        // another cache version is another entry: nothing cached, and cache-only asks no one
        HttpChannel otherVersion = new HttpChannel();
        Events none = listen(otherVersion);
        // Same url but version 2: no entry exists, and CACHE_ONLE contacts no server, so no event
        // arrives at all.
        otherVersion.getUrlString(url(key, 2), CacheMode.CACHE_ONLE.getValue(), 2);
        none.nothingMore();
    }

    @Test
    public void netOnlyAfterACachedCallSavesUnderItsOwnUrl() throws Exception {
        String first = UUID.randomUUID().toString();
        String second = UUID.randomUUID().toString();
        HttpChannel channel = new HttpChannel();
        Events events = listen(channel);
        // One channel is used twice, and the second call, NET_ONLY, must save its answer under its
        // own url rather than the url of the earlier cached call.
        channel.getUrlString(url(first, 1), CacheMode.CACHE_THEN_NET.getValue(), 1);
        assertEvent(events.next(), 5, "key=" + first);
        awaitCached(channel, "key=" + first);
        channel.getUrlString(url(second, 1), CacheMode.NET_ONLY.getValue(), 1);
        assertEvent(events.next(), 5, "key=" + second);
        awaitCached(channel, "key=" + second);

        HttpChannel cacheOnly = new HttpChannel();
        Events cached = listen(cacheOnly);
        cacheOnly.getUrlString(url(first, 2), CacheMode.CACHE_ONLE.getValue(), 1);
        // Had the second save gone under the first url, this read would show key=second.
        assertEvent(cached.next(), "cache", "key=" + first);
    }

    @Test
    public void cacheThenNetOffersCacheThenFreshAnswer() throws Exception {
        String key = UUID.randomUUID().toString();
        HttpChannel first = new HttpChannel();
        Events e1 = listen(first);
        first.getUrlString(url(key, 1), CacheMode.NET_ONLY.getValue(), 1);
        assertEvent(e1.next(), 5, "GET n=1");
        awaitCached(first, "GET n=1");

        HttpChannel second = new HttpChannel();
        Events e2 = listen(second);
        // CACHE_THEN_NET first offers the cached n=1 and then delivers the fresh n=2; saving n=2
        // replaces the entry, which the third channel reads back.
        second.getUrlString(url(key, 2), CacheMode.CACHE_THEN_NET.getValue(), 1);
        assertEvent(e2.next(), "cache", "GET n=1");
        assertEvent(e2.next(), 5, "GET n=2");
        awaitCached(second, "GET n=2");

        HttpChannel third = new HttpChannel();
        Events e3 = listen(third);
        third.getUrlString(url(key, 3), CacheMode.CACHE_ONLE.getValue(), 1);
        assertEvent(e3.next(), "cache", "GET n=2");
    }

    @Test
    public void cacheElseNetAsksTheServerOnlyWithoutCache() throws Exception {
        String key = UUID.randomUUID().toString();
        HttpChannel first = new HttpChannel();
        Events e1 = listen(first);
        // a fixed host of the code: moved to https and reached through the JVM's proxy settings
        first.getUrlString(url("http://base.example", key, 1), CacheMode.CACHE_ELSE_NET.getValue(), 1);
        assertEvent(e1.next(), 5, "GET n=1");
        awaitCached(first, "GET n=1");

        HttpChannel second = new HttpChannel();
        Events e2 = listen(second);
        // With a cache present, CACHE_ELSE_NET offers it and does not contact the server, so the
        // server's count stays at 1.
        second.getUrlString(url("http://base.example", key, 2), CacheMode.CACHE_ELSE_NET.getValue(), 1);
        assertEvent(e2.next(), "cache", "GET n=1");
        e2.nothingMore();

        // a cache the listener refuses is deleted and the server is asked
        HttpChannel third = new HttpChannel();
        Events e3 = listen(third);
        // The refusing listener replaces Events, so the refusal is not queued. The next event is
        // the fresh answer, n=2, because the second channel never reached the server.
        third.setOnHttpCacheAvailableListener(content -> false);
        third.getUrlString(url("http://base.example", key, 3), CacheMode.CACHE_ELSE_NET.getValue(), 1);
        assertEvent(e3.next(), 5, "GET n=2");
    }

    @Test
    public void postInCacheModesKeysOnTheBody() throws Exception {
        String key = UUID.randomUUID().toString();
        String url = base + "/stub/http/json?key=" + key;
        HttpChannel first = new HttpChannel();
        Events e1 = listen(first);
        // For POST the cache entry depends on the body: the same body under CACHE_THEN_NET below
        // finds this n=1 entry.
        first.getUrlString(url, "a=1&b=x".getBytes(StandardCharsets.UTF_8), CacheMode.NET_ONLY.getValue(), 1);
        assertEvent(e1.next(), 5, "POST n=1 a=1&b=x&key=" + key);
        awaitCached(first, "POST n=1");

        HttpChannel second = new HttpChannel();
        Events e2 = listen(second);
        second.getUrlString(url, "a=1&b=x".getBytes(StandardCharsets.UTF_8), CacheMode.CACHE_THEN_NET.getValue(), 1);
        assertEvent(e2.next(), "cache", "POST n=1");
        assertEvent(e2.next(), 5, "POST n=2");

        // another body has no cache yet
        HttpChannel third = new HttpChannel();
        Events e3 = listen(third);
        // A different body finds no entry, so CACHE_ELSE_NET asks the server; n=3 because the
        // counter counts every call with this key.
        third.getUrlString(url, "a=2".getBytes(StandardCharsets.UTF_8), CacheMode.CACHE_ELSE_NET.getValue(), 1);
        assertEvent(e3.next(), 5, "POST n=3 a=2");

        // the byte-array POST of the plugin update query (event 6), gzip answered when asked
        HttpChannel bytes = new HttpChannel();
        Events e4 = listen(bytes);
        // With gzip enabled, the byte-array request still yields a byte[] whose UTF-8 text reads
        // plainly.
        bytes.enableGZip();
        bytes.getUrlByteArray(url, "c=3".getBytes(StandardCharsets.UTF_8));
        Object[] event = e4.next();
        assertTrue(event[1] instanceof byte[]);
        assertEvent(event, 6, "POST n=4 c=3");
    }

    @Test
    public void legacyHttpsPostReplaysItsCacheFirst() throws Exception {
        String url = base + "/stub/http/json?key=" + UUID.randomUUID();
        HashMap<String, String> form = new HashMap<>();
        form.put("pkg_name", "p");
        BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
        HttpsChannel first = new HttpsChannel((type, data) -> events.add(new Object[]{type, data}));
        // The first run has no cache file, so only the fresh event 5 arrives.
        first.onPost(url, form, true, 1);
        Object[] answer = events.poll(15, TimeUnit.SECONDS);
        assertNotNull(answer);
        assertEvent(answer, 5, "POST n=1 key=");

        long end = System.currentTimeMillis() + 10000;
        // The cache file is written after the answer event; this waits up to 10 s for it to
        // appear.
        while (!HttpsChannel.getCacheFile(first).exists()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        HttpsChannel second = new HttpsChannel((type, data) -> events.add(new Object[]{type, data}));
        second.onPost(url, form, true, 1);
        // The second channel replays the saved answer first, as event 12 with n=1, and then
        // delivers the fresh n=2 as event 5.
        assertEvent(events.poll(15, TimeUnit.SECONDS), 12, "POST n=1");
        assertEvent(events.poll(15, TimeUnit.SECONDS), 5, "POST n=2 key=");
    }

    @Test
    public void serverDownIsEventZero() throws Exception {
        int port;
        // The port is free and closed, so the request fails with event 0. Even under
        // CACHE_THEN_NET nothing else follows, as no cache exists for that url.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        HttpChannel channel = new HttpChannel();
        Events events = listen(channel);
        channel.getUrlString("http://127.0.0.1:" + port + "/stub/http/json?key=x", CacheMode.CACHE_THEN_NET.getValue(), 1);
        Object[] event = events.next();
        assertEquals(0, event[0]);
        events.nothingMore();

        HttpChannel notFound = new HttpChannel();
        Events e2 = listen(notFound);
        // A 404 also ends as event 0, with data that contains the status.
        notFound.getUrlString(base + "/stub/http/missing");
        assertEvent(e2.next(), 0, "404");
    }
}
