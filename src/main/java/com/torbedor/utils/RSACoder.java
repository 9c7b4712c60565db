/*
 * Decrypts data encrypted with the matching RSA private key. The public key is given as Base64
 * text of its X.509 encoding, and PKCS#1 v1.5 padding is used. decryptByPublicKey handles a single
 * block, and decryptLongStringByPublicKey splits longer input into key-size blocks. Both rebuild
 * the key and the Cipher on every call and let any failure propagate as an exception.
 */
package com.torbedor.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥解密。公钥为 Base64 编码的 X.509 格式。
 */
public class RSACoder {

    public static final String KEY_ALGORITHM = "RSA";
    public static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";

    public static Key getPublicKey(String publicKey) throws Exception {
        // Base64.DEFAULT accepts line breaks in the key text.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT));
        return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(keySpec);
    }

    /**
     * Decrypts data no longer than one key-size block.
     */
    public static byte[] decryptByPublicKey(byte[] data, String publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, getPublicKey(publicKey));
        return cipher.doFinal(data);
    }

    /**
     * Decrypts Base64 text whose cipher bytes are a run of key-size blocks, and returns the joined
     * plain text as UTF-8.
     */
    public static String decryptLongStringByPublicKey(String data, String publicKey) throws Exception {
        Key key = getPublicKey(publicKey);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] encrypted = Base64.decode(data, Base64.DEFAULT);
        // The block size is the modulus length rounded up to whole bytes: a 2048-bit key gives
        // (2048 + 7) / 8 = 256.
        int blockSize = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // doFinal resets the cipher, so one instance serves every block. With 512 encrypted bytes
        // and 256-byte blocks, two doFinal calls each decrypt 256 bytes and the plain parts are
        // concatenated.
        for (int offset = 0; offset < encrypted.length; offset += blockSize) {
            out.write(cipher.doFinal(encrypted, offset, Math.min(blockSize, encrypted.length - offset)));
        }
        // Decoding happens only after all blocks are joined, so a multi-byte UTF-8 character split
        // across blocks stays intact.
        return new String(out.toByteArray(), "UTF-8");
    }
}
