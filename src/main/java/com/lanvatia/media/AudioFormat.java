/*
 * Recording file formats: mp3, wav and pcm.
 */
package com.lanvatia.media;

/**
 * 录音文件格式
 */
public enum AudioFormat {
	mp3, wav, pcm
}
