/*
 * Checks trimmed input: phone numbers must be 11 digits starting with 1 and then a digit from 3 to
 * 9, and email addresses must match a simple pattern. null fails both checks, and isEmpty does not
 * trim.
 */
package com.melnetia.utils;

import android.content.Context;

import java.util.regex.Pattern;

public class ValidateUtils {
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /** 11位手机号 */
    public static boolean isPhone(String text) {
        return text != null && PHONE.matcher(text.trim()).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetWorkUtils.isNetworkAvailable(context);
    }
}
