/*
 * Checks a byte array against expected values and throws IllegalArgumentException with a message
 * built by unpackString when a check fails. verifyHeader checks a checksum of the inner bytes
 * against the first and last byte, picks 8 bytes from a 21-slot window, compares one nibble with x
 * and one with y, and passes the picked bytes to verifyDate. verifyDate checks them against a
 * window of days only when verifyHeader found bit 3 set in the fourth picked nibble. The int array
 * b supplies the byte positions unpackString uses to pull characters from each long.
 */
package app.binary;

import java.util.Calendar;
import java.util.Locale;

public final class DigestVerifier {

    /**
     * Each long yields up to 8 bytes, taking byte b[j] of v[i] in turn, and stops that long at the
     * first zero byte.
     */
    public static String unpackString(int[] b, long[] v) {
        byte[] arr = new byte[v.length << 3];
        int byteIdx = 0;

        for (int i = 0; i < v.length; i++) {
            for (int j = 0; j < 8; j++) {
                byte chr = (byte) ((v[i] >> (b[j] << 3)) & 255);

                if (chr == 0) {
                    break;
                }

                arr[(i << 3) + j] = chr;
                byteIdx++;
            }
        }

        return new String(arr, 0, byteIdx);
    }

    public static void throwFailure(int[] b, int outputVal) {
        String msg = "";

        // Only the low nibble picks the message: 0x10 and 0x20 reach case 0, 0x12 case 2 and 0x1
        // case 1, and a nibble above 2 returns without throwing.
        switch (outputVal & 0xF) {

        case 2: {
            msg = unpackString(b, new long[] {
                8462924959242482208L, 2314957309810076517L, 2335505025909089656L, 2378011653932580864L
            });

            throw new IllegalArgumentException(msg);
        }

        case 1: {
            msg = unpackString(b, new long[] {
                8460391658548064800L, 8315163859177334048L, 8319309735340351598L, 7811060823377406308L,
                7162256601089340786L, 8532478991051810162L, 120946281218048L
            });

            throw new IllegalArgumentException(msg);
        }

        case 0: {
            msg = unpackString(b, new long[] {
                8460391658548064800L, 8315163859177334048L, 8319872964449869929L, 7205878151055483136L
            });

            throw new IllegalArgumentException(msg);
        }
        }
    }

    public static void verifyHeader(byte[] digest, int x, int y, int[] b) throws IllegalArgumentException {
        boolean verif2 = false;

        int verif = 0;
        for (int i = 1; i < digest.length - 1; i++) {
            verif += (digest[i] & 0xFF);
        }
        // The sum of bytes 1 to length-2 is taken mod 256; for sum 0x1A3 it is 0xA3, so byte 0
        // must be 3 and the last byte 0xA, and digest[1] + digest[length-2] must equal 15.
        verif &= 0xFF; // clamp to 8 bits
        int verif3 = digest[1] & 0xF;

        if (
            ((digest[0] & 0xFF) != ((byte) ((verif >> 0) & 0xF))) ||     // low nibble
            ((digest[digest.length - 1] & 0xFF) != ((byte) ((verif >> 4) & 0xF))) ||     // high nibble
            (0xF != (digest[1] + digest[digest.length - 2]))) {

            throwFailure(b, 0x10);
        }

        boolean[] indexPos = new boolean[21];

        byte[] newdigest = new byte[8];

        // Starting at digest[1]'s low nibble, picks step forward by 3, 5, 7 and so on, skipping
        // slots already taken mod 21; slot s maps to digest[2 + s], so picks can reach digest[22].
        int jump = 1; // step added to verif3
        for (int i = 0; i < newdigest.length; i++) {
            while (indexPos[verif3 % indexPos.length]) {
                verif3++;
            }

            indexPos[verif3 % indexPos.length] = true;

            newdigest[i] = digest[2 + (verif3 % indexPos.length)];

            jump += 2;
            verif3 += jump;
        }

        if ((newdigest[1] & 0xF) != (x & 0xF)) {
            throwFailure(b, 0x20);
        }

        if ((newdigest[3] & 0xF) >= 8) {
            verif2 = true;
        }

        // When bit 3 of the fourth picked nibble is set it is removed and the date check is
        // enabled; the remaining 3 bits must be at least y & 7.
        if (((verif2 ? newdigest[3] - 8 : newdigest[3]) & 0xF) < (y & 0x7)) {
            throwFailure(b, 0x1);
        }

        verifyDate(b, verif2, newdigest);
    }

    public static void verifyDate(int[] b, boolean verif2, byte[] newdigest) {
        if (verif2) {
            long systemtime = 0;
            long specifiedtime = 0;

            Calendar cal = Calendar.getInstance(Locale.ENGLISH);

            int temp = newdigest[4] & 0xF;

            // The year is 2000 plus the nibble, with nibbles below 4 raised by 16; the month
            // nibble is reduced by 1 for Calendar's zero-based months, and the day is two nibbles
            // joined into one byte.
            if (temp < 4) {
                temp += 16;
            }

            temp += 2000;
            cal.set(Calendar.YEAR, temp);

            temp = newdigest[5] & 0xF;

            cal.set(Calendar.MONTH, temp - 1);

            temp = (newdigest[6] & 0xF) << 4;
            temp += newdigest[7] & 0xF;

            cal.set(Calendar.DATE, temp);

            systemtime = System.currentTimeMillis();
            specifiedtime = cal.getTimeInMillis();
            long verif4 = systemtime - specifiedtime;

            // The check passes only when now lies within the 59 days that end at the encoded date,
            // whose time of day is the current one from Calendar.getInstance.
            if (verif4 > 0) {
                throwFailure(b, 0x12);
            }

            cal.add(Calendar.DAY_OF_MONTH, -59);
            specifiedtime   = cal.getTimeInMillis();
            verif4 = systemtime - specifiedtime;
            if (verif4 < 0) {
                throwFailure(b, 0x12);
            }
        }
    }
}
