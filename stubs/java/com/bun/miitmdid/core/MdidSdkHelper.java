/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid, an AAR that is not served). It answers as the SDK
 * does on a device without a vendor identifier service (the JVM has none):
 * - InitCert(context, pem) accepts an X.509 certificate in PEM form that is valid now and whose
 *   subject names the app's package (CN=<package>); anything else is refused.
 * - InitSdk(...) returns 1008616 (certificate invalid) until InitCert has accepted one for this app;
 *   then 1008611 (manufacturer not supported) for a manufacturer outside the vendor list, else
 *   1008612 (device not supported: the vendor's service is not present). It never calls the listener
 *   for these codes, as the SDK returns them synchronously.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MdidSdkHelper {

    public static final int SDK_VERSION_CODE = 20250101;

    public static final int INIT_ERROR_MANUFACTURER_NOSUPPORT = 1008611;
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    public static final int INIT_ERROR_CERT_ERROR = 1008616;

    private static final List<String> VENDORS = Arrays.asList("huawei", "honor", "xiaomi", "redmi", "blackshark",
            "oppo", "realme", "oneplus", "vivo", "samsung", "meizu", "nubia", "zte", "asus", "lenovo", "motorola",
            "coolpad", "freeme", "ssui");

    private static volatile Context sCertContext;

    public static boolean InitCert(Context context, String certPem) {
        if (context == null || TextUtils.isEmpty(certPem)) {
            return false;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(certPem.getBytes(StandardCharsets.US_ASCII)));
            cert.checkValidity();
            String subject = cert.getSubjectX500Principal().getName();
            if (!Arrays.asList(subject.split(",")).contains("CN=" + app.getPackageName())) {
                return false;
            }
            sCertContext = app;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * isLogOn and the listener are ignored: every path returns an error code at once, and the
     * listener is never called, even on a listed vendor.
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        Context app = context == null ? null : (context.getApplicationContext() != null ? context.getApplicationContext() : context);
        // The check is by identity: only the very application Context object that InitCert stored
        // passes.
        if (app == null || sCertContext != app) {
            return INIT_ERROR_CERT_ERROR;
        }
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        if (!VENDORS.contains(manufacturer)) {
            return INIT_ERROR_MANUFACTURER_NOSUPPORT;
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
