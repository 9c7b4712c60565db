/*
 * Both methods encode a string as UTF-8, pass it with an RSA KeyFactory and a Signature object to
 * JNISecurity.hash, and Base64-encode the returned bytes. hash uses SHA1WithRSA from the default
 * provider, hash256 uses SHA256WithRSA/PSS from a new BouncyCastleProvider. Any Throwable is
 * logged and the method returns null.
 */
package com.torbedor.utils;

import com.torbedor.iReader.JNI.util.JNISecurity;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Security {
    public static final String ALGORITHM = "RSA";
    public static final String SIGN_ALGORITHMS = "SHA1WithRSA";
    public static final String SIGN_ALGORITHMS_SHA256PSS = "SHA256WithRSA/PSS";

    public static String hash(String predata) {
        String strRet = null;

        try {
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            Signature sig = Signature.getInstance(SIGN_ALGORITHMS);
            byte[] bts = JNISecurity.hash(sig, keyFactory, predata.getBytes("utf-8"));

            strRet = BASE64.encode(bts);
        } catch (Throwable e) {
            LOG.e(e);
        }

        return strRet;
    }

    public static String hash256(String predata) {
        String strRet = null;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            Signature sig = Signature.getInstance(SIGN_ALGORITHMS_SHA256PSS, new BouncyCastleProvider());
            // PSS settings: SHA-256 digest, MGF1 mask generation with SHA-256, a 32-byte salt and
            // trailer field 1, applied before the Signature is handed to JNISecurity.hash.
            PSSParameterSpec spec = new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1);
            sig.setParameter(spec);
            byte[] bts = JNISecurity.hash(sig, keyFactory, predata.getBytes("utf-8"));
            strRet = BASE64.encode(bts);
        } catch (Throwable e) {
            LOG.e(e);
        }
        return strRet;
    }
}
