/*
 * Wraps a native engine handle together with whether it is online, whether VAD was loaded, the
 * core types it serves, and a running flag. Only the running flag can be changed from outside
 * after construction. The handle changes only in destory, which sets it to 0 after a successful
 * delete. isValid treats a handle of 0 as no engine, and toString prints the handle, so log lines
 * identify the engine by number.
 */
package com.lanvatia.core;

import com.lanvatia.AIEngineProxy;
import com.lanvatia.cube.util.logger.CubeLogger;

public final class Engine {
    public Engine(long pointer,boolean isOnline, boolean isVadLoaded, CoreType[] coreTypes) {
        setPointer(pointer);
        setOnline(isOnline);
        setVadLoaded(isVadLoaded);
        setCoreTypes(coreTypes);
    }

    public long getPointer() {
        return pointer;
    }

    private void setPointer(long pointer) {
        this.pointer = pointer;
    }

    public boolean isOnline() {
        return isOnline;
    }

    private void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public boolean isValid() {
        return pointer != 0;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    public Engine withRunning(boolean isRunning) {
        setRunning(isRunning);
        return this;
    }

    public boolean isVadLoaded() {
        return isVadLoaded;
    }

    private void setVadLoaded(boolean isVadLoaded) {
        this.isVadLoaded = isVadLoaded;
    }

    /**
     * Returns the array given to the constructor, which setCoreTypes stored directly, so changes
     * made through it are seen by every holder of this engine.
     */
    public CoreType[] getCoreTypes() {
        return coreTypes;
    }

    private void setCoreTypes(CoreType[] coreTypes) {
        this.coreTypes = coreTypes;
    }

    /**
     * Logs the caller's location, taken from the stack frame at medStackIndex, then deletes the
     * native engine through AIEngineProxy. The handle is cleared only when delete returns 0, so
     * after a failure isValid stays true and the same handle can be passed to delete again.
     */
    public int destory() {
        int line = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        StringBuilder logMsgBuilder = new StringBuilder();
        logMsgBuilder.append(("" + className + "." + methodName)).append(("(" + fileName + ":" + line + ")"));
        logMsgBuilder.append((" " + methodName + " invokes, engine is " + this));
        CubeLogger.debug(null, logMsgBuilder.toString());
        int ret = AIEngineProxy.aiengineDelete(this);
        if (ret == 0) {
            pointer = 0;
        }
        return ret;
    }

    @Override
    public String toString() {
        return String.valueOf(getPointer());
    }

    @Override
    protected final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    private CoreType[] coreTypes;
    private boolean isOnline;
    private boolean isVadLoaded;
    private boolean isRunning;
    private long pointer;
    // stack frame whose location is written into log messages
    private int medStackIndex = 2;

}
