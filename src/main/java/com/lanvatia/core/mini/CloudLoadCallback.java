/*
 * Relays a cloud engine load result to the caller's LoadCallback and logs it under the class,
 * method and file names that CoreImpl.load captured. On code 0 it first stores data[0] as the
 * Engine in CoreImpl's volatile engine field, then passes that engine on. Any other code forwards
 * data[0] as an ErrorCode.ErrorMsg.
 */
package com.lanvatia.core.mini;

import com.lanvatia.core.Engine;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.cube.util.logger.CubeLogger;

class CloudLoadCallback implements Core.LoadCallback {

    final CoreImpl impl;
    final String className;
    final String methodName;
    final String fileName;
    final Core.LoadCallback callback;

    CloudLoadCallback(CoreImpl impl, Core.LoadCallback callback,
            String className, String methodName, String fileName) {
        this.impl = impl;
        this.callback = callback;
        this.className = className;
        this.methodName = methodName;
        this.fileName = fileName;
    }

    @Override
    public void onResult(int errorCode, Object... data) {
        if (errorCode != 0) {
            // data must have a first element of the expected type; an empty array or another type
            // throws before the caller hears anything.
            ErrorCode.ErrorMsg errorMsg = (ErrorCode.ErrorMsg)data[0];
            callback.onResult(errorCode, errorMsg);
            // The caller is told before the log line is written, so an exception from its callback
            // skips the log.
            StringBuilder sb = new StringBuilder();
            StackTraceElement[] ste = Thread.currentThread().getStackTrace();
            int lineNumber = ste[impl.medStackIndex].getLineNumber();
            sb.append(className + "." + methodName).append(
                    "(" + fileName + ":" + lineNumber + ")");
            CubeLogger.error(null,
                    sb.append(" cloud engine load failed").toString());
        } else {
            impl.engine = (Engine)data[0];
            callback.onResult(0, impl.engine);
            StringBuilder sb = new StringBuilder();
            StackTraceElement[] ste = Thread.currentThread().getStackTrace();
            int lineNumber = ste[impl.medStackIndex].getLineNumber();
            sb.append(className + "." + methodName).append(
                    "(" + fileName + ":" + lineNumber + ")");
            CubeLogger.info(
                    null,
                    sb.append(
                            " cloud engine load successful, engine is "
                                    + String.valueOf(impl.engine)).toString());
        }

    }

}// end class CloudLoadCallback
