/*
 * Holds the parameters of an English word scoring request in plain (String) or structured
 * (RefText) mode, filling the shared ScoreParam defaults in its constructors; toJsonObject adds
 * relaxation_factor to TextParam's JSON.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.core.CoreType;
import com.lanvatia.cube.pattern.Rank;
import com.lanvatia.cube.pattern.RefText;

import org.json.JSONObject;

/**
 * 英文单词评测
 */
public class EnWordScore extends TextParam {

    private int relaxationFactor;

    public int getRelaxationFactor() {
        return relaxationFactor;
    }

    /**
     * The range is -10 to 10 inclusive. 0 is the value both constructors set, and -11 would throw
     * IllegalArgumentException.
     */
    public void setRelaxationFactor(int relaxationFactor) {
        if (relaxationFactor >= -10 && relaxationFactor <= 10) {
            this.relaxationFactor = relaxationFactor;
        } else {
            throw new IllegalArgumentException("Invalid relaxationFactor.");
        }
    }

    /**
     * 普通模式
     *
     * @param refText
     */

    public EnWordScore(String refText) {
        this.setInTextMode(false);
        this.setCoreType(CoreType.en_word_score);
        this.setRank(Rank.rank100);
        this.setUserId(this.getConfig().getUserId());
        this.setPrecision(1.0f);
        this.setRes(null);
        this.setAttachAudioUrl(true);
        this.setRelaxationFactor(0);
        this.setRefText(refText);
    }

    /**
     * 自由模式
     *
     * @param refText
     */
    public EnWordScore(RefText refText) {
        // A null RefText leaves the object unconfigured: coreType, rank, precision and the other
        // fields keep their field defaults.
        if (refText != null) {
            this.setInTextMode(true);
            this.setTextModeRefText(refText);
            this.setCoreType(CoreType.en_word_score);
            this.setRank(Rank.rank100);
            this.setUserId(this.getConfig().getUserId());
            this.setPrecision(1.0f);
            this.setRes(null);
            this.setAttachAudioUrl(true);
            this.setRelaxationFactor(0);
        }
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject object = super.toJsonObject();
        if (object == null) {
            return null;
        }
        try {
            // Written unconditionally, so 0 is sent when no factor was chosen.
            object.put("relaxation_factor", this.getRelaxationFactor());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }
}
