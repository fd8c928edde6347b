/*
 * Converts text in two independent ways: MD5 hashes the UTF-8 bytes into 32 lower-case hex digits,
 * and ascii2Native rewrites each backslash-u escape into one char.
 */
package com.oblalor.jianzhi.utils;

import java.security.MessageDigest;

public class StringUtil {

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String MD5(String text) {
        try {
            // Any checked exception from getInstance or getBytes is rethrown unchecked below.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes byte -1 print as ff rather than sign-extended, and %02x
                // pads 10 to 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Turns \\uXXXX escapes into the characters they stand for. */
    public static String ascii2Native(String text) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            // Six chars are needed from i: the escape for 0041 becomes 'A'; with fewer left, the
            // backslash is copied as is.
            if (text.startsWith("\\u", i) && i + 6 <= text.length()) {
                try {
                    sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                } catch (NumberFormatException e) {
                    // not an escape: copy as it is
                }
            }
            sb.append(text.charAt(i++));
        }
        return sb.toString();
    }
}
