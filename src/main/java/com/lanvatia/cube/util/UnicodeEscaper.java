/*
 * Encodes a string as \U plus two lowercase hex digits per UTF-16 byte, with the high byte of each
 * unit first. Null or empty input gives null, and bytes without a leading byte-order mark give
 * only \U.
 */
package com.lanvatia.cube.util;

import java.nio.charset.Charset;

public class UnicodeEscaper {

	/**
	 * 将普通字符转换为UNICODE码编码
	 */
	public static String toUnicodeEscape(String raw) {
		if (raw == null || "".equals(raw)) {
			return null;
		}

		byte[] bytes = raw.getBytes(Charset.forName("Unicode"));
		StringBuilder sb = new StringBuilder("\\U");
		if (bytes.length >= 2) {
			if (bytes[0] == (byte) 0xff && bytes[1] == (byte) 0xfe) { // little
																		// endian
				for (int i = 2; i < bytes.length; i++) {
					// For byte 0xE4, bits 0x60 give 6 and the sign bit adds 8, so the output is
					// 'e4'. i^1 swaps each byte pair so little-endian units print high byte first.
					byte b1 = (byte) ((bytes[i ^ 1] & 0x70) >> 4);
					byte flag = (byte) (bytes[i ^ 1] >= 0 ? 0 : 8);
					b1 += flag;
					byte b2 = (byte) (bytes[i ^ 1] & 0xf);
					sb.append(Integer.toHexString(b1));
					sb.append(Integer.toHexString(b2));
				}
			} else if (bytes[0] == (byte) 0xfe && bytes[1] == (byte) 0xff) { // big
																				// endian
				for (int i = 2; i < bytes.length; i++) {
					byte b1 = (byte) ((bytes[i] & 0x70) >> 4);
					byte flag = (byte) (bytes[i] >= 0 ? 0 : 8);
					b1 += flag;
					byte b2 = (byte) (bytes[i] & 0xf);
					sb.append(Integer.toHexString(b1));
					sb.append(Integer.toHexString(b2));
				}
			}
		}

		return sb.toString();

	}
}
