/*
 * Real-time audio compression modes; raw is the only value, serialized by name.
 */
package com.lanvatia.cube.pattern;

/**
 * 音频实时压缩方式
 */
public enum AudioCompress {
	raw
}
