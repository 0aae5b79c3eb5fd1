// Stand-in for the SDK's bundled pinyin converter: hands on to com.github.stuxuhai.jpinyin.
package com.lanvatia.cube.jpinyin;

public class PinyinException extends Exception {

	PinyinException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
