/*
 * MediaPlayer completion hook for one assignment. When playback ends, it logs the caller's class,
 * method and file names with the line from the session's medStackIndex frame, then tells the
 * assignment that playback is done.
 */
package com.lanvatia.core;

import android.media.MediaPlayer;

import com.lanvatia.cube.Assignment;
import com.lanvatia.cube.util.logger.CubeLogger;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    PlaybackCompletionListener(CoreExecutor session, String className, String methodName, String fileName, Assignment assignment) {
        this.session = session;
        this.className = className;
        this.methodName = methodName;
        this.fileName = fileName;
        this.assignment = assignment;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The line number comes from the stack of the thread that delivers the completion, not
        // from where this listener was created.
        int line = Thread.currentThread().getStackTrace()[session.medStackIndex].getLineNumber();
        StringBuilder logMsgBuilder = new StringBuilder();
        logMsgBuilder.append(("" + className + "." + methodName)).append(("(" + fileName + ":" + line + ")"));
        logMsgBuilder.append((" media player complete."));
        CubeLogger.info(null, logMsgBuilder.toString());
        // finishPlayback runs after logging on every completion, and assumes a non-null assignment.
        assignment.finishPlayback();
    }

    private final CoreExecutor session;
    private final Assignment assignment;
    private final String className;
    private final String methodName;
    private final String fileName;
}
