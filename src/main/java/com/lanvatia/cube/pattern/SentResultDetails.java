/*
 * Holds the raw and sym detail flags, both false by default, and writes them as 1 or 0 in a
 * two-field JSON object such as {"raw":1,"sym":0}.
 */
package com.lanvatia.cube.pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SentResultDetails {
    private boolean raw;
    private boolean sym;

    public SentResultDetails() {
        setRaw(false);
        setSym(false);
    }

    public boolean isRaw() {
        return raw;
    }

    public void setRaw(boolean raw) {
        this.raw = raw;
    }

    public boolean isSym() {
        return sym;
    }

    public void setSym(boolean sym) {
        this.sym = sym;
    }
    
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Both keys are always present.
        jsonObject.put("raw", isRaw() ? 1 : 0);
        jsonObject.put("sym", isSym() ? 1 : 0);
        return jsonObject;
    }
}
