package com.lanvatia.cube.param.request;

/**
 * 合成参数
 */
public class SynthParam extends ScoreParam {
}
