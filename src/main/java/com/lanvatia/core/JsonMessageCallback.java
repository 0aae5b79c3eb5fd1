/*
 * Engine callback that wraps each non-binary message in a JsonMessage and queues it on its
 * assignment.
 */
package com.lanvatia.core;

import com.lanvatia.AIEngine;
import com.lanvatia.AIEngineProxy;
import com.lanvatia.cube.Assignment;
import com.lanvatia.cube.output.JsonMessage;

import java.util.concurrent.TimeUnit;

/**
 * Unlike MessageForwardCallback, this ignores recorderFailed and needs a non-null assignment.
 */
class JsonMessageCallback
        implements
        AIEngine.aiengine_callback {

    JsonMessageCallback(CoreExecutor session, Assignment assignment) {
        this.session = session;
        this.assignment = assignment;
    }

    @Override
    public int run(byte[] id, int type, byte[] data, int size) {
        // binary messages are ignored
        if (type != AIEngineProxy.AIENGINE_MESSAGE_TYPE_BIN) {
            // Any type other than AIENGINE_MESSAGE_TYPE_BIN is wrapped, so JSON messages and
            // unknown types alike are queued.
            JsonMessage jsonMessage = new JsonMessage(id, data, size, assignment);
            // offerMessage is given a 1000 ms timeout; run returns 0 whatever happens to the
            // message.
            assignment.offerMessage(jsonMessage, 1000, TimeUnit.MILLISECONDS);
        }
        return 0;
    }

    private final CoreExecutor session;
    private final Assignment assignment;

}
