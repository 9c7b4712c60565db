/*
 * Checks the identity work that starts once the user agrees: each test calls agree(), then polls
 * with waitFor until the app's background OAID work reaches a visible state (a retry count, a
 * stored flag or an OAID) before asserting. Server-side effects are counted by requests, which
 * reads what the StubServerHelper server received after a sequence number and keeps only this
 * install's entries. setUp and tearDown both clear earlier app state, and setUp gives each test a
 * fresh Android id, so ids and counts do not carry over between tests.
 */
package com.torbedor.iReader.app.identity;

import static helper.SdkTestSupport.agree;
import static helper.SdkTestSupport.apkWithChannel;
import static helper.SdkTestSupport.idleFor;
import static helper.SdkTestSupport.lastSeq;
import static helper.SdkTestSupport.received;
import static helper.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.torbedor.iReader.app.identity.oaid.MiitMdidCertManager;
import com.torbedor.iReader.app.identity.oaid.OAIDHelper;
import com.torbedor.network.NetWorkUtil;
import com.torbedor.utils.APPUtil;
import com.torbedor.utils.Device;
import com.torbedor.utils.DeviceInfor;
import com.torbedor.utils.db.SPHelperTemp;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.UUID;

import helper.SdkTestSupport;
import stubserver.StubServerHelper;

