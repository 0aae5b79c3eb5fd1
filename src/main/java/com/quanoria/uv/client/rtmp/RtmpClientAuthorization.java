package com.quanoria.uv.client.rtmp;

import app.binary.ArrayUtil;

import java.util.Map;

/**
 * Utility class that allows to process RTMP authorization data.
 */
public final class RtmpClientAuthorization {

    private RtmpClientAuthorization() {
    }

    /**
     * Key schedule constant, derived from (sqrt(5)-1)*2^31.
     */
    private static final int DELTA = ((int)0x9e3779b9);

    /**
     * One mixing round of the XXTEA cipher; p selects which of the four key words is used, e
     * selects which one is rotated in, and (p & 3) ^ e stays in 0..3.
     */
    private static final int teaMix(final int sum, final int y, final int z, final int p, final int e, final int[] k) {
        return ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)) ^ (sum ^ y) + (k[(p & 3) ^ e] ^ z);
    }

    private static String decryptString(final String encrypter, final String key) {
        final byte[] bb1_key = key.getBytes();
        final byte[] bb2_key = new byte[16];

        // Only the first 16 key bytes are used; a shorter key is padded with zero bytes, so
        // bytesToInts always yields exactly four key words here.
        System.arraycopy(bb1_key, 0, bb2_key, 0, Math.min(16, bb1_key.length));

        return new String(decryptBytes(ArrayUtil.fromHexString(encrypter), bb2_key));
    }

    /**
     * Decrypts data using the XXTEA algorithm.
     * 
     * @param data
     * @param key
     * @return decrypted data
     */
    private static final byte[] decryptBytes(final byte[] data, final byte[] key) {
        // Empty input is returned as is, because teaDecrypt needs at least one word to work on.
        return data.length == 0 ? data : intsToBytes(teaDecrypt(bytesToInts(data), bytesToInts(key)));
    }

    /**
     * Converts an array of ints to an array of bytes.
     *
     * @param data
     * @return converted data
     */
    private static final byte[] intsToBytes(final int[] data) {
        // Each int expands to four bytes in little-endian order, so byte i takes bits (i & 3) * 8
        // of word i / 4.
        final byte[] result = new byte[data.length << 2];

        for (int i = 0; i < result.length; i++)
            result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3) & 0xFF);

        return result;
    }

    /**
     * Converts an array of bytes to an array of ints.
     *
     * @param data
     * @return converted data
     */
    private static final int[] bytesToInts(final byte[] data) {
        // a trailing partial group of bytes takes one more int
        final int[] result = new int[(data.length & 3) == 0 ? data.length >>> 2 : (data.length >>> 2) + 1];

        // Little-endian packing: byte i lands in bits (i & 3) * 8 of word i / 4. For example, 5
        // bytes become two ints, the second holding a single byte.
        for (int i = 0; i < data.length; i++)
            result[i >>> 2] |= (data[i] & 0xFF) << ((i & 3) << 3);

        return result;
    }

    private static final int[] teaDecrypt(final int v[], final int k[]) {
        final int n = v.length - 1;

        // A single word cannot be decrypted by this scheme, so input of one int (or none) comes
        // back unchanged.
        if (n < 1)
            return v;

        // prepare key:
        final int[] key;

        // Short keys are zero-padded to four words, because teaMix indexes the key with values
        // 0..3.
        if (k.length < 4) {
            key = new int[4];
            System.arraycopy(k, 0, key, 0, k.length);
        } else {
            key = k;
        }

        // decrypt:
        int z, y, sum, e;

        y = v[0];
        // The round count is 6 + 52 / words, as in XXTEA encryption. For example, 2 words give 32
        // rounds, so sum starts at 32 * DELTA and counts down to 0.
        sum = (52 / (n + 1) + 6) * DELTA;

        do {
            e = sum >>> 2 & 3;

            // Rounds run from the last word to the first, which reverses the order of encryption;
            // y always holds the word that was just restored.
            for (int p = n; p > 0; p--) {
                z = v[p - 1];
                y = v[p] -= teaMix(sum, y, z, p, e, key);
            }

            z = v[n];
            y = v[0] -= teaMix(sum, y, z, 0, e, key);

            sum -= DELTA;
        } while (sum != 0);

        return v;
    }

    /**
     * Processes a secure token from the connection data.
     *
     * @param connection
     * @param data
     * @param encPassword
     * @return <code>true</code> if the token has been processed; <code>false</code> otherwise
     */
    public static boolean processSecureToken(final INetConnection connection, final Map<String, Object> data, final String encPassword) {
        // Only a String token is answered. A missing or non-string value returns false and sends
        // no response.
        final Object secureToken = data.get("secureToken");

        if (secureToken == null) {
            return false;
        } else if (!(secureToken instanceof String)) {
            return false;
        } else {
            // The decrypted token is sent back as the single argument of "secureTokenResponse".
            connection.call("secureTokenResponse", null, decryptString((String) secureToken, encPassword));

            return true;
        }
    }

}
