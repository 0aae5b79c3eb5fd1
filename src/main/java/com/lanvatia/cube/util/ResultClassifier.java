/*
 * Sorts a JSON evaluation message into a numeric category by the keys it carries. classifyResult
 * parses the text, while isValidJson only checks that it parses as a JSON object.
 */
package com.lanvatia.cube.util;

import com.lanvatia.core.CoreType;
import com.lanvatia.cube.output.JsonResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**分类评测结果*/
public class ResultClassifier {

	/**
	 * Type strings of seven exam CoreType values, filled once at class load.
	 */
	private static List<String> exerciseTypes = new ArrayList<String>();

	static {
		exerciseTypes.add(CoreType.en_scne_exam.getType());
		exerciseTypes.add(CoreType.en_prtl_exam.getType());
		exerciseTypes.add(CoreType.en_oesy_exam.getType());
		exerciseTypes.add(CoreType.en_q3a5_exam.getType());
		exerciseTypes.add(CoreType.en_strn_exam.getType());
		exerciseTypes.add(CoreType.en_pqan_exam.getType());
		exerciseTypes.add(CoreType.en_pict_exam.getType());

	}

	/**
	 * 返回值：0 评测结果或无法解析，1 errId，2 vad状态，3 音量值，
	 * 4 eof非1且result中无details，5 eof为1或result中带details
	 */
	public static int classifyResult(JsonResult jr) {
		// Any parse or type error, such as a non-integer eof or a result that is not an object,
		// falls through to 0.
		try {
			if (jr != null) {
				JSONObject json = new JSONObject(jr.getJsonText());
				boolean hasResult = json.has("result");
				if (json.has("eof")) {
					// When eof is present, eof 1 gives 5. Otherwise a result holding details gives
					// 5, a result without details gives 4, and no result gives 0.
					return json.getInt("eof") == 1 ? 5:(hasResult?( json.getJSONObject("result").has("details")?5:4):0);
				}else{
					if(json.has("errId")){
						return 1;
					}
					
					boolean hasVadStatus = json.has("vad_status");
					boolean hasSoundIntensity = json.has("sound_intensity");
					// vad_status is checked before sound_intensity, so a message carrying both
					// yields 2.
					if(hasVadStatus){
						return 2;
					}
					if(hasSoundIntensity){
						return 3;
					}
				}

			}
		} catch (Exception e) {
		}
		return 0;

	}

	/**判断是否是正确的json字符串*/
	public static boolean isValidJson(String json) {
		try {
			WeakReference<JSONObject> ref = new WeakReference<JSONObject>(
					new JSONObject(json));
			System.out.println("ref->"+ref);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
}
