/*
 * Attaches the matching Chinese character to each scored entry of a recognition result. process
 * takes the last Chinese text recorded by the CoreService singleton, deletes full-width and ASCII
 * punctuation, splits the rest into one string per UTF-16 unit with cnwordSplit, and writes those
 * strings as "cnword" into the "details" array by position.
 */
package com.lanvatia.cube.policy;

import com.lanvatia.core.CoreService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 中文评测结果的处理
 */
public class ChinesePostProcess extends PostProcess {

    /**
     * Returns the input unchanged when no text is recorded; JSON errors are printed and the input
     * string is returned as is.
     */
    @Override
    public String process(String recResult) {
        String sentencetext = CoreService.getInstance().getLastCnWord();
        if (sentencetext == null) {
            return recResult;
        }
        // Both patterns only delete characters, so "你好，世界。" becomes "你好世界", whose four characters
        // line up with the first four details.
        sentencetext = sentencetext.replaceAll("[，。；’‘“”？！：、]*", "");
        sentencetext = sentencetext.replaceAll("[,.;'\"?!:]*", "");
        if (sentencetext != null) {
            try {
                String[] arry = cnwordSplit(sentencetext);
                JSONObject reJson = new JSONObject(recResult);
                if (reJson.has("result")) {
                    JSONObject resultObject = reJson.getJSONObject("result");
                    if (resultObject.has("details")) {
                        JSONArray detailsArray = resultObject.getJSONArray("details");
                        int cnjsonlen = detailsArray.length();
                        // Tagging happens only when there are at least as many details as
                        // characters. With 5 details, entries 0–3 get cnword and entry 4 is left
                        // as is; with 3 details nothing is tagged.
                        if (arry.length <= cnjsonlen) {
                            for (int i = 0; i < cnjsonlen; i++) {
                                JSONObject jo = detailsArray.getJSONObject(i);
                                if (i < arry.length) {
                                    jo.put("cnword", arry[i]);
                                }
                            }
                        }
                    }
                }
                recResult = reJson.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return recResult;
    }

    /**
     * Encodes to UTF-16BE, which writes no byte-order mark, and turns each two-byte pair back into
     * a one-unit string, so "你好" gives ["你", "好"]. An empty input or an encoding failure yields a
     * one-element array holding the input.
     */
    private String[] cnwordSplit(String cnword) {
        String strin = new String();
        if (cnword == null || "".equals(cnword)) {
            return new String[]{cnword};
        }
        try {
            byte[] bstr = cnword.getBytes("UTF-16BE");
            if (bstr.length % 2 == 0) {
                String[] arry = new String[bstr.length / 2];
                byte[] btmp = new byte[2];
                for (int i = 0; i < arry.length; i++) {
                    btmp[0] = bstr[i * 2];
                    btmp[1] = bstr[i * 2 + 1];
                    strin = new String(btmp, 0, btmp.length, "UTF-16BE");
                    arry[i] = strin;
                }
                return arry;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String[]{cnword};
    }
}
