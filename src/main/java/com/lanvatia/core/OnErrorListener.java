/*
 * Callback contract for reporting a numeric error code together with its ErrorCode message.
 */
package com.lanvatia.core;

import com.lanvatia.cube.util.constant.ErrorCode;

public interface OnErrorListener {
    void onError(int errCode, ErrorCode.ErrorMsg errMsg);
}
