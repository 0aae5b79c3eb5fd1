/*
 * Checks that every character of a string is in the Han script; null or empty yields false.
 */
package com.lanvatia.cube.util.constant;

/**
 * 中文字符判断
 */
public final class ChineseCharCheck {

	/** 字符串全部由 CJK 统一汉字组成时返回 true */
	public static boolean isChineseChar(String str) {
		if (str == null || str.isEmpty()) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			// Tested per UTF-16 char, so a Han character stored as a surrogate pair fails.
			if (Character.UnicodeScript.of(str.charAt(i)) != Character.UnicodeScript.HAN) {
				return false;
			}
		}
		return true;
	}
}
