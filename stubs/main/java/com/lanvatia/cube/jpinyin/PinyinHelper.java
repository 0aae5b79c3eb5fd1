// Stand-in for the SDK's bundled pinyin converter: hands on to com.github.stuxuhai.jpinyin.
package com.lanvatia.cube.jpinyin;

public final class PinyinHelper {

	public static String convertToPinyinString(String str, String separator, PinyinFormat format)
			throws PinyinException {
		try {
			return com.github.stuxuhai.jpinyin.PinyinHelper.convertToPinyinString(str, separator, format.format);
		} catch (com.github.stuxuhai.jpinyin.PinyinException e) {
			throw new PinyinException(e);
		}
	}
}
