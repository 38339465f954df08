/*
 * Computes an MD5 digest of a string and returns it as lowercase hexadecimal text, or an empty
 * string for empty or null input or when MD5 is unavailable.
 */
package com.melnetia.utils;

import android.text.TextUtils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AESUtils {
    private static final Charset CHARSET_UTF8 = StandardCharsets.UTF_8;

    public static String md5(String str) {
        if (TextUtils.isEmpty(str)) { return ""; }
        String result = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(str.getBytes());
            for (byte b : digest) {
                // Masking with 255 maps a negative byte to 0..255 and padding keeps two digits, so
                // byte 0x0A gives "0a" and the 16-byte digest gives 32 characters.
                String hex = Integer.toHexString(b & 255);
                if (hex.length() == 1) { hex = "0" + hex; }
                result += hex;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        return result;
    }
}
