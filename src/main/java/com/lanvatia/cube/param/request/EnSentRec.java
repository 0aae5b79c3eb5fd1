/*
 * English sentence recognition parameters: not in text mode, 100-point scale, config user id,
 * precision 1.0, no res, audio URL attached, given reference text.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.core.CoreType;
import com.lanvatia.cube.pattern.Rank;

/**
 * 英文句子识别
 */
public class EnSentRec extends TextParam {

    public EnSentRec(String refText) {
        this.setInTextMode(false);
        this.setCoreType(CoreType.en_sent_rec);
        this.setRank(Rank.rank100);
        this.setUserId(this.getConfig().getUserId());
        this.setPrecision(1.0f);
        this.setRes(null);
        this.setAttachAudioUrl(true);
        this.setRefText(refText);
    }
}
