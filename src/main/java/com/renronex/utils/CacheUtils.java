/*
 * Hashes text with MD5 into a 32-character lower-case hex string for cache keys.
 */
package com.renronex.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Cache-key helpers. */
public class CacheUtils {
    /** Lower-case hex MD5 of the UTF-8 bytes of the text. */
    public static String getMD5Str(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two digits and prints a negative byte unsigned: 5 gives
                // "05", -1 gives "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
