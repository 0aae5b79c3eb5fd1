/*
 * Receives the result of a core load and reports it to the listener held by its EngineLoadTask,
 * then writes a log line. On status 0 it clears the service's assignment queue, casts result[0] to
 * Engine and calls onCompletion. On any other status it casts result[0] to ErrorCode.ErrorMsg and
 * calls onError. The class, method and file names in the log come from the task; the line number
 * is read from this thread's stack at the service's medStackIndex.
 */
package com.lanvatia.core;

import com.lanvatia.core.mini.Core;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.cube.util.logger.CubeLogger;

class EngineLoadCallback implements Core.LoadCallback{
    
    EngineLoadCallback(EngineLoadTask task) {
        this.task = task;
    }

    @Override
    public void onResult(int status, Object... result) {
        StringBuilder logMsgBuilder = new StringBuilder();
        
        if (status == 0) {
            // The queue is cleared before the listener runs, so the listener starts from an empty
            // queue.
            task.service.assignmentQueue.clear();
            Engine engine = (Engine) result[0];
            task.listener.onCompletion(status, engine);

            int line = Thread.currentThread().getStackTrace()[task.service.medStackIndex]
                    .getLineNumber();
            logMsgBuilder = new StringBuilder();
            logMsgBuilder.append(("" + task.className + "." + task.methodName))
                    .append(("(" + task.fileName + ":" + line + ")"));
            logMsgBuilder.append((" " + "load engine successed, engine pointer is "
                    + engine.getPointer()));
            CubeLogger.info(null, logMsgBuilder.toString());
        } else {
            ErrorCode.ErrorMsg errorMsg = (ErrorCode.ErrorMsg) result[0];
            task.listener.onError(status, errorMsg);

            int line = Thread.currentThread().getStackTrace()[task.service.medStackIndex]
                    .getLineNumber();
            logMsgBuilder = new StringBuilder();
            logMsgBuilder.append(("" + task.className + "." + task.methodName)).append(("(" + task.fileName + ":" + line + ")"));
            logMsgBuilder.append((" " + "load engine failed"));

            CubeLogger.error(null, logMsgBuilder.toString());

        }
    }

    final EngineLoadTask task;
}
