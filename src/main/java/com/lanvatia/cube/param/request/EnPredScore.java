/*
 * Holds the parameters of an English completion-style scoring request, with the prompt text kept
 * in lm and an optional qid beside it. The constructor fills the shared ScoreParam fields and
 * creates a PredClientParams, and the public ClientParamsExt accessors forward to that object.
 * They therefore work only on a constructed instance. toJsonObject starts from ScoreParam's JSON,
 * then nests qid and lm under refText and puts the client flags under client_params.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.core.CoreType;
import com.lanvatia.cube.pattern.PredClientParams;
import com.lanvatia.cube.pattern.Rank;

import org.json.JSONObject;

/**
 * 英文补全型评测
 */
public class EnPredScore extends ScoreParam {
    private String lm;
    private String qid;

    public String getLm() {
        return lm;
    }

    public void setLm(String lm) {
        this.lm = lm;
    }

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    /**
     * Created once in the constructor and never replaced from outside, since both of its accessors
     * are private; every ClientParamsExt getter and setter reads or writes through it.
     */
    private PredClientParams _predClientParams;


    private PredClientParams getPredClientParams() {
        return _predClientParams;
    }

    private void setPredClientParams(PredClientParams predClientParams) {
        _predClientParams = predClientParams;
    }

    // ########## 映射 PredClientParams 相关方法 （自动补全型，客户端参数）
    // ###### ext
    // #### subitem

    /**
     * getClientParamsExtSubitemRank4
     *
     * @return boolean
     */
    public boolean isClientParamsExtSubitemRank4() {
        return getPredClientParams().isExtSubitemRank4();
    }

    // setters

    /**
     * setClientParamsExtSubitemRank4
     *
     * @param clientParamsExtSubitemRank4
     */
    public void setClientParamsExtSubitemRank4(
            boolean clientParamsExtSubitemRank4) {
        getPredClientParams().setExtSubitemRank4(clientParamsExtSubitemRank4);
    }

    // #### word

    /**
     * getClientParamsExtWordDetails
     *
     * @return boolean
     */
    public boolean isClientParamsExtWordDetails() {
        return getPredClientParams().isExtWordDetails();
    }

    // setters

    /**
     * setClientParamsExtWordDetails
     *
     * @param clientParamsExtWordDetails
     */
    public void setClientParamsExtWordDetails(
            boolean clientParamsExtWordDetails) {
        getPredClientParams().setExtWordDetails(clientParamsExtWordDetails);
    }

    // #### phn

    /**
     * getClientParamsExtPhnDetails
     *
     * @return boolean
     */
    public boolean isClientParamsExtPhnDetails() {
        return getPredClientParams().isExtPhnDetails();
    }

    // setters

    /**
     * setClientParamsExtPhnDetails
     *
     * @param clientParamsExtPhnDetails
     */
    public void setClientParamsExtPhnDetails(
            boolean clientParamsExtPhnDetails) {
        getPredClientParams().setExtPhnDetails(clientParamsExtPhnDetails);
    }

    // #### curSnt

    /**
     * getClientParamsExtCurSnt
     *
     * @return boolean
     */
    public boolean isClientParamsExtCurSnt() {
        return getPredClientParams().isExtCurSnt();
    }

    // setters

    /**
     * setClientParamsExtCurSnt
     *
     * @param clientParamsExtCurSnt
     */
    public void setClientParamsExtCurSnt(boolean clientParamsExtCurSnt) {
        getPredClientParams().setExtCurSnt(clientParamsExtCurSnt);
    }


    public EnPredScore(String refText) {
        this.setCoreType(CoreType.en_pred_score);
        this.setPrecision(1.0f);
        // The constructor argument becomes lm, not the inherited refText field, so getRefText
        // stays null for this type.
        this.setLm(refText);
        this.setQid(null);
        this.setRank(Rank.rank100);
        // getConfig lazily fetches the AIConfig singleton and the user id is assigned here once,
        // so a later change in the config does not reach an already built instance.
        this.setUserId(getConfig().getUserId());
        this.setRes(null);
        this.setAttachAudioUrl(true);

        this.setPredClientParams(new PredClientParams());
    }


    @Override
    public JSONObject toJsonObject() {
        // A null base object means the shared fields could not be serialised, for example because
        // coreType or rank was null, so nothing is added and null is passed on.
        JSONObject object = super.toJsonObject();

        if (object == null) {
            return null;
        }

        try {
            JSONObject re = new JSONObject();
            // org.json's put removes a key when the value is null, so with the default null qid
            // the nested object holds only lm.
            re.put("qid", this.getQid());
            re.put("lm", this.getLm());
            object.put("refText", re);

            if (this.getPredClientParams() != null) {
                object.put("client_params", this.getPredClientParams().toJsonObject());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
