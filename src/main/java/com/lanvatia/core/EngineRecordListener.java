/*
 * Bridges recorder events to the engine and to the launch listener. Each recorded chunk is fed
 * straight into the engine through AIEngineProxy, and volume readings are passed on to the
 * listener. Errors are logged with the caller's class, method and file names, plus the line from
 * the session's medStackIndex frame.
 */
package com.lanvatia.core;

import com.lanvatia.AIEngineProxy;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.cube.util.logger.CubeLogger;
import com.lanvatia.media.OnRecordListener;

class EngineRecordListener implements OnRecordListener {

    EngineRecordListener(CoreExecutor session, String className, String methodName, String fileName, OnLaunchProcessListener listener, Engine engine) {
        this.session = session;
        this.className = className;
        this.methodName = methodName;
        this.fileName = fileName;
        this.listener = listener;
        this.engine = engine;
    }

    @Override
    public void onError(int errCode, ErrorCode.ErrorMsg errMsg) {
        StringBuilder logMsgBuilder = new StringBuilder();
        int line = Thread.currentThread().getStackTrace()[session.medStackIndex]
                .getLineNumber();
        logMsgBuilder.append(("" + className + "." + methodName))
                .append(("(" + fileName + ":" + line + ")"));
        logMsgBuilder.append((" " + "record assignment recorder error, "
                + errMsg.getDescription()));
        CubeLogger.error(null, logMsgBuilder.toString());

        // Only codes 923010 and 923011 set recorderFailed and reach the listener. Every other code
        // is only logged. Once recorderFailed is set, MessageForwardCallback drops later engine
        // messages.
        switch (errCode) {
            case 923010:
            case 923011: {
                session.recorderFailed = true;
                if (listener != null) {
                    listener.onError(errCode, errMsg);
                }
            }
            break;
        }

    }

    @Override
    public void onRealTimeVolume(double volume) {
        // Forwards the level unchanged; no null check is made, so this needs a non-null listener.
        listener.onRealTimeVolume(volume);
    }

    @Override
    public void callback(byte[] data, int offset, int size) {
        // Feeds size bytes as one chunk to the engine given at construction, on the same thread
        // that delivers the recorded data.
        AIEngineProxy.aiengineFeed(engine, data, size);
    }

    private final CoreExecutor session;
    private final OnLaunchProcessListener listener;
    private final Engine engine;
    private final String className;
    private final String methodName;
    private final String fileName;

}
