/*
 * Chinese sentence scoring parameters: not in text mode, 100-point scale, user id from config,
 * precision 1.0, no res, audio URL attached, with the given reference text.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.core.CoreType;
import com.lanvatia.cube.pattern.Rank;

/**
 * 中文句子评测
 */
public class CnSentScore extends TextParam {

    public CnSentScore(String refText) {
        this.setInTextMode(false);
        this.setCoreType(CoreType.cn_sent_score);
        this.setRank(Rank.rank100);
        this.setUserId(this.getConfig().getUserId());
        this.setPrecision(1.0f);
        this.setRes(null);
        this.setAttachAudioUrl(true);
        this.setRefText(refText);
    }
}
