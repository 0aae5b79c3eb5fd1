/*
 * Recording-and-scoring callbacks: a volume level while recording, a duration before launch, then
 * the result code, JSON result and record file, plus errors.
 */
package com.lanvatia.core;

import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.RecordFile;

/**
 * 录音打分回调
 */
public interface OnLaunchProcessListener extends OnErrorListener {
    void onRealTimeVolume(double volume);

    void onBeforeLaunch(long duration);

    void onAfterLaunch(int resultCode, JsonResult result, RecordFile recordFile);
}
