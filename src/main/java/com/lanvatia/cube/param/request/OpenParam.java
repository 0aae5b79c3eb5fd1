/*
 * Base for scoring requests whose reference is a structured RefText sent as a nested refText
 * object. The constructor applies the shared defaults. toJsonObject adds refText only when one is
 * set and returns null if that step throws.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.cube.pattern.Rank;
import com.lanvatia.cube.pattern.RefText;

import org.json.JSONObject;

/**
 * 对话型参数
 */
public class OpenParam extends ScoreParam {
    private RefText openRefText;


    public RefText getOpenRefText() {
        return openRefText;
    }


    public void setOpenRefText(RefText openRefText) {
        this.openRefText = openRefText;
    }

    public OpenParam() {
        this.setRank(Rank.rank100);
        this.setUserId(this.getConfig().getUserId());
        this.setRes(null);
        this.setAttachAudioUrl(true);
        this.setPrecision(1.0f);
    }

    @Override
    public JSONObject toJsonObject() {
        // Null from ScoreParam means the base fields failed to serialise, so null is passed on.
        JSONObject object = super.toJsonObject();
        if (object == null) {
            return null;
        }
        try {
            if (getOpenRefText() != null) {
                object.put("refText", getOpenRefText().toJsonObject());
            }
        } catch (Exception e) {
            e.printStackTrace();
            object = null;
        }

        return object;
    }
}
