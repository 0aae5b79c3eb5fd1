/*
 * Turns a string into an encoded token: it reverses and rotates it, wraps it in a fixed prefix and
 * suffix, Base64-encodes it without line breaks, then rotates and reverses the result and reorders
 * its quarters.
 */
package com.selmelia.renronex_android.feedback;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class LegacyTreeCodeUtils {

    /**
     * Three Base64 Encode：反轉、位移後加上前後綴做 Base64，再位移、反轉並四段重組
     */
    public static String GetTree3Base64Encode(String text) {
        if (text == null) {
            text = "";
        }

        String newString = text;
        // Strings of length 0 or 1 skip the reverse and the two left rotations; abc becomes cba,
        // then bac, then acb.
        if (text.length() > 1) {
            newString = reverse(text);
            newString = newString.substring(1) + newString.substring(0, 1);
            newString = newString.substring(1) + newString.substring(0, 1);
        }
        newString = "RD" + newString + "PC";
        try {
            newString = Base64.encodeToString(newString.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Rotates the Base64 text left by one character twice, then reverses it before regrouping.
        newString = newString.substring(1) + newString.substring(0, 1);

        newString = GetRegroup4Part(reverse(newString.substring(1) + newString.substring(0, 1)));

        return newString;
    }

    private static String GetRegroup4Part(String source) {
        // Swaps the first and third quarters; any remainder stays in the last part, e.g. length 10
        // gives parts of 2, 2, 2 and 4 characters.
        int sourceLengthPart = source.length() / 4;

        String sourcePart1 = source.substring(0, sourceLengthPart);
        String sourcePart2 = source.substring(sourceLengthPart, sourceLengthPart * 2);
        String sourcePart3 = source.substring(sourceLengthPart * 2, sourceLengthPart * 3);
        String sourcePart4 = source.substring(sourceLengthPart * 3, source.length());

        String result = sourcePart3 + sourcePart2 + sourcePart1 + sourcePart4;

        return result;
    }


    /**
     * 將原字串反轉
     *
     * @return string
     */
    public static String reverse(String originString) {
        return new StringBuffer(originString).reverse().toString();
    }
}
