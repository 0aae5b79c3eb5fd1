/*
 * Holds the parameters of an English sentence scoring request in either of TextParam's two modes.
 * The String constructor sends plain reference text and the RefText constructor sends a structured
 * one. Both constructors create two helper objects, SentResult and SentContiSpeech, and the public
 * result and contispeech accessors forward to them. toJsonObject adds relaxation_factor, plus the
 * two helpers as nested result and contispeech objects, on top of TextParam's JSON.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.core.CoreType;
import com.lanvatia.cube.pattern.Continue;
import com.lanvatia.cube.pattern.Rank;
import com.lanvatia.cube.pattern.RefText;
import com.lanvatia.cube.pattern.SentContiSpeech;
import com.lanvatia.cube.pattern.SentResult;

import org.json.JSONObject;

/**
 * 英文句子评测
 */
public class EnSentScore extends TextParam {

    // ###### result
    // ##### detailsRaw
    // ##### detailsSym
    private SentResult _sentResult;

    // ##### SentResult 相关方法
    // Getters

    /**
     * getResultDetailsRaw
     *
     * @return boolean
     */
    public boolean isResultDetailsRaw() {
        return getSentResult().isResultDetailsRaw();
    }

    // Setters

    /**
     * setResultDetailsRaw
     *
     * @param resultDetailsRaw
     */
    public void setResultDetailsRaw(boolean resultDetailsRaw) {
        getSentResult().setResultDetailsRaw(resultDetailsRaw);
    }

    // getters
    /**
     * getResultDetailsSym
     *
     * @return boolean
     */
    public boolean isResultDetailsSym() {
        return getSentResult().isResultDetailsSym();
    }

    // setters

    /**
     * setResultDetailsSym
     *
     * @param resultDetailsSym
     */
    public void setResultDetailsSym(boolean resultDetailsSym) {
        getSentResult().setResultDetailsSym(resultDetailsSym);
    }

    /**
     * Backs both the useOnlyConti flag and the conn and noconn arrays of Continue entries; only
     * the constructors assign it.
     */
    private SentContiSpeech _sentContiSpeech;

    // ###### contispeech
    // ##### useOnlyConti
    // ##### conn
    // ##### noconn

    // ##### SentContiSpeech 相关方法
    // getters

    /**
     * getResultUseContiSpeech
     *
     * @return boolean
     */
    public boolean isResultUseContiSpeech() {
        // Reads the same useOnlyConti flag as isContiSpeechUseOnlyConti, so the two getter and
        // setter pairs are aliases: setting one changes what the other reports.
        return getSentContiSpeech().isUseOnlyConti();
    }

    // setters

    /**
     * setResultUseContiSpeech
     *
     * @param resultUseContiSpeech
     */
    public void setResultUseContiSpeech(boolean resultUseContiSpeech) {
        getSentContiSpeech().setUseOnlyConti(resultUseContiSpeech);
    }

    // getters

    /**
     * getContiSpeechUseOnlyConti
     *
     * @return
     * boolean
     */

    public boolean isContiSpeechUseOnlyConti() {
        return getSentContiSpeech().isUseOnlyConti();
    }

    // setters

    /**
     * setContiSpeechUseOnlyConti
     *
     * @param contiSpeechUseOnlyConti
     */
    public void setContiSpeechUseOnlyConti(boolean contiSpeechUseOnlyConti) {
        getSentContiSpeech().setUseOnlyConti(contiSpeechUseOnlyConti);
    }

    // getters

    /**
     * 有连读句
     * getContiSpeechConn
     *
     * @return
     * Continue[]
     */

    public Continue[] getContiSpeechConn() {
        return getSentContiSpeech().getConn();
    }

    // setters

    /**
     * 有连读句
     * setContiSpeechConn
     *
     * @param contiSpeechConn
     */
    public void setContiSpeechConn(Continue[] contiSpeechConn) {
        getSentContiSpeech().setConn(contiSpeechConn);
    }

    // getters

    /**
     * 无连读句
     * getContiSpeechNoConn
     *
     * @return
     * Continue[]
     */

    public Continue[] getContiSpeechNoConn() {
        return getSentContiSpeech().getNoconn();
    }

    // setters

    /**
     * 无连读句
     * setContiSpeechNoConn
     *
     * @param contiSpeechNoConn
     */
    public void setContiSpeechNoConn(Continue[] contiSpeechNoConn) {
        getSentContiSpeech().setNoconn(contiSpeechNoConn);
    }

    /**
     * 增益因子
     */
    private int relaxationFactor;

    public int getRelaxationFactor() {
        return relaxationFactor;
    }

    /**
     * Accepts only -10 through 10 inclusive. For example, 10 is stored, while 11 throws
     * IllegalArgumentException and keeps the old value. The field starts at 0.
     */
    public void setRelaxationFactor(int relaxationFactor) {
        if (relaxationFactor >= -10 && relaxationFactor <= 10) {
            this.relaxationFactor = relaxationFactor;
        } else {
            throw new IllegalArgumentException("Invalid relaxationFactor.");
        }
    }

    /**
     * setSentResult
     *
     * @param sentResult
     */
    private void setSentResult(SentResult sentResult) {
        this._sentResult = sentResult;
    }

    /**
     * getSentResult
     *
     * @return
     * SentResult
     */
    private SentResult getSentResult() {
        return _sentResult;
    }

    /**
     * getSentContiSpeech
     *
     * @return
     * SentContiSpeech
     */

    private SentContiSpeech getSentContiSpeech() {
        return _sentContiSpeech;
    }

    /**
     * setSentContiSpeech
     *
     * @param sentContiSpeech
     */
    private void setSentContiSpeech(SentContiSpeech sentContiSpeech) {
        this._sentContiSpeech = sentContiSpeech;
    }

    /**
     * 普通模式
     *
     * @param refText
     */
    public EnSentScore(String refText) {
        // Plain mode: the String goes to the inherited refText field and TextParam sends it as is.
        // Neither constructor sets precision, userId or attachAudioUrl, so these keep their field
        // defaults (0.0, null, false) unless set afterwards.
        this.setInTextMode(false);

        this.setCoreType(CoreType.en_sent_score);
        this.setRefText(refText);
        this.setRank(Rank.rank100);
        this.setSentResult(new SentResult());
        this.setSentContiSpeech(new SentContiSpeech());


    }

    /**
     * 自由文本模式
     *
     * @param refText
     */
    public EnSentScore(RefText refText) {
        // With a null refText nothing is initialised: coreType, rank and both helper objects stay
        // null, and isInTextMode stays false.
        if (refText != null) {
            this.setInTextMode(true);
            this.setCoreType(CoreType.en_sent_score);
            this.setTextModeRefText(refText);
            this.setRank(Rank.rank100);
            this.setSentResult(new SentResult());
            this.setSentContiSpeech(new SentContiSpeech());
        }
    }

    /**
     * @return JSONObject
     */
    @Override
    public JSONObject toJsonObject() {
        JSONObject object = super.toJsonObject();
        if (object == null) {
            return null;
        }
        try {
            // Written unconditionally, so the default 0 is sent even if setRelaxationFactor was
            // never called.
            object.put("relaxation_factor", this.getRelaxationFactor());
            // These null checks cover an instance built from a null RefText, whose helpers were
            // never created.
            if (_sentResult != null) {
                object.put("result", this.getSentResult().toJsonObject());
            }
            if (_sentContiSpeech != null) {
                object.put("contispeech", this.getSentContiSpeech().toJsonObject());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }
}
