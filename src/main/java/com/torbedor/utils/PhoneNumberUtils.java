/*
 * Checks that a string is an 11-digit mobile number that starts with 1 and whose second digit is 3
 * to 9; null gives false.
 */
package com.torbedor.utils;

import java.util.regex.Pattern;

public class PhoneNumberUtils {

    /** 11 digits: 1, then 3–9, then nine more digits */
    public static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobile(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
