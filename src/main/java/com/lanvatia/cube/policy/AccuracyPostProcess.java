/*
 * Adjusts offline scoring results held in a JSON string before they go back to the caller. The
 * four-argument process parses the string and, for the 100-point rank with a non-zero overall,
 * passes the inner "result" object to gradeAdjustment. gradeAdjustment first scales overall,
 * accuracy and, for en_pred_score, pron by the relaxation factor from AIConfig, then pulls the
 * sub-scores into line with the scaled overall. Every helper edits the same JSONObject in place,
 * so order matters: the factor is applied before the overall that picks the band is read. A parse
 * or type failure is printed and the input string is returned unchanged.
 */
package com.lanvatia.cube.policy;

import android.util.Log;

import com.lanvatia.AIConfig;
import com.lanvatia.core.CoreType;
import com.lanvatia.cube.pattern.Rank;

import org.json.JSONObject;

/**
 * @description 评测结果成绩的调整处理
 */
public class AccuracyPostProcess extends PostProcess {
    private static final String TAG = "AccuracyPostProcess";

    /**
     * Returns the input untouched; adjustment only happens through the four-argument overload.
     */
    @Override
    public String process(String recResult) {
        return recResult;
    }

    /**
     * Online results, null and empty strings skip all adjustment and are returned as given.
     * Otherwise the string is parsed, possibly adjusted, and re-serialised. A missing "result" key
     * returns the original text, and any JSON failure (for example an absent or non-integer
     * "overall") is printed and also yields the original text.
     */
    @Override
    public String process(String recResult, CoreType coreType, Rank rank, boolean isOnline) {
        Log.d(TAG, "Accuracy 处理前:" + recResult);
        if (recResult != null && !"".equals(recResult) && !isOnline) {
            try {
                JSONObject reJson = new JSONObject(recResult);
                if (!reJson.has("result")) {
                    return recResult;
                }
                // Beyond the zero check, adjustment needs Rank.rank100; for any other rank the
                // result is still re-serialised on the next step, but its values are unchanged.
                JSONObject resultObject = reJson.getJSONObject("result");
                // overall=0分时，不处理
                if (resultObject != null && resultObject.getInt("overall") != 0 && rank == Rank.rank100) {
                    gradeAdjustment(resultObject, coreType); // 成绩调整就放在这里
                }
                // Serialising the root picks up the edits, because gradeAdjustment mutated the
                // nested result object that reJson still holds.
                recResult = reJson.toString();
                return recResult;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only when adjustment was skipped or threw, so this logs the unmodified input.
        Log.d(TAG, "Accuracy 处理后:" + recResult);
        return recResult;
    }

    /**
     * @description 成绩调整
     * @param resultObject
     */
    private void gradeAdjustment(JSONObject resultObject, CoreType coreType) {
        // Scales first, then reads the scaled overall to pick a band. Below 54, each present
        // sub-score is capped at overall; at 80 or above, each is raised to at least 80; from 54
        // to 79 they stay as scaled. Example with factor 1.0: overall 50 and accuracy 60 give
        // accuracy 50, while overall 85 and fluency.overall 70 give fluency.overall 80.
        try {
            // 1.乘relaxationFactor;
            multiRelaxationFactor(resultObject, coreType);
            // 2.分数对齐
            int overall = resultObject.getInt("overall");
            if (overall < 54) {
                Log.d(TAG, "Accuracy 小与54分");
                setMinimumAccuracy(resultObject, overall);
                setMinimumFluency(resultObject, overall);
                setMinimumIntegrity(resultObject, overall);
                setMinimumRhythm(resultObject, overall);
                if (coreType == CoreType.en_pred_score) {
                    setMinimumPron(resultObject, overall);
                }
            } else if (overall >= 80) {
                Log.d(TAG, "Accuracy 大于80分");
                setMaximumAccuracy(resultObject, 80);
                setMaximumFluency(resultObject, 80);
                setMaximumIntegrity(resultObject, 80);
                setMaximumRhythm(resultObject, 80);
                if (coreType == CoreType.en_pred_score) {
                    setMaximumPron(resultObject, 80);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clamps from above: the top-level int "accuracy" becomes min(accuracy, limit), so 60 with
     * limit 50 becomes 50 while 40 stays 40. A missing key leaves the object alone, and a
     * non-numeric value throws inside the try and is only printed.
     */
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

    /**
     * Raises the top-level "accuracy" to at least the limit: 70 with limit 80 gives 80, while 90
     * stays 90.
     */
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

    /**
     * fluency is a nested object, so the cap applies to its inner "overall"; both keys must exist
     * or nothing changes.
     */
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

    /**
     * Same nested lookup as the capping variant, but fluency.overall is raised to at least the
     * limit.
     */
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

    /**
     * integrity is a plain int on the result object, capped at the limit like accuracy.
     */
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

    /**
     * Raises the plain int "integrity" to at least the limit.
     */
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

    /**
     * rhythm is nested like fluency; its "overall" is capped at the limit.
     */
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

    /**
     * Raises rhythm.overall to at least the limit when both keys exist.
     */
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

    /**
     * pron is a top-level int capped at the limit; gradeAdjustment calls this only for
     * en_pred_score.
     */
    private void setMinimumPron(JSONObject resultObject, int accuracy) {
        try {
            if (resultObject.has("pron")) {
                int overall = accuracy;
                int newpron = resultObject.getInt("pron");
                newpron = Math.min(newpron, overall);
                resultObject.put("pron", newpron);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raises the top-level pron to at least the limit, again reached only for en_pred_score.
     */
    private void setMaximumPron(JSONObject resultObject, int accuracy) {
        try {
            if (resultObject.has("pron")) {
                int overall = accuracy;
                int newpron = resultObject.getInt("pron");
                newpron = Math.max(newpron, overall);
                resultObject.put("pron", newpron);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only overall, accuracy and, for en_pred_score, pron are scaled; fluency, integrity and
     * rhythm keep their engine values. Each scaled value is capped at 100. Example with factor
     * 1.2: overall 70 gives 84, and overall 90 gives 108, which is capped to 100.
     */
    private void multiRelaxationFactor(JSONObject resultObject, CoreType coreType) {
        try {
            float relaxationFactor = AIConfig.getInstance().getRelaxationFactor();
            if (resultObject.has("overall")) {
                // An int times a float gives a float, so Math.min compares as float and the int
                // cast truncates toward zero: 65 × 1.1 is about 71.5 and is stored as 71.
                int overall = (int) Math.min(100, resultObject.getInt("overall")
                        * relaxationFactor);
                resultObject.put("overall", overall);
            }
            if (resultObject.has("accuracy")) {
                int accuracy = (int) Math.min(100, resultObject.getInt("accuracy")
                        * relaxationFactor);
                resultObject.put("accuracy", accuracy);
            }
            if (coreType == CoreType.en_pred_score) {
                if (resultObject.has("pron")) {
                    int pron = (int) Math.min(100, relaxationFactor
                            * resultObject.getInt("pron"));
                    resultObject.put("pron", pron);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
