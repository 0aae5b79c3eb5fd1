/*
 * Timer task that ends an assignment when its expiration elapses: it logs a warning naming the
 * calling site, then calls finish on the Timer's thread.
 */
package com.lanvatia.cube;

import android.util.Log;

import com.lanvatia.cube.util.logger.CubeLogger;

import java.util.TimerTask;

class AssignmentTimerTask extends TimerTask {
	final Assignment assignment;
	AssignmentTimerTask(Assignment assignment) {
		this.assignment = assignment;
	}
	@Override
	public void run() {
		Log.e("Assignment", "assignment countdown at "+System.currentTimeMillis());
		int lineNumber=Thread.currentThread().getStackTrace()[assignment.medStackIndex].getLineNumber();
		String className=Thread.currentThread().getStackTrace()[assignment.medStackIndex].getClassName();
		String fileName=Thread.currentThread().getStackTrace()[assignment.medStackIndex].getFileName();
		String methodName=Thread.currentThread().getStackTrace()[assignment.medStackIndex].getMethodName();
		StringBuilder msg = new StringBuilder();
		msg.append(className+"."+methodName).append("("+fileName+":"+lineNumber+")");
		msg.append(" assignment's timer overflow, assignment is \"" + assignment + "\"");
		CubeLogger.warn(null, msg.toString());
		// Cleared before finish so that finish skips cancelling the Timer whose thread is running
		// this task.
		assignment.isCounting=false;
		assignment.finish();
	}
}
