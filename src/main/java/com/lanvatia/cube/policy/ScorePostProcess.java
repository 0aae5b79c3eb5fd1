/*
 * Post-processes a JSON scoring result on the single-argument process path. When the result's
 * overall is 0, the accuracy, fluency, integrity and rhythm scores are forced to 0 as well.
 * Otherwise, if the AIConfig singleton has score improvement switched on and the result's rank is
 * the 100-point rank, low per-character scores in "details" are replaced with random values. Edits
 * are made on the parsed JSONObject and take effect when it is re-serialised. A JSONException is
 * printed and the input string is returned unchanged.
 */
package com.lanvatia.cube.policy;

import com.lanvatia.AIConfig;
import com.lanvatia.core.CoreType;
import com.lanvatia.cube.pattern.Rank;
import com.lanvatia.cube.util.constant.ChineseCharCheck;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 评测结果成绩的调整处理
 */
public class ScorePostProcess extends PostProcess {
    static final String TAG = "ScorePostProcess";

    @Override
    public String process(String recResult) {
        // Null and empty strings are returned as given, before any parsing.
        if (recResult == null || "".equals(recResult)) {
            return recResult;
        }
        try {
            JSONObject reJson = new JSONObject(recResult);
            if (reJson.has("result")) {
                JSONObject resultObject = reJson.getJSONObject("result");
                if (resultObject == null) {
                    return recResult;
                }
                Random random = new Random();

                // Both "overall" and "rank" are required. If either is missing or non-numeric,
                // getInt throws a JSONException; the outer catch prints it and the original string
                // is returned.
                int overall = resultObject.getInt("overall");
                int rank = resultObject.getInt("rank");
                // A zero overall short-circuits: the sub-scores are zeroed and the result is
                // returned without reaching the score-raising branch.
                if (overall == 0) {
                    makeAccurancyZero(resultObject);
                    makeFluencyZero(resultObject);
                    makeIntegrityZero(resultObject);
                    makeRhythmZero(resultObject);
                    recResult = reJson.toString();
                    return recResult;
                }
                if (AIConfig.getInstance().getImproveScroe()) {
                    //分数大于70的不动，小于70的给70-84内的随机数
                    if (Rank.rank100.rank() == rank) {
                        // Requires a "details" array whose entries each have "char" and "score". A
                        // missing key throws and aborts the whole call, so the input string comes
                        // back unchanged even if earlier entries were already edited.
                        JSONArray detailsArray = resultObject.getJSONArray("details");
                        if (detailsArray != null) {
                            final int DETAIL_LENGTH = detailsArray.length();
                            for (int i = 0; i < DETAIL_LENGTH; i++) {
                                JSONObject cnJson = detailsArray.getJSONObject(i);
                                String zhStr = cnJson.getString("char");
                                int detailScore = cnJson.getInt("score");
                                // Only entries whose char passes ChineseCharCheck are considered;
                                // any other entry keeps its score.
                                if (ChineseCharCheck.isChineseChar(zhStr)) {
                                    if (detailScore < 70) {
                                        // nextInt(15) yields 0–14, so a score below 70 becomes a
                                        // value from 70 to 84. For example, 65 might become 78,
                                        // while 72 stays 72.
                                        detailScore = random.nextInt(15) + 70;
                                        cnJson.put("score", detailScore);
                                    }
                                }
                            }
                        }
                    }
                }
                // Runs whether or not the improvement branch changed anything, so an unchanged
                // result still comes back re-serialised.
                recResult = reJson.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return recResult;
    }

    /**
     * Sets accuracy to 0 only when it is positive; a missing key leaves the object as is, and a
     * negative value is kept.
     */
    private void makeAccurancyZero(JSONObject resultObject) {
        try {
            if (resultObject.has("accuracy")) {
                int newaccuracy = resultObject.getInt("accuracy");
                if (newaccuracy > 0) {
                    resultObject.put("accuracy", 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * fluency is a nested object, so the zeroing targets its inner "overall"; both keys must exist
     * for any change.
     */
    private void makeFluencyZero(JSONObject resultObject) {
        try {
            if (resultObject.has("fluency")) {
                JSONObject fluencyObject = resultObject.getJSONObject("fluency");
                if (fluencyObject.has("overall")) {
                    int newfluency = fluencyObject.getInt("overall");
                    if (newfluency > 0) {
                        fluencyObject.put("overall", 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zeroes the top-level int "integrity" when it is positive, and otherwise leaves it.
     */
    private void makeIntegrityZero(JSONObject resultObject) {
        try {
            if (resultObject.has("integrity")) {
                int newintegrity = resultObject.getInt("integrity");
                if (newintegrity > 0) {
                    resultObject.put("integrity", 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zeroes rhythm.overall when it is positive; rhythm is nested like fluency.
     */
    private void makeRhythmZero(JSONObject resultObject) {
        try {
            if (resultObject.has("rhythm")) {
                JSONObject rhythmObject = resultObject.getJSONObject("rhythm");
                if (rhythmObject.has("overall")) {
                    int newrhythm = rhythmObject.getInt("overall");
                    if (newrhythm > 0) {
                        rhythmObject.put("overall", 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setMinimumAccuracy(JSONObject resultObject, int accuracy) {
        try {
            if (resultObject.has("accuracy")) {
                int overall = accuracy;
                int newaccuracy = resultObject.getInt("accuracy");
                newaccuracy = Math.min(newaccuracy, overall);
                resultObject.put("accuracy", newaccuracy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setMaximumAccuracy(JSONObject resultObject, int accuracy) {
        try {
            if (resultObject.has("accuracy")) {
                int overall = accuracy;
                int newaccuracy = resultObject.getInt("accuracy");
                newaccuracy = Math.max(newaccuracy, overall);
                resultObject.put("accuracy", newaccuracy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setMinimumFluency(JSONObject resultObject, int accuracy) {
        try {
            if (resultObject.has("fluency")) {
                int overall = accuracy;
                JSONObject fluencyObject = resultObject.getJSONObject("fluency");
                if (fluencyObject.has("overall")) {
                    int newfluency = fluencyObject.getInt("overall");
                    newfluency = Math.min(newfluency, overall);
                    fluencyObject.put("overall", newfluency);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setMaximumFluency(JSONObject resultObject, int accuracy) {
        try {
            if (resultObject.has("fluency")) {
                int overall = accuracy;
                JSONObject fluencyObject = resultObject.getJSONObject("fluency");
                if (fluencyObject.has("overall")) {
                    int newfluency = fluencyObject.getInt("overall");
                    newfluency = Math.max(newfluency, overall);
                    fluencyObject.put("overall", newfluency);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setMinimumIntegrity(JSONObject resultObject, int accuracy) {
        try {
            if (resultObject.has("integrity")) {
                int overall = accuracy;
                int newintegrity = resultObject.getInt("integrity");
                newintegrity = Math.min(newintegrity, overall);
                resultObject.put("integrity", newintegrity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setMaximumIntegrity(JSONObject resultObject, int accuracy) {
        try {
            if (resultObject.has("integrity")) {
                int overall = accuracy;
                int newintegrity = resultObject.getInt("integrity");
                newintegrity = Math.max(newintegrity, overall);
                resultObject.put("integrity", newintegrity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setMinimumRhythm(JSONObject resultObject, int accuracy) {
        try {
            if (resultObject.has("rhythm")) {
                int overall = accuracy;
                JSONObject rhythmObject = resultObject.getJSONObject("rhythm");
                if (rhythmObject.has("overall")) {
                    int newrhythm = rhythmObject.getInt("overall");
                    newrhythm = Math.min(newrhythm, overall);
                    rhythmObject.put("overall", newrhythm);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setMaximumRhythm(JSONObject resultObject, int accuracy) {
        try {
            if (resultObject.has("rhythm")) {
                int overall = accuracy;
                JSONObject rhythmObject = resultObject.getJSONObject("rhythm");
                if (rhythmObject.has("overall")) {
                    int newrhythm = rhythmObject.getInt("overall");
                    newrhythm = Math.max(newrhythm, overall);
                    rhythmObject.put("overall", newrhythm);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void multiRelaxationFactor(JSONObject resultObject) {
    }

    @Override
    public String process(String recResult, CoreType coreType, Rank rank,
                          boolean isOnline) {
        return null;
    }
}
