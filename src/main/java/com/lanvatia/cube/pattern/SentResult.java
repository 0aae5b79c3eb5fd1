/*
 * Builds the sentence result options: a continuous-speech flag plus a nested SentResultDetails
 * holding raw and sym flags, serialized together as a JSON object.
 */
package com.lanvatia.cube.pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SentResult {
    static final String TAG = "SentResult";
    private boolean useContiSpeech;
    /**
     * Created in the constructor and only assigned there, so the raw and sym accessors can
     * delegate to it without a null check.
     */
    private SentResultDetails _sentResultDetails;
    
    public boolean isResultDetailsRaw() {
        // Reads through to the details object; the same holds for the other three details
        // accessors.
        return getResultDetailParam().isRaw();
    }

    public void setResultDetailsRaw(boolean resultDetailsRaw) {
        getResultDetailParam().setRaw(resultDetailsRaw);
    }

    public boolean isResultDetailsSym() {
        return getResultDetailParam().isSym();
    }

    public void setResultDetailsSym(boolean resultDetailsSym) {
        getResultDetailParam().setSym(resultDetailsSym);
    }
    
    public SentResult() {
        // Defaults serialize as {"use_contispeech":0,"details":{"raw":0,"sym":0}}.
        setUseContiSpeech(false);
        setResultDetailParam(new SentResultDetails());
    }

    private SentResultDetails getResultDetailParam() {
        return _sentResultDetails;
    }

    private void setResultDetailParam(SentResultDetails sentResultDetails) {
        this._sentResultDetails = sentResultDetails;
    }

    public boolean isUseContiSpeech() {
        return useContiSpeech;
    }

    public void setUseContiSpeech(boolean useContiSpeech) {
        this.useContiSpeech = useContiSpeech;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        
        // Booleans are written as 1 or 0 rather than JSON true/false.
        jsonObject.put("use_contispeech", isUseContiSpeech() ? 1 : 0);
        
        if (null != _sentResultDetails) {
            jsonObject.put("details", getResultDetailParam().toJsonObject());
        }
        
        return jsonObject;
    }
    
}
