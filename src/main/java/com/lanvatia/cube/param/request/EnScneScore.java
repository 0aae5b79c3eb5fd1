/*
 * Configures an OpenParam for the en_scne_exam core type with the given RefText. The constructor
 * re-applies the same defaults OpenParam's constructor already set, and serialisation is entirely
 * OpenParam's because toJsonObject only delegates.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.core.CoreType;
import com.lanvatia.cube.pattern.Rank;
import com.lanvatia.cube.pattern.RefText;

import org.json.JSONObject;

/**
 * 对话型评测
 */
public class EnScneScore extends OpenParam {

    public EnScneScore(RefText refText) {
        this.setCoreType(CoreType.en_scne_exam);
        this.setRank(Rank.rank100);
        this.setUserId(this.getConfig().getUserId());
        this.setRes(null);
        this.setAttachAudioUrl(true);
        this.setPrecision(1.0f);
        this.setOpenRefText(refText);
    }

    @Override
    public JSONObject toJsonObject() {
        return super.toJsonObject();
    }
}
