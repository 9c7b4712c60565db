/*
 * MD5 digests of text and files, plus conversion between bytes and lowercase hex. getMD5 and
 * md5(String) are the same call and give 32 hex characters. md5(File) streams the file in 8 KB
 * chunks, so a large file is never loaded whole, and returns the raw 16 bytes, which getString
 * turns into hex and getByte turns back. Failures are logged and give "" or null instead of
 * exceptions.
 */
package com.torbedor.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digests and hex conversion (lower-case hex).
 */
public class MD5 {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Hex MD5 of the text's UTF-8 bytes; "" for null.
     */
    public static String getMD5(String text) {
        if (text == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Encoding as UTF-8 makes the digest independent of the device's default charset.
            return getString(digest.digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            LOG.e(e);
            return "";
        }
    }

    public static String md5(String text) {
        return getMD5(text);
    }

    /**
     * Raw MD5 of the file's content, or null when it can't be read.
     */
    public static byte[] md5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return digest.digest();
        } catch (Exception e) {
            LOG.e(e);
            return null;
        } finally {
            // FILE.close ignores the null stream left when opening failed.
            FILE.close(in);
        }
    }

    /**
     * Bytes as hex text.
     */
    public static String getString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask clears the sign bits that >> copies down for negative bytes: byte 0xA5
            // (-91) >> 4 is -6, and -6 & 0xF is 10, so the pair is "a5".
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            out[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(out);
    }

    /**
     * Hex text as bytes; null for null or malformed input.
     */
    public static byte[] getByte(String hex) {
        // An odd length cannot be split into pairs and is refused; "" gives an empty array.
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            // Character.digit returns -1 for a non-hex character, so "0g" gives null. Upper-case
            // digits are accepted, so "A5" and "a5" both give one byte of value -91.
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
