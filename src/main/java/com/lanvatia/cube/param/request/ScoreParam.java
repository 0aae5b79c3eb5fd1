/*
 * Holds the fields shared by every scoring request and turns them into the JSON object the request
 * is sent as. Subclasses set coreType, rank and other defaults in their constructors, then
 * override toJsonObject to call this one first and add their own keys, treating a null result as
 * failure. Precision and textMode are checked in their setters, not at serialisation. The later
 * bridge methods let a caller holding a ScoreParam reach fields of EnWordScore, EnSentScore or
 * EnPredScore. Each checks the runtime type and, for any other type, does nothing or returns 0,
 * false or null.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.AIConfig;
import com.lanvatia.core.CoreType;
import com.lanvatia.cube.pattern.Continue;
import com.lanvatia.cube.pattern.Rank;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 测评参数
 */
public class ScoreParam {
    /**
     * 用户id
     */
    private String userId;

    /**
     * coreType
     */
    private CoreType coreType;

    /**
     * Getter
     *
     * @return
     * CoreType
     */
    public CoreType getCoreType() {
        return coreType;
    }

    /**
     * Setter
     *
     * @param coreType
     */

    public void setCoreType(CoreType coreType) {
        // There is no validation here: a null coreType makes toJsonObject fail and return null,
        // and the same holds for a null rank.
        this.coreType = coreType;
    }

    // end coreType

    /**
     * refText
     */
    private String refText;

    /**
     * Getter
     * getRefText
     *
     * @return
     * String
     */
    public String getRefText() {
        return refText;
    }

    /**
     * setRefText
     */
    public void setRefText(String refText) {
        this.refText = refText;
    }


    /**
     * Serialised as 1 or 0 rather than as a JSON boolean, and false until a subclass constructor
     * sets it.
     */
    private boolean attachAudioUrl;

    /**
     * rank
     */
    private Rank rank;

    /**
     * Getter
     *
     * @return
     * Rank
     */
    public Rank getRank() {
        return rank;
    }

    /**
     * Setter
     *
     * @param rank
     */
    public void setRank(Rank rank) {
        this.rank = rank;
    }

    /**
     * Getter
     *
     * @return
     * String
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Setter
     *
     * @param userId
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * res
     */
    private String res;

    /**
     * Getter
     *
     * @return
     * String
     */
    public String getRes() {
        return res;
    }

    /**
     * Setter
     *
     * @param res
     */
    public void setRes(String res) {
        this.res = res;
    }

    // res end

    /**
     * Getter
     *
     * @return
     * boolean
     */
    public boolean getAttachAudioUrl() {
        return attachAudioUrl;
    }

    /**
     * Setter
     *
     * @param attachAudioUrl
     */

    public void setAttachAudioUrl(boolean attachAudioUrl) {
        this.attachAudioUrl = attachAudioUrl;
    }

    // attachAudioUrl end

    /**
     * precision 测评精度
     */
    private float precision;

    /**
     * Getter
     *
     * @return
     * float
     */
    public float getPrecision() {
        return precision;
    }

    /**
     * Setter 0.5/1.0
     *
     * @param precision
     */

    public void setPrecision(float precision) {
        // The comparison is exact, so only 0.5f and 1.0f are stored. Anything else, such as 0.75f,
        // throws IllegalArgumentException and keeps the previous value. Until set, the field holds
        // 0.0, and toJsonObject sends that.
        if (0.5f == precision || 1.0f == precision) {
            this.precision = precision;
        } else {
            throw new IllegalArgumentException("Invalid precision.");
        }
    }

    /**
     * 拓展字段
     */
    private Map<String, Object> extension;

    /**
     * addExtension
     *
     * @param name
     * @param content
     */
    public void addExtension(String name, Object content) {
        // The map is created on the first call, so toJsonObject must allow a null map. Adding the
        // same name twice keeps only the later content.
        if (extension == null) {
            extension = new HashMap<String, Object>();
        }
        extension.put(name, content);
    }

    /**
     * 0 普通 1 自由
     */
    private int textMode;

