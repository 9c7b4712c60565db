/*
 * One static helper over android.util.Base64.
 */
package com.torbedor.utils;

import android.util.Base64;

/**
 * Base64 without line breaks.
 */
public class BASE64 {

    public static String encode(byte[] data) {
        // A null array returns null instead of throwing.
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
