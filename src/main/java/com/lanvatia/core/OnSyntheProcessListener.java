/*
 * Synthesis callback delivering the result code, JSON result and synthesized file, plus inherited
 * error reporting.
 */
package com.lanvatia.core;

import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.SyntheFile;

/**
 * 语音合成回调
 */
public interface OnSyntheProcessListener extends OnErrorListener {
    void onAfterSynthe(int resultCode, JsonResult result, SyntheFile syntheFile);
}
