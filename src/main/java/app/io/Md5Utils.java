/*
 * MD5 digest and hex conversion helpers for strings, byte arrays and files. The string variants
 * hash the text in the platform default encoding. toHexString gives lowercase hex and bytesToHex
 * gives uppercase hex; md5Lower lowercases the uppercase form. Failures show up only in the return
 * value, as null or an empty string depending on the method.
 */
package app.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /**
     * Each two-character pair is read as base 16 and narrowed to a byte, e.g. "ff" gives 255,
     * stored as -1; an odd-length string makes the last substring call throw.
     */
    public static byte[] hexToBytes(String hex) {
        StringBuffer buffer = new StringBuffer(hex);
        byte[] bs = new byte[buffer.length() / 2];
        for (int i = 0; i < buffer.length(); i = i + 2) {
            String pair = buffer.substring(i, i + 2);
            BigInteger value = new BigInteger(pair, 16);
            bs[i / 2] = value.byteValue();
        }
        return bs;
    }

    public static String md5String(String input) {
        MessageDigest digest;
        if (input == null) {
            return "";
        }
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException exception) {
            return "";
        }
        digest.update(input.getBytes());
        byte[] messageDigest = digest.digest();
        return toHexString(messageDigest);
    }

    /**
     * Null input returns null, while a missing algorithm returns an empty string.
     */
    public static String md5Hex(byte[] input) {
        MessageDigest digest;
        if (input == null) {
            return null;
        }
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException exception) {
            return "";
        }
        digest.update(input);
        byte[] messageDigest = digest.digest();
        return toHexString(messageDigest);
    }

    public static byte[] md5Bytes(String input) {
        MessageDigest digest;
        if (input == null) {
            return null;
        }
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException exception) {
            return null;
        }
        digest.update(input.getBytes());
        return digest.digest();
    }

    public static String toHexString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; ++i) {
            // For a Byte argument %x prints the unsigned value, so -1 becomes "ff", always as two
            // digits.
            sb.append(String.format("%02x", b[i]));
        }
        return sb.toString();
    }

    /**
     * Any failure, such as a null str, is caught and yields an empty string.
     */
    public static final String md5Lower(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes());
            return bytesToHex(md5.digest()).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static byte[] md5File(File file) {

        FileInputStream inStream = null;
        try {
            // Algorithm names are matched without regard to case, so "md5" finds the same digest.
            MessageDigest message = MessageDigest.getInstance("md5");
            inStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int length = -1;
            // The file is hashed in 1 KB chunks until read returns -1, so files of any size use a
            // fixed amount of memory.
            while ((length = inStream.read(buffer)) > -1) {
                message.update(buffer, 0, length);
            }
            return message.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;

        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static final char HEX_CHARS[] = new char[]{
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    public static final String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking before the shift keeps negative bytes from sign-extending: 0xAB gives
            // indexes 10 and 11, i.e. "AB".
            sb.append(HEX_CHARS[(bytes[i] & 0xf0) >>> 4]);
            sb.append(HEX_CHARS[bytes[i] & 0x0f]);
        }
        return sb.toString();
    }
}
