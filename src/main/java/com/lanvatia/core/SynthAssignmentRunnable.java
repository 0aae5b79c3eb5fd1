/*
 * Carries one speech synthesis request through CoreService's assignment handling. poll() logs and
 * then calls service.pollAssignment(). run() logs and starts synthesis with
 * service.engine.synthStart, using the context, engine, parameters and listener fixed at
 * construction. Log lines combine the caller-supplied class, method and file names with a line
 * number read from the current stack at service.medStackIndex.
 */
package com.lanvatia.core;

import android.content.Context;
import android.util.Log;

import com.lanvatia.cube.Assignment;
import com.lanvatia.cube.AssignmentRunnable;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lanvatia.cube.util.logger.CubeLogger;

class SynthAssignmentRunnable extends AssignmentRunnable {

    final String className;
    final String methodName;
    final String fileName;

    final CoreService service;
    final Engine engine;
    final CoreLaunchParam param;
    final OnSyntheProcessListener listener;
    final Context context;

    SynthAssignmentRunnable(CoreService service, Assignment assignment,
            String className, String methodName, String fileName,
            Context context, Engine engine, CoreLaunchParam param,
            OnSyntheProcessListener listener) {
        super(assignment);
        this.service = service;
        this.className = className;
        this.methodName = methodName;
        this.fileName = fileName;
        this.context = context;
        this.engine = engine;
        this.param = param;
        this.listener = listener;
    }

    @Override
    public void poll() {

        // peekAssignment is logged before pollAssignment is called at the end of this method.
        Log.i("CoreService", "synth assignment runnable poll " + service.peekAssignment());

        StringBuilder sb = new StringBuilder();
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        // The depth comes from the service, so the line number is that of whatever frame sits at
        // that depth now; a depth past the end of the stack throws.
        int lineNumber = ste[service.medStackIndex].getLineNumber();
        sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")");
        CubeLogger.warn(null, sb.append("  syn assignment polled, assignment is " + getAssignment()).
                toString());

        service.pollAssignment();
    }

    @Override
    public void run() {

        Log.i("CoreService", "synth assignment runnable run");

        StringBuilder sb = new StringBuilder();
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        int lineNumber = ste[service.medStackIndex].getLineNumber();
        sb.append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")");
        CubeLogger.info(null, sb
                .append("  syn assignment runnable running, assignment is " + getAssignment())
                .toString());

        // synthStart is called on service.engine; the engine field is only passed along as an
        // argument.
        service.engine.synthStart(context, engine, param, listener);
    }

}// end class SynthAssignmentRunnable
