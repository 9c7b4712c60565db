/*
 * Shared helpers for the SDK tests. forgetEarlierApps resets the SDK and identity statics, and
 * agree gives consent the way the app does. waitFor, waitUntil and idleFor advance the main looper
 * while background threads run in real time. lastSeq and received query the stub server over HTTP.
 * apkWithChannel writes a minimal APK whose signing block carries a JSON value.
 */
package helper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.iReader.app.identity.IdentityInitHelper;
import com.torbedor.iReader.app.identity.oaid.OAIDHelper;
import com.torbedor.utils.NetwarnConfirm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.sentry.Sentry;
import stubserver.StubServerHelper;

/**
 * Test helper for the SDKs started after consent: gives consent as the privacy dialog does, reads
 * what the stand-in server received, and clears what one test's app leaves in the process (the
 * test JVM hosts many app starts; a real process has one).
 */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /** The SDKs, the OAID retries and the identity module of an earlier test's app stop here. */
    public static void forgetEarlierApps() throws Exception {
        Sentry.close();
        // sInstance is private, so it is cleared by reflection to make the next start build a new
        // SensorsDataAPI.
        Field started = SensorsDataAPI.class.getDeclaredField("sInstance");
        started.setAccessible(true);
        started.set(null, null);
        // a retry still running when its executor stops makes a new one for the next retry: stop that too
        ScheduledExecutorService retries;
        // Keeps going until the field stays null. If a running retry swapped in a new executor
        // while the old one stopped, the next pass shuts that one down too.
        while ((retries = OAIDHelper.executorService) != null) {
            retries.shutdownNow();
            retries.awaitTermination(10, TimeUnit.SECONDS);
            // The field is cleared only if it still holds the executor just stopped; otherwise the
            // loop goes on with the newer one.
            if (OAIDHelper.executorService == retries) {
                OAIDHelper.executorService = null;
            }
        }
        // Resets the OAID flags, retry counter and id, so the next app's consent starts OAID from
        // scratch.
        OAIDHelper.isInited = false;
        OAIDHelper.isCertInit = false;
        OAIDHelper.mUltimateTry = false;
        OAIDHelper.retryCount.set(0);
        OAIDHelper.OAID = "";
        OAIDHelper.oaidUpdater = null;
        IdentityInitHelper.sApplication = null;
        IdentityInitHelper.sIdentityCallback = null;
    }

    /** What the privacy dialog's agree button and SplashActivity's result handler do. */
    public static Application agree() {
        Application app = RuntimeEnvironment.getApplication();
        // The same steps in the same order as the app takes: record the dialog choice, confirm
        // network use, then start the SDKs with PrivacyInitializer.
        NetwarnConfirm.clickPrivacyDialog();
        NetwarnConfirm.confirmNetConnect();
        startup.PrivacyInitializer.init(app);
        return app;
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 30 s of wall-clock time from now.
        waitUntil(System.currentTimeMillis() + 30_000, what, condition);
    }

    /** Runs the main looper until the condition holds, failing at the deadline (ms since the epoch). */
    public static void waitUntil(long deadline, String what, BooleanSupplier condition) {
        while (System.currentTimeMillis() < deadline) {
            // Idles before each check so main-thread work posted by background threads is run
            // before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Real sleep, so background threads such as HTTP sends and SDK timers make
                // progress between looper passes.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // fail throws, so a call that returns means the condition held.
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper for a while. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Sequence number of the last thing the stand-in server received. */
    public static long lastSeq() {
        // Since Long.MAX_VALUE matches no items, only the latest seq comes back. optLong gives 0
        // if it is missing.
        return stub("/stub/sdks/received?since=" + Long.MAX_VALUE).optLong("seq");
    }

    /** What the stand-in server received of a kind (log, sentry, pem-url, cert) after seq. */
    public static JSONArray received(String kind, long since) {
        // optJSONArray gives null if the response has no items.
        return stub("/stub/sdks/received?kind=" + kind + "&since=" + since).optJSONArray("items");
    }

    private static JSONObject stub(String pathAndQuery) {
        try {
            // ensureStarted returns the server's base URL. NO_PROXY stops any system proxy from
            // routing the local request elsewhere.
            HttpURLConnection c = (HttpURLConnection) new URL(StubServerHelper.ensureStarted() + pathAndQuery)
                    .openConnection(Proxy.NO_PROXY);
            try (InputStream in = c.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * An APK as the channel tool leaves it: a zip whose APK Signing Block (before the central
     * directory) holds the JSON under id 0x71777777.
     */
    public static File apkWithChannel(File file, String json) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A minimal zip with one entry, enough for a parser to find an end-of-central-directory
        // record.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(new byte[]{3, 0, 8, 0});
            zip.closeEntry();
        }
        byte[] zip = bytes.toByteArray();
        // ZipOutputStream writes no archive comment here, so the end-of-central-directory record
        // is the last 22 bytes.
        int eocd = zip.length - 22;
        // Bytes 16 to 19 of that record hold the offset at which the central directory starts.
        int centralDir = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN).getInt(eocd + 16);
        byte[] value = json.getBytes(StandardCharsets.UTF_8);
        long pair = 4 + value.length;
        // pair is 4 id bytes plus the value. size counts the pair's own length field, the pair,
        // the trailing size copy and the 16-byte magic. For the JSON "{}", pair is 6 and size is 8
        // + 6 + 8 + 16 = 38, so the block is 46 bytes with the leading size field.
        long size = 8 + pair + 8 + 16;
        ByteBuffer block = ByteBuffer.allocate((int) (8 + size)).order(ByteOrder.LITTLE_ENDIAN);
        // Layout: the size, one length-prefixed id/value pair, the size again, then the magic.
        block.putLong(size).putLong(pair).putInt(0x71777777).put(value).putLong(size)
                .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        // The block is placed right before the central directory, where signing blocks sit.
        apk.write(zip, 0, centralDir);
        apk.write(block.array());
        apk.write(zip, centralDir, zip.length - centralDir);
        byte[] out = apk.toByteArray();
        // The central directory and its end record moved forward by the block's length, so the
        // stored offset is increased by the same amount.
        ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN).putInt(eocd + block.capacity() + 16, centralDir + block.capacity());
        try (FileOutputStream f = new FileOutputStream(file)) {
            f.write(out);
        }
        return file;
    }
}