/**
 * Device identity after consent: the packaged channel, the network type and the ids; the OAID,
 * whose certificate comes from the stand-in server once a day, and which falls back to the phone
 * maker's service and retries when the MSA SDK cannot give it.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityTest {

    private Application app;
    /**
     * A random 16-character hex id per test: a UUID without dashes has 32 hex characters and the
     * first 16 are kept.
     */
    private String androidId;

    @BeforeClass
    public static void server() {
        // Started once for the class; all tests share the server, which is why requests filters by
        // sequence and device id.
        StubServerHelper.ensureStarted();
    }

    @Before
    public void setUp() throws Exception {
        // DeviceInfor.getAndroidId is later checked against the id written below.
        SdkTestSupport.forgetEarlierApps();
        app = RuntimeEnvironment.getApplication();
        androidId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    @After
    public void tearDown() throws Exception {
        // Cleared again after the test, so the state it left does not reach the next test.
        SdkTestSupport.forgetEarlierApps();
    }

    /** Requests of this install (its device id p7) of a kind after seq. */
    private int requests(String kind, long seq) {
        // Entries of this kind received after seq; only those whose p7 equals this install's
        // device id count, so requests of another install on the shared server are left out.
        JSONArray items = received(kind, seq);
        int n = 0;
        for (int i = 0; i < items.length(); i++) {
            if (DeviceInfor.getDeviceId().equals(items.optJSONObject(i).optString("p7"))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void channelFromTheApkNetTypeAndIds() throws Exception {
        // sourceDir points at an APK that carries a channel entry, so after consent the channel is
        // the package's 118299.
        app.getApplicationInfo().sourceDir = apkWithChannel(new File(app.getCacheDir(), "base.apk"),
                "{\"channel\":\"118299\",\"buildtime\":\"x\"}").getPath();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        // A connected wifi network, so the net type read after consent is wifi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        agree();
        assertEquals("118299", Device.CUSTOMER_ID);
        assertEquals(NetWorkUtil.NET_TYPE_WIFI, Device.getNetType(app));
        assertEquals(androidId, DeviceInfor.getAndroidId());
        assertFalse(DeviceInfor.getDeviceId().isEmpty());
        // The device id is set and is not the bare Android id.
        assertNotEquals(androidId, DeviceInfor.getDeviceId());

        // An APK without the channel entry: the build's channel.
        app.getApplicationInfo().sourceDir = new File(app.getCacheDir(), "missing.apk").getPath();
        assertEquals(APPUtil.CUSTOMER_ID, Device.getChannel());

        // The OAID work consent started ends with the SDK's no-support mark for this maker. Waiting for it
        // keeps its certificate download from writing into the next test's preferences.
        String flag = OAIDHelper.SP_KEY_OAID_NOSUPPORT + MdidSdkHelper.SDK_VERSION_CODE;
        waitFor("the end of the OAID work", () -> SPHelperIdentity.getInstance().getBoolean(flag, false));
    }

    @Test
    public void certificateFromTheServerOnceADayThenRetriesWhileTheSdkSaysNo() throws Exception {
        ShadowBuild.setManufacturer("xiaomi");
        // The sequence number taken before consent, so the counts below only see requests this
        // consent caused.
        long seq = lastSeq();
        agree();
        // Two failed tries show both that the SDK said no and that the helper retried.
        waitFor("two failed tries", () -> OAIDHelper.retryCount.get() >= 2);

        File cert = new File(app.getExternalCacheDir(), "cert/" + app.getPackageName() + ".cert.pem");
        // The certificate was saved under the external cache, named after the package, and marked
        // initialised.
        assertTrue(cert.isFile());
        assertTrue(OAIDHelper.isCertInit);
        // One address request and one certificate download in all, however many retries followed.
        assertEquals(1, requests("pem-url", seq));
        assertEquals(1, requests("cert", seq));
        assertEquals("", OAIDHelper.getOAID());
        // The no-support mark stays unset for this manufacturer, which is retried instead.
        assertFalse(SPHelperIdentity.getInstance().getBoolean(OAIDHelper.SP_KEY_OAID_NOSUPPORT + MdidSdkHelper.SDK_VERSION_CODE, false));

        // Asked once a day: the same day nothing is asked; after the record is cleared the address is
        // asked again, and as it is unchanged the certificate is not fetched again.
        long again = lastSeq();
        MiitMdidCertManager.getInstance().getDownloadRequest();
        // Gives a same-day request a second to reach the server, so the zero count below means
        // none was sent.
        idleFor(1000);
        assertEquals(0, requests("pem-url", again));
        MiitMdidCertManager.getInstance().clearRequestSp();
        MiitMdidCertManager.getInstance().getDownloadRequest();
        // A stored request time is taken as the sign that the answer came back before counting.
        waitFor("the answer", () -> SPHelperTemp.getInstance().getLong(MiitMdidCertManager.CERT_REQUEST_TIME, 0) != 0);
        assertEquals(1, requests("pem-url", again));
        assertEquals(0, requests("cert", again));
    }

    @Test
    public void certificateTheSdkRefusesFallsBackToTheBundledOneThenRetries() throws Exception {
        // A certificate InitCert took earlier, which the SDK now refuses for this app (1008616).
        OAIDHelper.isCertInit = true;
        ShadowBuild.setManufacturer("xiaomi");
        agree();
        // Even with the certificate already marked initialised, the helper retries and still ends
        // with no OAID.
        waitFor("two failed tries", () -> OAIDHelper.retryCount.get() >= 2);
        assertEquals("", OAIDHelper.getOAID());
    }

    @Test
    public void makerServiceGivesTheOaidWhenTheSdkCannot() throws Exception {
        ShadowBuild.setManufacturer("vivo");
        // Registers the provider below under the authority the app queries for this manufacturer.
        Robolectric.setupContentProvider(VivoIdService.class, "com.vivo.vms.IdProvider");
        agree();
        waitFor("the OAID", () -> VivoIdService.OAID.equals(OAIDHelper.getOAID()));
        assertEquals(VivoIdService.OAID, DeviceInfor.getOaid());
        // onSuccess saves it right after it sets it
        waitFor("the saved OAID", () -> VivoIdService.OAID.equals(SPHelperIdentity.getInstance().getString(OAIDHelper.SP_KEY_OAID, "")));
        // No retries, because the manufacturer's service answered on the first try.
        assertEquals(0, OAIDHelper.retryCount.get());
    }

    @Test
    public void unsupportedMakerIsNotRetried() throws Exception {
        ShadowBuild.setManufacturer("acme");
        agree();
        String flag = OAIDHelper.SP_KEY_OAID_NOSUPPORT + MdidSdkHelper.SDK_VERSION_CODE;
        // An unknown manufacturer gets the no-support mark and is never retried.
        waitFor("the no-support mark", () -> SPHelperIdentity.getInstance().getBoolean(flag, false));
        assertEquals(0, OAIDHelper.retryCount.get());
        assertEquals("", OAIDHelper.getOAID());
    }

    /** The phone maker's identifier service of a vivo phone. */
    public static class VivoIdService extends ContentProvider {
        static final String OAID = "5f2a9c1e7b3d4a60";

        @Override
        public boolean onCreate() {
            // true so the provider counts as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One column named value; only a path ending in /OAID gets the row, so any other query
            // gets an empty cursor.
            MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
            if (uri.getPath().endsWith("/OAID")) {
                cursor.addRow(new Object[]{OAID});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing and report nothing.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
