/*
 * Adds to ScoreParam a choice between two reference forms. When isInTextMode is true, the RefText
 * is serialised as a nested object under refText; otherwise the plain String refText is sent. This
 * flag is separate from ScoreParam's integer textMode, which setInTextMode does not change.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.cube.pattern.RefText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持普通文本与自由文本模式的测评参数
 */
public class TextParam extends ScoreParam {
    private boolean isInTextMode;

    public boolean isInTextMode() {
        return isInTextMode;
    }

    public void setInTextMode(boolean isTextMode) {
        this.isInTextMode = isTextMode;
    }

    private RefText textModeRefText;

    public RefText getTextModeRefText() {
        return textModeRefText;
    }

    public void setTextModeRefText(RefText textModeRefText) {
        this.textModeRefText = textModeRefText;
    }

    // ScoreParam result toJsonObject
    @Override
    public JSONObject toJsonObject() {
        JSONObject object = super.toJsonObject();

        try {
            if (this.isInTextMode()) {
                object.put("refText", this.getTextModeRefText().toJsonObject());
            } else {
                object.put("refText", this.getRefText());
            }
        } catch (JSONException e) {
            object = null;
        }

        return object;
    }
}
