/*
 * Helpers: isReleaseBuild compares CoreConstants.logLevel with BuildType.release, and countWords
 * counts words after stripping ASCII and full-width punctuation.
 */
package com.lanvatia.cube.util;

import com.lanvatia.core.CoreConstants;

import java.io.UnsupportedEncodingException;

public class WordCounter {

	public static boolean isReleaseBuild(){
		return CoreConstants.logLevel == BuildType.release;
	}
	
	/**
	 * 英文或汉字字数统计
	 */
	public static long countWords(String content) {
        long rst = 0;
        content = content.replaceAll("[，。；’‘“”？！：、]*", "");
        content = content.replaceAll("[,.;'\"?!:]*", "");
        // Any ideograph in U+4E00–U+9FA5 switches to counting UTF-16 units of the whole remaining
        // text, so spaces and Latin letters count too.
        if (content.matches(".*[\\u4e00-\\u9fa5].*")) {
            try {
                return (long)(content.getBytes("UTF-16BE").length / 2);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Otherwise counts runs between non-word characters: 'Hello, world' gives 2.
        String[] splitstr = content.trim().split("\\W+");
         
        rst =splitstr.length;

        return rst;
    }
		
	
}
