package com.lanvatia.core;

import com.lanvatia.AIEngine;
import com.lanvatia.cube.Assignment;
import com.lanvatia.cube.output.JsonMessage;

import java.util.concurrent.TimeUnit;

/**
 * Native result callback that queues each engine message on the assignment.
 */
class MessageForwardCallback implements AIEngine.aiengine_callback {

    MessageForwardCallback(CoreExecutor session, Assignment assignment) {
        this.session = session;
        this.assignment = assignment;
    }

    @Override
    public int run(byte[] id, int type, byte[] data, int size) {
        // Drops messages when there is no assignment, or once a recorder error has set
        // recorderFailed. Returns 0 in every case.
        if(assignment == null || session.recorderFailed) {
            return 0;
        }
        JsonMessage jsonMessage = new JsonMessage(id, data, size, assignment);
        // The offer is made with a 1000 ms timeout.
        assignment.offerMessage(jsonMessage, 1000, TimeUnit.MILLISECONDS);
        return 0;
    }

    private final CoreExecutor session;
    private final Assignment assignment;
}
