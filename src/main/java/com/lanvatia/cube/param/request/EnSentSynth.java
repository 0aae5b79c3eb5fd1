/*
 * Builds an English synthesis request for the en_sent_syn core type from a reference string.
 * toJsonObject builds its JSON itself instead of calling the parent's, so only coreType, refText
 * and res (when set) are sent. The userId set in the constructor is not serialised.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.core.CoreType;

import org.json.JSONObject;

/**
 * 英文合成
 */
public class EnSentSynth extends SynthParam {

    public EnSentSynth(String refText) {
        this.setCoreType(CoreType.en_sent_syn);
        this.setUserId(this.getConfig().getUserId());
        this.setRes(null);
        this.setRefText(refText);
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("coreType", this.getCoreType().getType());
            object.put("refText", this.getRefText());
            if (this.getRes() != null) {
                object.put("res", this.getRes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
