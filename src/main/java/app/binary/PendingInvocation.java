package app.binary;

import com.quanoria.uv.Responder;

/**
 * A call sent to the server that waits for its _result or _error.
 */
public final class PendingInvocation {

    public final Metadata invocation;

    public final Responder responder;

    public PendingInvocation(final Metadata invocation, final Responder responder) {
        this.invocation = invocation;
        this.responder = responder;
    }
}
