// Stand-in for the SDK's bundled pinyin converter: hands on to com.github.stuxuhai.jpinyin.
package com.lanvatia.cube.jpinyin;

public enum PinyinFormat {
	WITH_TONE_NUMBER(com.github.stuxuhai.jpinyin.PinyinFormat.WITH_TONE_NUMBER);

	final com.github.stuxuhai.jpinyin.PinyinFormat format;

	PinyinFormat(com.github.stuxuhai.jpinyin.PinyinFormat format) {
		this.format = format;
	}
}
