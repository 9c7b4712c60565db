/*
 * Hashes a string's UTF-8 bytes with SHA-256 and returns 64 lowercase hex characters; a null
 * string or an unavailable algorithm throws to the caller.
 */
package com.torbedor.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * SHA-256 of a string's UTF-8 bytes, as lowercase hex.
 */
public class SHA256 {

    public static String getSHA256(String str) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(str.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Character.forDigit with radix 16 gives lowercase letters, and the & 0xF mask keeps
            // negative bytes within 0 to 15.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