    /**
     * setTextMode
     *
     * @param mode
     */
    public void setTextMode(int mode) {
        // Values other than 0 and 1 are ignored without an error, so setTextMode(2) leaves the
        // mode unchanged. The default is 0.
        if (mode == 0 || 1 == mode) {
            this.textMode = mode;
        }
    }

    /**
     * getTextMode
     *
     * @return int
     */
    public int getTextMode() {
        return this.textMode;
    }

    private AIConfig mConfig;

    protected AIConfig getConfig() {
        // Looks up AIConfig.getInstance() the first time and reuses it afterwards; subclass
        // constructors call this to read the configured user id.
        if (mConfig == null) {
            mConfig = AIConfig.getInstance();
        }
        return mConfig;
    }

    /**
     * 转化成json 对象
     *
     * @return JSONObject
     */
    public JSONObject toJsonObject() {
        // Builds a fresh object on each call, so changes made between calls are reflected. Any
        // exception, including a NullPointerException from an unset coreType or rank, is printed
        // and makes the result null, which the subclass overrides check for.
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("coreType", this.getCoreType().getType());
            object.put("precision", this.getPrecision());
            object.put("rank", this.getRank().rank());
            object.put("attachAudioUrl", this.getAttachAudioUrl() ? 1 : 0);
            // Always written, and 0 when the mode was never set.
            object.put("textMode", this.getTextMode());
            // userId and res are optional keys, left out when null.
            if (this.getUserId() != null) {
                object.put("userId", this.getUserId());
            }
            if (this.getRes() != null) {
                object.put("res", this.getRes());
            }
            // Extension entries are written after the standard keys, so an entry named precision
            // replaces the value above. Keys that subclasses add after this call, such as refText,
            // in turn replace extension entries of the same name. A null content drops its key,
            // because org.json's put removes null values.
            if (extension != null && !extension.isEmpty()) {
                for (Map.Entry<String, Object> entry : extension.entrySet()) {
                    object.put(entry.getKey(), entry.getValue());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    // 英文词评测参数
    /**
     * 英文单词评测参数-增益因子
     *
     * @return int
     */
    public int getRelaxationFactorForEnWordScore() {
        // Returns the EnWordScore factor, or 0 for every other subtype, so a result of 0 alone
        // does not tell the caller which case applied.
        if (this instanceof EnWordScore) {
            return ((EnWordScore) this).getRelaxationFactor();
        }
        return 0;
    }

    /**
     * 设置英文单词评测参数-增益因子
     *
     * @param relaxationFactor
     */
    public void setRelaxationFactorForEnWordScore(int relaxationFactor) {
        // On any other subtype the call is ignored without notice; on an EnWordScore an
        // out-of-range value still throws from its own setter.
        if (this instanceof EnWordScore) {
            ((EnWordScore) this).setRelaxationFactor(relaxationFactor);
        }
    }

    /**
     * 英文句子评测参数-增益因子
     *
     * @return int
     */
    public int getRelaxationFactorForEnSentScore() {
        // Same pattern for EnSentScore, whose factor field is separate from EnWordScore's; other
        // types get 0.
        if (this instanceof EnSentScore) {
            return ((EnSentScore) this).getRelaxationFactor();
        }
        return 0;
    }

    /**
     * setRelaxationFactorForEnSentScore
     *
     * @param relaxationFactor
     */
    public void setRelaxationFactorForEnSentScore(int relaxationFactor) {
        if (this instanceof EnSentScore) {

            ((EnSentScore) this).setRelaxationFactor(relaxationFactor);
        }
    }

    // #### ResultSentScore
    // ##### detailsRaw

    /**
     * 是否输出raw音素发音准确度
     *
     * @return
     */
    public boolean isResultDetailsRawForEnSentScore() {
        // Reads the SentResult flag; false is also the answer for any instance that is not an
        // EnSentScore.
        if (this instanceof EnSentScore) {
            return ((EnSentScore) this).isResultDetailsRaw();
        }
        return false;
    }

    /**
     * setResultDetailsRawForEnSentScore
     *
     * @param resultDetailsRaw
     */

    public void setResultDetailsRawForEnSentScore(boolean resultDetailsRaw) {
        if (this instanceof EnSentScore) {
            ((EnSentScore) this).setResultDetailsRaw(resultDetailsRaw);
        }
    }

    // ##### detailsSym

    /**
     * 是否输出英文音素无重音标记
     *
     * @return boolean
     */
    public boolean isResultDetailsSymForEnSentScore() {
        if (this instanceof EnSentScore) {
            return ((EnSentScore) this).isResultDetailsSym();
        }
        return false;
    }

    /**
     * 设置是否输出英文音素无重音标记
     *
     * @param resultDetailsSym
     */
    public void setResultDetailsSymForEnSentScore(boolean resultDetailsSym) {
        if (this instanceof EnSentScore) {
            ((EnSentScore) this).setResultDetailsSym(resultDetailsSym);
        }
    }

    // ###### contispeech
    // ##### useOnlyConti

    // Getters

    /**
     * 是否使用已经定义的连读句
     *
     * @return
     */
    public boolean isResultUseContiSpeechForEnSentScore() {
        // This bridge and isContiSpeechUseOnlyContiForEnSentScore reach the same useOnlyConti flag
        // through EnSentScore's aliased accessors.
        if (this instanceof EnSentScore) {
            return ((EnSentScore) this).isResultUseContiSpeech();
        }
        return false;
    }

    // Setters

    /**
     * setResultUseContiSpeechForEnSentScore
     *
     * @param resultUseContiSpeech
     */
    public void setResultUseContiSpeechForEnSentScore(boolean resultUseContiSpeech) {
        if (this instanceof EnSentScore) {
            ((EnSentScore) this).setResultUseContiSpeech(resultUseContiSpeech);
        }
    }

    // getters

    /**
     * getContiSpeechUseOnlyConti
     *
     * @return boolean
     */
    public boolean isContiSpeechUseOnlyContiForEnSentScore() {
        if (this instanceof EnSentScore) {
            return ((EnSentScore) this).isContiSpeechUseOnlyConti();
        }
        return false;
    }

    // setters

    /**
     * setContiSpeechUseOnlyConti
     *
     * @param contiSpeechUseOnlyConti
     */

    public void setContiSpeechUseOnlyContiForEnSentScore(boolean contiSpeechUseOnlyConti) {
        if (this instanceof EnSentScore) {
            ((EnSentScore) this).setContiSpeechUseOnlyConti(contiSpeechUseOnlyConti);
        }
    }

    // getters

    /**
     * 有连读句
     * getContiSpeechConn
     *
     * @return
     * Continue[]
     */

    public Continue[] getContiSpeechConnForEnSentScore() {
        // Returns the conn array held by SentContiSpeech, or null when this is not an EnSentScore,
        // so callers must handle null.
        if (this instanceof EnSentScore) {
            return ((EnSentScore) this).getContiSpeechConn();
        }
        return null;
    }

    // setters

    /**
     * 有连读句
     * setContiSpeechConnForEnSentScore
     *
     * @param contiSpeechConn
     */
    public void setContiSpeechConnForEnSentScore(Continue[] contiSpeechConn) {
        if (this instanceof EnSentScore) {
            ((EnSentScore) this).setContiSpeechConn(contiSpeechConn);
        }
    }

    // getters

    /**
     * 无连读句
     * getContiSpeechNoConn
     *
     * @return
     * Continue[]
     */
    public Continue[] getContiSpeechNoConnForEnSentScore() {
        if (this instanceof EnSentScore) {
            return ((EnSentScore) this).getContiSpeechNoConn();
        }
        return null;
    }

    // setters

    /**
     * 无连读句
     * setContiSpeechNoConnForEnSentScore
     *
     * @param contiSpeechNoConn
     */

    public void setContiSpeechNoConnForEnSentScore(Continue[] contiSpeechNoConn) {
        if (this instanceof EnSentScore) {
            ((EnSentScore) this).setContiSpeechNoConn(contiSpeechNoConn);
        }
    }

    // ########## 映射 PredClientParams 相关方法 （自动补全型，客户端参数）
    // ###### ext
    // #### subitem

    /**
     * getClientParamsExtSubitemRank4
     *
     * @return
     * boolean
     */
    public boolean isClientParamsExtSubitemRank4ForEnPredScore() {
        // The ClientParamsExt bridges forward to EnPredScore's PredClientParams. They report false
        // for every other subtype, the same answer as an unset flag.
        if (this instanceof EnPredScore) {
            return ((EnPredScore) this).isClientParamsExtSubitemRank4();
        }
        return false;
    }

    // setters

    /**
     * setClientParamsExtSubitemRank4
     *
     * @param clientParamsExtSubitemRank4
     */
    public void setClientParamsExtSubitemRank4ForEnPredScore(boolean clientParamsExtSubitemRank4) {
        if (this instanceof EnPredScore) {
            ((EnPredScore) this).setClientParamsExtSubitemRank4(clientParamsExtSubitemRank4);
        }
    }

    // #### word

    /**
     * getClientParamsExtWordDetails
     *
     * @return
     * boolean
     */
    public boolean isClientParamsExtWordDetailsForEnPredScore() {
        if (this instanceof EnPredScore) {
            return ((EnPredScore) this).isClientParamsExtWordDetails();
        }
        return false;
    }

    // setters

    /**
     * setClientParamsExtWordDetails
     *
     * @param clientParamsExtWordDetails
     */
    public void setClientParamsExtWordDetailsForEnPredScore(boolean clientParamsExtWordDetails) {
        if (this instanceof EnPredScore) {
            ((EnPredScore) this).setClientParamsExtWordDetails(clientParamsExtWordDetails);
        }
    }

    // #### phn

    /**
     * getClientParamsExtPhnDetails
     *
     * @return
     * boolean
     */

    public boolean isClientParamsExtPhnDetailsForEnPredScore() {
        if (this instanceof EnPredScore) {
            return ((EnPredScore) this).isClientParamsExtPhnDetails();
        }
        return false;
    }

    // setters

    /**
     * setClientParamsExtPhnDetails
     *
     * @param clientParamsExtPhnDetails
     */

    public void setClientParamsExtPhnDetailsForEnPredScore(boolean clientParamsExtPhnDetails) {
        if (this instanceof EnPredScore) {
            ((EnPredScore) this).setClientParamsExtPhnDetails(clientParamsExtPhnDetails);
        }
    }

    // #### curSnt

    /**
     * getClientParamsExtCurSnt
     *
     * @return
     * boolean
     */
    public boolean isClientParamsExtCurSntForEnPredScore() {
        if (this instanceof EnPredScore) {
            return ((EnPredScore) this).isClientParamsExtCurSnt();
        }
        return false;
    }

    // setters

    /**
     * setClientParamsExtCurSnt
     *
     * @param clientParamsExtCurSnt
     */
    public void setClientParamsExtCurSntForEnPredScore(boolean clientParamsExtCurSnt) {
        if (this instanceof EnPredScore) {
            ((EnPredScore) this).setClientParamsExtCurSnt(clientParamsExtCurSnt);
        }
    }

    /**
     * lm 提示补全的句子
     *
     * @return String
     */

    public String getLmForEnPredScore() {
        // EnPredScore keeps its constructor text in lm, so this returns the prompt sentence, which
        // getRefText does not hold for that type.
        if (this instanceof EnPredScore) {
            return ((EnPredScore) this).getLm();
        }
        return null;
    }

    /**
     * setLmForEnPredScore
     *
     * @param refText
     */
    public void setLmForEnPredScore(String refText) {
        // Writes lm directly; the parameter named refText has nothing to do with the inherited
        // refText field.
        if (this instanceof EnPredScore) {
            ((EnPredScore) this).setLm(refText);
        }
    }

    /**
     * qid 服务端qid
     * getQidForEnPredScore
     *
     * @return
     * String
     */
    public String getQidForEnPredScore() {
        // Returns null both when this is not an EnPredScore and when no qid was set.
        if (this instanceof EnPredScore) {
            return ((EnPredScore) this).getQid();
        }
        return null;
    }

    /**
     * qid 服务端qid
     * setQidForEnPredScore
     *
     * @param qid
     */
    public void setQidForEnPredScore(String qid) {
        // A non-null qid is added by EnPredScore to its nested refText object, and null leaves it
        // out there.
        if (this instanceof EnPredScore) {
            ((EnPredScore) this).setQid(qid);
        }
    }

}
