package com.lanvatia.core.mini;

import android.content.Context;

import com.lanvatia.cube.param.CoreParam;

/**
 * 语音评测Core引擎接口
 */
public interface Core {

    /**
     * 英文单词发音评分
     */
    int CORE_EN_WORD_SCORE = 0xC0;

    /**
     * 英文句子发音评分
     */
    int CORE_EN_SENT_SCORE = 0xC1;

    /**
     * Core type codes: 0xC0 to 0xC5 are assessment and recognition, 0xD5 and 0xD6 are synthesis,
     * and 0xE1 to 0xE7 are the exam types.
     */
    int CORE_EN_PRED_SCORE = 0xC2;

    /**
     * 中文字词发音评分
     */
    int CORE_CN_WORD_SCORE = 0xC3;

    /**
     * 中文句子发音评分
     */
    int CORE_CN_SENT_SCORE = 0xC4;

    /**
     * 英文句子语音识别
     */
    int CORE_EN_SENT_REC = 0xC5;

    /**
     * 英文句子发音合成
     */
    int CORE_EN_SENT_SYNTH = 0xD5;

    /**
     * 中文句子发音合成
     */
    int CORE_CN_SENT_SYNTH = 0xD6;

    /**
     * Exam codes are not declared in numeric order; a new code must not reuse any existing value.
     */
    int CORE_EN_STRN_EXAM = 0xE1;

    int CORE_EN_OESY_EXAM = 0xE5;

    int CORE_EN_SCNE_EXAM = 0xE2;

    int CORE_EN_Q3A5_EXAM = 0xE4;

    int CORE_EN_PICT_EXAM = 0xE6;

    int CORE_EN_PQAN_EXAM = 0xE3;

    int CORE_EN_PRTL_EXAM = 0xE7;

    /**
     * 引擎初始化请求回调
     */
    public static interface LoadCallback {

        /**
         * 引擎初始化结果回调接口
         * @param errorCode 错误码（0为成功）
         * @param data 成功时为引擎对象，否则为错误信息
         */
        void onResult(int errorCode, Object... data);
    }

    /**
     * 初始化一个离线/在线引擎语音评测对象
     *
     * @param context 上下文
     * @param coreParam 引擎初始化所需参数
     * @param loadCallback Core引擎初始化请求回调
     */
    void load(Context context, CoreParam coreParam, LoadCallback loadCallback) throws Exception;

}
