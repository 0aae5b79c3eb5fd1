/*
 * Queued work item that starts a recording for one assignment and, when done, removes the head
 * assignment from the service's queue. run logs, then calls the service engine's recordStart with
 * this task's engine, launch parameters and listener, the service's shared recorder and the
 * extension. After that it stores the assignment's record file as the service's defaultAudioFile.
 * poll logs and removes the queue head.
 */
package com.lanvatia.core;

import android.content.Context;
import android.util.Log;

import com.lanvatia.cube.Assignment;
import com.lanvatia.cube.AssignmentRunnable;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lanvatia.cube.param.LaunchExtension;
import com.lanvatia.cube.util.logger.CubeLogger;

class RecordTask extends AssignmentRunnable {

    RecordTask(CoreService service, Assignment assignment, Engine engine,  String className, String methodName, String fileName, Context context,
               CoreLaunchParam launchParam, OnLaunchProcessListener listener, LaunchExtension extension) {
        super(assignment, engine);
        this.service = service;
        this.className = className;
        this.methodName = methodName;
        this.fileName = fileName;
        this.context = context;
        this.param = launchParam;
        this.listener = listener;
        this.extension = extension;
    }

    @Override
    public void run() {
        StringBuilder logMsgBuilder = new StringBuilder();
        int line = Thread.currentThread().getStackTrace()[service.medStackIndex].getLineNumber();
        logMsgBuilder.append(("" + className + "." + methodName)).append(("(" + fileName + ":" + line + ")"));
        logMsgBuilder.append((" " + "record assignment runnable runing, assignment is "
                + getAssignment()));
        CubeLogger.info(null, logMsgBuilder.toString());

        // recordStart runs before the record file is read, so defaultAudioFile is set only after
        // recording has been started. It stays unchanged when there is no assignment or no record
        // file.
        service.engine.recordStart(context, getEngine(), param, listener, service.recorder, extension);
        if(getAssignment() != null) {
            RecordFile recordFile = getAssignment().getRecordFile();
            if(recordFile != null) {
                service.defaultAudioFile = recordFile.getRecordFile();
            }
        }
    }

    @Override
    public void poll() {
        // The head is logged through peekAssignment before pollAssignment removes it, so the log
        // names the assignment being finished.
        Log.d("CoreService", "finish assignment " + service.peekAssignment());
        service.pollAssignment();
        StringBuilder logMsgBuilder = new StringBuilder();
        int line = Thread.currentThread().getStackTrace()[service.medStackIndex].getLineNumber();
        logMsgBuilder.append(("" + className + "." + methodName)).append(("(" + fileName + ":" + line + ")"));
        logMsgBuilder.append((" " + "record assignment polled, assignment is "
                + getAssignment()));
        CubeLogger.info(null, logMsgBuilder.toString());
    }

    final CoreService service;
    final Context context;
    final CoreLaunchParam param;
    final OnLaunchProcessListener listener;
    final LaunchExtension extension;
    final String className;
    final String methodName;
    final String fileName;
}
