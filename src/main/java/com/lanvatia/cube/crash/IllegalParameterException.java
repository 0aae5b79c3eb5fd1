/*
 * Unchecked argument error that carries an ErrorCode.ErrorMsg alongside its text, so callers can
 * report a structured code.
 */
package com.lanvatia.cube.crash;

import com.lanvatia.cube.util.constant.ErrorCode;

public class IllegalParameterException extends IllegalArgumentException {

	private final ErrorCode.ErrorMsg errorMsg;

	public IllegalParameterException(String message, ErrorCode.ErrorMsg errorMsg) {
		super(message);
		this.errorMsg = errorMsg;
	}

	public ErrorCode.ErrorMsg getErrorMsg() {
		return errorMsg;
	}
}
