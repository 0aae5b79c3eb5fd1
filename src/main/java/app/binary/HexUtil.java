/*
 * Turns each hex digit of a string, after dashes are removed, into one byte holding its value 0 to
 * 15; characters that fail to parse leave 0.
 */
package app.binary;

public final class HexUtil {

    public static byte[] hexToBytes(String Hex) {
        String str = Hex.replaceAll("-", "");
        byte[] ret = new byte[str.length()];
        for (int i = 0; i < ret.length; i++) {
            try {
                ret[i] = (byte) (0xF & Integer.parseInt(str.substring(i, i + 1), 16));
            } catch (Exception e) {
            }
        }
        return ret;
    }
}
