/*
 * Queued work item that replays an audio file. run logs and then hands the context, file and
 * replay listener to the service engine's replayStart, and poll removes the head assignment from
 * the service's queue. It is built with an assignment only, unlike RecordTask, which also passes
 * an engine.
 */
package com.lanvatia.core;

import android.content.Context;
import android.util.Log;

import com.lanvatia.cube.Assignment;
import com.lanvatia.cube.AssignmentRunnable;
import com.lanvatia.cube.util.logger.CubeLogger;
import com.lanvatia.media.OnReplayListener;

import java.io.File;

class ReplayTask extends AssignmentRunnable {

    ReplayTask(CoreService service, Assignment assignment, String className, String methodName, String fileName,
               Context context, File file, OnReplayListener listener) {
        super(assignment);
        this.service = service;
        this.className = className;
        this.methodName = methodName;
        this.fileName = fileName;
        this.context = context;
        this.file = file;
        this.listener = listener;
    }

    @Override
    public void run() {
        Log.i("CoreService", "replay assignment runnable run");
        StringBuilder logMsgBuilder = new StringBuilder();
        int line = Thread.currentThread().getStackTrace()[service.medStackIndex].getLineNumber();
        logMsgBuilder.append(("" + className + "." + methodName)).append(("(" + fileName + ":" + line + ")"));
        logMsgBuilder.append((" " + "replay assignment runnable runing, assignment is " + getAssignment()));
        CubeLogger.info(null, logMsgBuilder.toString());
        // The assignment itself is not passed to replayStart; only the context, file and listener
        // reach the service engine.
        service.engine.replayStart(context, file, listener);
    }

    @Override
    public void poll() {
        // The queue head is logged before pollAssignment removes it. The CubeLogger line here uses
        // warn level, where RecordTask's poll uses info.
        Log.i("CoreService", "replay assignment runnable poll " + service.peekAssignment());
        StringBuilder logMsgBuilder = new StringBuilder();
        int line = Thread.currentThread().getStackTrace()[service.medStackIndex].getLineNumber();
        logMsgBuilder.append(("" + className + "." + methodName)).append(("(" + fileName + ":" + line + ")"));
        logMsgBuilder.append((" " + "replay assignment polled, assignment is " + getAssignment()));
        CubeLogger.warn(null, logMsgBuilder.toString());
        service.pollAssignment();
    }

    final CoreService service;
    final String className;
    final String methodName;
    final String fileName;
    final Context context;
    final File file;
    final OnReplayListener listener;
}
