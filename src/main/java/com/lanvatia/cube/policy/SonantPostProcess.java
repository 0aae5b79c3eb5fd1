/*
 * Rewrites phone labels in a JSON scoring result, replacing a stop that follows "s" with its
 * counterpart from sonantMap. process walks the "details" array, passes each entry to
 * reviseSonantPhone, and stores the returned entries in a fresh array. reviseSonantPhone reads the
 * three static tables built once in the static block: the stops that qualify, the phones that
 * count as a vowel after them, and each stop's replacement label. When a phone is replaced, the
 * entry's "stress" strings, which join phones with underscores, are rebuilt from the new phone
 * list so they show the same labels.
 */
package com.lanvatia.cube.policy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 送气音修正
 */
public class SonantPostProcess extends PostProcess {
    String TAG = "SonantPostProcess";

    /**
     * Stops that may be rewritten when they follow "s"; checked again before a marked phone is
     * replaced.
     */
    private static ArrayList<String> sonantList = new ArrayList<String>();
    /**
     * Phones that count as a vowel after the stop. Lookup uses list contains, so a repeated entry
     * has no effect.
     */
    private static ArrayList<String> vowelList = new ArrayList<String>();
    /**
     * Replacement label for each stop in sonantList. Every entry of that list has a key here, so
     * the lookup in reviseSonantPhone finds a value for any marked phone.
     */
    private static HashMap<String, String> sonantMap = new HashMap<String, String>();

    static {
        if (sonantList != null) {
            sonantList.add("b");
            sonantList.add("d");
            sonantList.add("g");
            sonantList.add("dr");
        }

        if (vowelList != null) {
            // 单元音
            vowelList.add("ih");
            vowelList.add("ax");
            vowelList.add("oh");
            vowelList.add("aa");
            vowelList.add("uh");
            vowelList.add("ah");
            vowelList.add("eh");
            vowelList.add("ae");
            vowelList.add("iy");
            vowelList.add("er");
            vowelList.add("axr");
            vowelList.add("ao");
            vowelList.add("uw");
            vowelList.add("y");
            vowelList.add("aa");
            // 双元音
            vowelList.add("ey");
            vowelList.add("ay");
            vowelList.add("oy");
            vowelList.add("aw");
            vowelList.add("ow");
            vowelList.add("ia");
            vowelList.add("ea");
            vowelList.add("ua");
        }
        if (sonantMap != null) {
            sonantMap.put("b", "p");
            sonantMap.put("d", "t");
            sonantMap.put("g", "k");
            sonantMap.put("dr", "tr");
        }
    }

