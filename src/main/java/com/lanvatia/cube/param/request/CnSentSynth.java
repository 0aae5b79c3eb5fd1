package com.lanvatia.cube.param.request;

/**
 * 中文合成
 */
public class CnSentSynth {
}
