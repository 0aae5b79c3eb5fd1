/*
 * Maps numeric error codes to English descriptions in a static table filled once at class load,
 * and builds ErrorMsg values that render as a small JSON string. The descriptions group the codes
 * by operation: 912 for initCore, 922 and 923 for recording, 932 for synthesis, 940 for replay,
 * 960 and 961 for cloud and native config, and 900000 for a start while another assignment runs.
 */
package com.lanvatia.cube.util.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * 错误码
 */
public final class ErrorCode {

	/**
	 * Written only by the static block below; getErrorMsg just reads it.
	 */
	private static final Map<Integer, String> DESCRIPTIONS = new HashMap<Integer, String>();

	static {
		DESCRIPTIONS.put(900000, "an assignment is still running, the new one cannot start");
		DESCRIPTIONS.put(912010, "initCore: context is null");
		DESCRIPTIONS.put(912011, "initCore: create param is null");
		DESCRIPTIONS.put(912012, "initCore: listener is null");
		DESCRIPTIONS.put(922010, "recordStart: context is null");
		DESCRIPTIONS.put(922011, "recordStart: engine is null");
		DESCRIPTIONS.put(922012, "recordStart: launch param is null");
		DESCRIPTIONS.put(922013, "recordStart: listener is null");
		DESCRIPTIONS.put(922014, "recordStart: engine is invalid");
		DESCRIPTIONS.put(923010, "recorder cannot be initialized");
		DESCRIPTIONS.put(923011, "recorder cannot start");
		DESCRIPTIONS.put(932010, "synthStart: context is null");
		DESCRIPTIONS.put(932011, "synthStart: engine is null");
		DESCRIPTIONS.put(932012, "synthStart: launch param is null");
		DESCRIPTIONS.put(932013, "synthStart: listener is null");
		DESCRIPTIONS.put(932014, "synthStart: engine is invalid");
		DESCRIPTIONS.put(940010, "replayStart: context is null");
		DESCRIPTIONS.put(940011, "replayStart: audio file is null");
		DESCRIPTIONS.put(940012, "replayStart: listener is null");
		DESCRIPTIONS.put(940013, "replayStart: audio file does not exist");
		DESCRIPTIONS.put(940014, "replayStart: media player cannot prepare");
		DESCRIPTIONS.put(960010, "cloud engine config is empty");
		DESCRIPTIONS.put(960011, "cloud launch params are not valid json");
		DESCRIPTIONS.put(961010, "native engine config is empty");
		DESCRIPTIONS.put(961011, "native launch params are not valid json");
	}

	/**
	 * @param code 错误码
	 * @param lang 描述语言（调用方一律传 2）
	 */
	public static ErrorMsg getErrorMsg(int code, int lang) {
		// The lang argument is not used and every description is English; an unlisted code still
		// yields a message, so 123 gives {"errId":123,"error":"unknown error"} instead of null.
		String description = DESCRIPTIONS.get(code);
		return new ErrorMsg(code, description == null ? "unknown error" : description);
	}

	public static final class ErrorMsg {
		private final int code;
		private final String description;

		/**
		 * Package-private, so outside code gets instances only through getErrorMsg.
		 */
		ErrorMsg(int code, String description) {
			this.code = code;
			this.description = description;
		}

		public String getDescription() {
			return description;
		}

		@Override
		public String toString() {
			// Built by concatenation with the description inserted as is; for 940011 it gives
			// {"errId":940011,"error":"replayStart: audio file is null"}.
			return "{\"errId\":" + code + ",\"error\":\"" + description + "\"}";
		}
	}
}