    @Override
    public String process(String recResult) {
        try {
            // Only JSONException is caught, and on it the input string is returned as is. When
            // "result" or "details" is missing, the input is also returned without re-serialising.
            JSONObject reJson = new JSONObject(recResult);
            if (reJson.has("result")) {
                JSONObject resultObject = reJson.getJSONObject("result");
                if (resultObject.has("details")) {
                    JSONArray detailsArray = resultObject.getJSONArray("details");
                    int j = detailsArray.length();
                    JSONArray narray = new JSONArray();
                    for (int i = 0; i < j; i++) {
                        JSONObject detail = detailsArray.getJSONObject(i);
                        detail = reviseSonantPhone(detail);
                        narray.put(detail);
                    }
                    // The new array holds the same entry objects, already edited in place by
                    // reviseSonantPhone. Re-putting "result" stores the same object back on the
                    // root.
                    resultObject.put("details", narray);
                    reJson.put("result", resultObject);
                    recResult = reJson.toString();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return recResult;
    }

    /**
     * Mutates and returns the given entry. It exits early for a null entry, no "phone" key, fewer
     * than three phones, or no phone whose char is exactly "s". The last test is a text search for
     * "char":"s" in the serialised phone array.
     */
    private JSONObject reviseSonantPhone(JSONObject detail) {
        if (detail == null)
            return detail;
        try {
            if (detail.has("phone")) {
                JSONArray phoneArray = detail.getJSONArray("phone");
                int phoneLen = phoneArray.length();
                if (phoneLen < 3)
                    return detail;
                if (!phoneArray.toString().contains("\"char\":\"s\"")) {
                    return detail;
                }
                ArrayList<Integer> sList = new ArrayList<Integer>();
                ArrayList<Integer> revList = new ArrayList<Integer>();
                // Collects the index of every "s" phone. Each index is checked separately below,
                // so a word with two "s" clusters can have two stops rewritten.
                for (int n = 0; n < phoneLen; n++) {
                    JSONObject phoneObject = phoneArray.getJSONObject(n);
                    String phoneChar = phoneObject.getString("char");
                    if ("s".equals(phoneChar)) {
                        sList.add(n);
                    }
                }
                for (Integer k : sList) {
                    // Needs two phones after the "s". Example: phones [s, b, iy, k] mark index 1,
                    // since b is in sonantList and iy is in vowelList.
                    if (k + 2 < phoneLen) {
                        JSONObject phoneObject = phoneArray.getJSONObject(k + 1);
                        JSONObject secphoneObject = phoneArray.getJSONObject(k + 2);
                        String thChar = phoneObject.getString("char");
                        String fhChar = secphoneObject.getString("char");
                        boolean isSonant = sonantList.contains(thChar);
                        boolean isVowel = vowelList.contains(fhChar);
                        if (isSonant && isVowel) {
                            revList.add(k + 1);
                        }

                        boolean isD = thChar.equals("d"); // 判断第二个音素是否为
                        // d，避免发线、泉等词
                        // 出现d类辅音被误判为送气音，故加限制条件d+r+元音才算送气音，
                        // 如dream这类词可算送气音
                        boolean isR = fhChar.equals("r");
                        // Second pattern, for d followed by r and a vowel, needing a third phone
                        // after "s": [s, d, r, iy, m] marks index 1. The two patterns can't both
                        // fire for one "s", because r is not in vowelList.
                        if (isD && isR && k + 3 < phoneLen) {
                            JSONObject sphoneObject = phoneArray.getJSONObject(k + 3);
                            String sChar = sphoneObject.getString("char");
                            if (vowelList.contains(sChar)) {
                                revList.add(k + 1);
                            }
                        }
                    }
                }
                JSONArray newarray = new JSONArray();
                boolean revise = false;
                // A marked phone is replaced by a new object holding only "char" and the original
                // "score", so any other fields of that phone are dropped. Unmarked phones are
                // copied as the same objects. With the earlier example, [s, b, iy, k] becomes [s,
                // p, iy, k] and revise is set.
                for (int n = 0; n < phoneLen; n++) {
                    JSONObject phoneObject = phoneArray.getJSONObject(n);
                    // 找到送气音，进行替换
                    if (revList.contains(n)) {
                        String bphone = phoneObject.getString("char");
                        int score = phoneObject.getInt("score");
                        if (sonantList.contains(bphone)) {
                            JSONObject newObj = new JSONObject();
                            newObj.put("char", sonantMap.get(bphone));
                            newObj.put("score", score);
                            newarray.put(newObj);
                            revise = true;
                        } else if (bphone.equals("d")) {
                            JSONObject newObj = new JSONObject();
                            newObj.put("char", "t");
                            newObj.put("score", score);
                            newarray.put(newObj);
                            revise = true;
                        }
                    } else {
                        newarray.put(phoneObject);
                    }
                }
                // The phone array is replaced even when no phone was marked.
                detail.put("phone", newarray);
                if (detail.has("stress")) {
                    if (revise) {
                        JSONArray stressArray = detail.getJSONArray("stress");
                        JSONArray newStressArr = new JSONArray();
                        int stressLen = stressArray.length();
                        // Stress groups are taken to cover the phones in order. Each group's count
                        // of underscore-separated parts says how many consecutive phones it takes
                        // from startPos, and its text is rebuilt from the new labels. Example:
                        // groups "s_b_iy" and "k" become "s_p_iy" and "k", with startPos moving 0
                        // → 3 → 4. If the groups name more parts than there are phones,
                        // getJSONObject throws and "stress" is not replaced, but groups handled
                        // before the throw keep their rebuilt text, since each group object is
                        // edited in place.
                        int startPos = 0;
                        for (int st = 0; st < stressLen; st++) {
                            JSONObject stressObj = stressArray.getJSONObject(st);
                            String stress = stressObj.getString("char");
                            String[] strArr = stress.split("_");
                            StringBuilder sb = new StringBuilder();

                            for (int i = 0; i < strArr.length; i++) {
                                JSONObject phoneObject = newarray.getJSONObject(i + startPos);
                                String bphone = phoneObject.getString("char");
                                sb.append(bphone);
                                if (i != strArr.length - 1) {
                                    sb.append("_");
                                }
                            }
                            stressObj.put("char", sb.toString());
                            newStressArr.put(stressObj);
                            startPos += strArr.length;
                        }
                        detail.put("stress", newStressArr);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return detail;

    }
}
