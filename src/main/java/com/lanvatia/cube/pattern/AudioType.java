/*
 * Audio encoding types for the engine; wav is the only value, serialized by name.
 */
package com.lanvatia.cube.pattern;

/**
 * 送给引擎的音频编码类型
 */
public enum AudioType {
	wav
}
