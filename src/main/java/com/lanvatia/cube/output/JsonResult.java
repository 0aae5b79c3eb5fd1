/*
 * Holds the engine's raw JSON text, replaceable through setJsonText, and answers questions about
 * it: its numeric type through ResultClassifier and whether vad_status signals the end of speech.
 */
package com.lanvatia.cube.output;

import com.lanvatia.cube.util.ResultClassifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 引擎返回的 JSON 结果
 */
public final class JsonResult {

    private String jsonText;

    public JsonResult(String jsonText) {
        this.jsonText = jsonText;
    }

    public String getJsonText() {
        return jsonText;
    }

    public void setJsonText(String jsonText) {
        this.jsonText = jsonText;
    }

    /** {"1":"error","2":"vad","3":"sound","4":"segment","5":"evaluate"}，无法解析时为 0 */
    public int getJsonType() {
        return ResultClassifier.classifyResult(this);
    }

    /** vad_status 为 2：说话结束 */
    public boolean isSpeechEnded() {
        try {
            // Malformed text returns false instead of throwing; a missing vad_status reads as 0,
            // so it is also false.
            return new JSONObject(jsonText).optInt("vad_status") == 2;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return jsonText;
    }
}
